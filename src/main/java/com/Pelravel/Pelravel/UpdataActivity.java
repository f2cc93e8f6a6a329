/*
 * Runs an app update check through BDAutoUpdateSDK when the button is tapped, logging each step in
 * a text view while an indeterminate progress dialog is shown. onClick clears the log, shows the
 * dialog and hands the result to MyCPCheckUpdateCallback. That callback installs an already stored
 * package, starts a download with UpdateDownloadCallback, or shows a "not updated" toast.
 * UpdateDownloadCallback appends download events and installs the file once it is saved. The
 * dialog and the log view are created in onCreate and shared by every callback.
 */
package com.Pelravel.Pelravel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;

/**
 * 普通调用方式 （适用于需要自己控制是否升级的情况）
 * 增强调用方式 （适用于简单的更新或者没有自定义更新逻辑的APP）
 */
public class UpdataActivity extends Activity implements View.OnClickListener{

    /**
     * Most callbacks append to the current text, so the log shows events in the order they
     * arrived; onClick empties it at the start of each check.
     */
    private TextView txt_log ;
    /**
     * Built once in onCreate and reused for every check; it is indeterminate because no percentage
     * is known until a download reports one.
     */
    private ProgressDialog dialog ;
    /**
     * 程序启动入口
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_updata);

        findViewById(R.id.btn_ui).setOnClickListener(this);

        ((TextView)findViewById( R.id.tv_version)).setText(getResources().getString(R.string.version_no)
                +getResources().getString(R.string.app_version_name));
        txt_log = (TextView) findViewById(R.id.txt_log);
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ui:
                // Emptying the log first means it only shows messages from this check.
                txt_log.setText("");
                dialog.show();
                // The dialog stays up until the callback finds nothing to update, installs a stored
                // package, or the download reports its first progress or fails.
                BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog here keeps it from staying attached to the window of a destroyed
        // activity.
        dialog.dismiss();
        super.onDestroy();
    }
    /**
     * 自定义输出更新结果回调
     */
    private class MyUICheckUpdateCallback implements UICheckUpdateCallback {
        @Override
        public void onCheckComplete() {
            dialog.dismiss();
        }

        /**
         * Makes the same three-way choice as MyCPCheckUpdateCallback but closes the dialog after
         * every branch, including right after a download has been started.
         */
        public void onCheckUpdateCallback(AppUpdateInfo info,AppUpdateInfoForInstall infoForInstall) {
            // A stored package counts only with a non-empty install path; a non-null
            // infoForInstall with an empty path falls through to the info check.
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                Log.i("info", "infoForInstall");
                txt_log.setText(txt_log.getText() + "\n install info: "
                        + infoForInstall.getAppSName() + ", \nverion="
                        + infoForInstall.getAppVersionName() + ", \nchange log="
                        + infoForInstall.getAppChangeLog());
                txt_log.setText(txt_log.getText() + "\n we can install the"
                        + " apk file in: " + infoForInstall.getInstallPath());
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(),
                        infoForInstall.getInstallPath());
            } else if (info != null) {
                Log.i("info", "cpUpdateDownload");
                BDAutoUpdateSDK.cpUpdateDownload(UpdataActivity.this, info,
                        new UpdateDownloadCallback());
            } else {
                Log.i("info", "not_updata");
                Toast.makeText(getApplicationContext(), R.string.not_updata,
                        Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }


    }

    /**
     * Unlike MyUICheckUpdateCallback, it leaves the dialog open in the download branch so that
     * UpdateDownloadCallback decides when it closes.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {

            // A stored package wins over new version info: if both are non-null and the path is
            // set, the package is installed and nothing is downloaded.
            if (null != infoForInstall && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {

                // an already downloaded apk is available, install it
                Log.i("info", "infoForInstall");
                txt_log.setText(txt_log.getText() + "\n install info: " + infoForInstall.getAppSName() + ", \nverion=" + infoForInstall.getAppVersionName() + ", \nchange log="
                        + infoForInstall.getAppChangeLog());

                txt_log.setText(txt_log.getText() + "\n we can install the apk file in: " + infoForInstall.getInstallPath());

                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
                dialog.dismiss();

            } else if (null != info) { // 服务器返回了版本信息

                // download for update
                Log.i("info", "cpUpdateDownload");
                // The dialog is left open here; onPercent or onFail in UpdateDownloadCallback
                // closes it.
                BDAutoUpdateSDK.cpUpdateDownload(UpdataActivity.this, info, new UpdateDownloadCallback());

            }else {
                dialog.dismiss(); // 服务器没有返回版本信息，说明当前已经是最新版本，这里进行版本已为最新版本相关的提示
                Log.i("info", "not_updata");
                Toast.makeText(getApplicationContext(), R.string.not_updata, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /*
    * ===============================以下是更新下载回调相关===========================
    */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

        @Override
        public void onDownloadComplete(String path) {
            // The path is where the finished download was saved, and the next call installs from
            // it.
            txt_log.setText(txt_log.getText() + "\n 下载完成 保存路径: " + path);
            /**
             * 强制安装的逻辑，直接安装apk
             */
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), path);
        }

        @Override
        public void onStart() {
            // Appends, so this follows any text already in the log.
            txt_log.setText(txt_log.getText() + "\n 下载开始");

        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            // The first progress report closes the dialog opened in onClick (onFail does when no
            // progress came); later calls find it already hidden.
            dialog.dismiss();
            // Replaces the whole log instead of appending, so at 40 percent it reads only "下载中 :
            // 40%", and onStop or onComplete messages are added after that.
            txt_log.setText("\n  下载中 : "+percent+"%");

        }

        @Override
        public void onFail(Throwable error, String content) {
            dialog.dismiss();
            txt_log.setText(txt_log.getText() + "\n 下载失败: " + content);

        }

        @Override
        public void onStop() {
            // Appends after the last progress line, so the final log holds the last percentage
            // followed by this message.
            txt_log.setText(txt_log.getText() + "\n 下载结束");
        }

    }
}
