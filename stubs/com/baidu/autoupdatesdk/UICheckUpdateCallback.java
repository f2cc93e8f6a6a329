// Stand-in for the update service, written for this project; not the vendor's SDK.
// There is no update server: see BDAutoUpdateSDK for how a test offers a newer version.
package com.baidu.autoupdatesdk;

/** Told when an update check with the SDK's own UI has finished. */
public interface UICheckUpdateCallback {

    void onCheckComplete();
}
