/*
 * Tests the update screen opened from the start activity's Update item. open() starts the app and
 * follows the Update intent into the update activity. It then sets the offer the next check will
 * get and presses the check button. The tests read the log view, the toast, the last dialog and
 * the install intent. An offered package path ends up as a file in the activity's cache directory,
 * which is handed to the installer by a view intent.
 */
package com.Pelravel.Pelravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 16: the update check, reached from the start activity's Update item. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UpdataActivity open(AppUpdateInfo offer) throws Exception {
        ActivityMainmenu1 main = AppTestSupport.startApp().get();
        AppTestSupport.openMenu(main, R.id.menu_update);
        UpdataActivity a = Robolectric.buildActivity(UpdataActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A null offer means there is no newer version.
        BDAutoUpdateSDK.offerUpdate(offer);
        a.findViewById(R.id.btn_ui).performClick();
        return a;
    }

    private static String log(UpdataActivity a) {
        return ((TextView) a.findViewById(R.id.txt_log)).getText().toString();
    }

    private static void assertInstalls(UpdataActivity a, File apk) {
        // The installer intent is read from the activity's started intents. It must be ACTION_VIEW
        // on a file Uri with the Android package MIME type.
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void upToDateThenDownloadsInstallsAndReinstallsTheStoredPackage() throws Exception {
        UpdataActivity a = open(null);
        assertEquals("Version: 1.0", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        // Without an offer, the check shows the not-updated toast and leaves its dialog closed.
        assertEquals(a.getString(R.string.not_updata), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        File src = tmp.newFile("new.apk");
        // 20000 zero bytes; only the size matters here, and the log reaches 100%.
        Files.write(src.toPath(), new byte[20000]);
        BDAutoUpdateSDK.offerUpdate(new AppUpdateInfo("Pelravel", "2.0", "fixes", src.getPath()));
        a.findViewById(R.id.btn_ui).performClick();
        // The download keeps the file name and lands in the cache directory.
        File apk = new File(a.getCacheDir(), "new.apk");
        assertEquals("\n  下载中 : 100%\n 下载完成 保存路径: " + apk + "\n 下载结束", log(a));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertInstalls(a, apk);

        // A second check, with the package already stored, logs its details and installs it again
        // without a new download.
        a.findViewById(R.id.btn_ui).performClick();
        assertEquals("\n install info: Pelravel, \nverion=2.0, \nchange log=fixes"
                + "\n we can install the apk file in: " + apk, log(a));
        assertInstalls(a, apk);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingPackageEndsInTheFailureLine() throws Exception {
        File gone = new File(tmp.getRoot(), "gone.apk");
        // The offer points at a path that was never created, so reading it fails.
        UpdataActivity a = open(new AppUpdateInfo("Pelravel", "2.0", "", gone.getPath()));
        assertEquals("\n 下载开始\n 下载失败: download failed: " + gone + " (No such file or directory)\n 下载结束", log(a));
        // After the failure line, no install intent is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
