// Stand-in for the update service, written for this project; not the vendor's SDK.
// There is no update server: see BDAutoUpdateSDK for how a test offers a newer version.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks, downloads and installs updates. With no server, a check reports the app up to date
 * unless {@link #offerUpdate} has put a newer version on offer. All callbacks run synchronously
 * on the calling thread.
 */
public class BDAutoUpdateSDK {

    private static final int CHUNK = 8 * 1024;

    private static AppUpdateInfo offered;
    private static AppUpdateInfoForInstall downloaded;

    /**
     * Puts a newer version on offer (for tests), or withdraws it with null. Either way any
     * package downloaded before is forgotten.
     */
    public static void offerUpdate(AppUpdateInfo info) {
        offered = info;
        downloaded = null;
    }

    /**
     * Answers with the downloaded package if there is one, else with the offered version, else
     * with (null, null): up to date.
     */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        if (downloaded != null) {
            callback.onCheckUpdateCallback(null, downloaded);
        } else {
            callback.onCheckUpdateCallback(offered, null);
        }
    }

    /** Copies the version's package file into the app's cache dir, reporting each 8 KB chunk. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info,
            CPUpdateDownloadCallback callback) {
        callback.onStart();
        File src = new File(info.packagePath);
        File dest = new File(context.getCacheDir(), src.getName());
        long size = src.length();
        try (InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest)) {
            callback.onPercent(0, 0, size);
            byte[] buf = new byte[CHUNK];
            long rcv = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                rcv += n;
                callback.onPercent((int) (rcv * 100 / size), rcv, size);
            }
        } catch (Exception e) {
            callback.onFail(e, "download failed: " + e.getMessage());
            callback.onStop();
            return;
        }
        downloaded = new AppUpdateInfoForInstall(dest.getPath(), info);
        callback.onDownloadComplete(dest.getPath());
        callback.onStop();
    }

    /** Opens the package installer on the package file at path. */
    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
