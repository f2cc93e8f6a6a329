// Stand-in for the update service, written for this project; not the vendor's SDK.
// There is no update server: see BDAutoUpdateSDK for how a test offers a newer version.
package com.baidu.autoupdatesdk;

/** Follows a download started by {@link BDAutoUpdateSDK#cpUpdateDownload}. */
public interface CPUpdateDownloadCallback {

    void onStart();

    void onPercent(int percent, long rcvLen, long fileSize);

    void onDownloadComplete(String path);

    void onFail(Throwable error, String content);

    /** Called last, after either onDownloadComplete or onFail. */
    void onStop();
}
