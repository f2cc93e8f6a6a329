// Stand-in for the update service, written for this project; not the vendor's SDK.
// There is no update server: see BDAutoUpdateSDK for how a test offers a newer version.
package com.baidu.autoupdatesdk;

/**
 * A new version on offer. The package file on this machine stands for the server's download.
 */
public class AppUpdateInfo {

    final String appSName;
    final String appVersionName;
    final String appChangeLog;
    final String packagePath;

    public AppUpdateInfo(String appSName, String appVersionName, String appChangeLog,
            String packagePath) {
        this.appSName = appSName;
        this.appVersionName = appVersionName;
        this.appChangeLog = appChangeLog;
        this.packagePath = packagePath;
    }
}
