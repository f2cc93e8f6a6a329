// Stand-in for the update service, written for this project; not the vendor's SDK.
// There is no update server: see BDAutoUpdateSDK for how a test offers a newer version.
package com.baidu.autoupdatesdk;

/** A downloaded package of an offered version, ready to install. */
public class AppUpdateInfoForInstall {

    private final String installPath;
    private final AppUpdateInfo info;

    AppUpdateInfoForInstall(String installPath, AppUpdateInfo info) {
        this.installPath = installPath;
        this.info = info;
    }

    public String getInstallPath() {
        return installPath;
    }

    public String getAppSName() {
        return info.appSName;
    }

    public String getAppVersionName() {
        return info.appVersionName;
    }

    public String getAppChangeLog() {
        return info.appChangeLog;
    }
}
