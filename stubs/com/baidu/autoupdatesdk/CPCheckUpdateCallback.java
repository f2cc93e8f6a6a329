// Stand-in for the update service, written for this project; not the vendor's SDK.
// There is no update server: see BDAutoUpdateSDK for how a test offers a newer version.
package com.baidu.autoupdatesdk;

/** Receives the answer of {@link BDAutoUpdateSDK#cpUpdateCheck}. */
public interface CPCheckUpdateCallback {

    /**
     * @param info a newer version that can be downloaded, or null
     * @param infoForInstall an already downloaded package ready to install, or null
     */
    void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall);
}
