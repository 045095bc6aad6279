/*
 * Splits the update download between a worker thread and the main thread. onCreate builds the
 * target file in the update folder of external storage, then starts a thread that creates the
 * folder, streams the response into the file and posts the outcome to mHandler. On the main
 * thread, mHandler turns progress messages into the bar, percent and kilobyte texts; on success it
 * installs and closes, and on failure it only changes the status text. mCancel is set in onDestroy
 * and read by the copy loop, so leaving the screen stops the download and makes it count as
 * failed.
 */
package com.selnolix.multiscreen.mobile.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Home.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK named by the AppInfo extra "obj" (downloadurl, taken relative to
 * serveraddr), shows the progress in view_download and then opens the package installer.
 */
public class DownLoadActivity extends Activity {
    private static final String TAG = "DownLoadActivity";
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_SUCCEED = 2;
    private static final int DOWN_FAIL = 3;

    private AppInfo mAppInfo;
    private File mApkFile;
    private UpdateBar mUpdateBar;
    private TextView mDownText;
    private TextView mProgressNumber;
    private TextView mProgressPercent;
    /**
     * Set once in onDestroy; the copy loop checks it before every read.
     */
    private boolean mCancel = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_PROGRESS:
                // arg1 = bytes received, arg2 = total bytes
                int progress = msg.arg2 > 0 ? (int) (msg.arg1 * 100d / msg.arg2) : 0;
                mUpdateBar.setProgress(progress);
                mProgressPercent.setText(progress + "%");
                mProgressNumber.setText(msg.arg1 / 1024 + "K/" + msg.arg2 / 1024 + "K");
                break;
            case DOWN_SUCCEED:
                installApk(mApkFile);
                finish();
                break;
            case DOWN_FAIL:
                mDownText.setText(R.string.download_fail);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_download);
        mUpdateBar = (UpdateBar) findViewById(R.id.down_view);
        mDownText = (TextView) findViewById(R.id.down_textView);
        mProgressNumber = (TextView) findViewById(R.id.progress_number);
        mProgressPercent = (TextView) findViewById(R.id.progress_percent);
        mUpdateBar.setMax(100);
        mDownText.setText(R.string.downloading_update);

        mAppInfo = (AppInfo) getIntent().getSerializableExtra("obj");
        File dir = new File(Environment.getExternalStorageDirectory(), "update");
        // A null apkname falls back to update.apk.
        String apkName = mAppInfo.getApkname() != null ? mAppInfo.getApkname() : "update.apk";
        mApkFile = new File(dir, apkName);
        new Thread() {
            public void run() {
                File dir = mApkFile.getParentFile();
                if (!dir.exists()) dir.mkdirs();
                boolean downSuc = downloadFile(mAppInfo.getServeraddr(), mAppInfo.getDownloadurl(), mApkFile);
                // The result is posted to the main thread because the views can only be touched
                // there.
                mHandler.sendEmptyMessage(downSuc ? DOWN_SUCCEED : DOWN_FAIL);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        mCancel = true;
        super.onDestroy();
    }

    /** Downloads serveraddr + downloadurl (an absolute downloadurl is used as it is) into saveFile. */
    boolean downloadFile(String serveraddr, String downloadurl, File saveFile) {
        boolean downSuc = false;
        try {
            // The two-argument constructor resolves downloadurl against serveraddr. A relative
            // path replaces the last path segment of serveraddr unless that ends in a slash, and
            // an absolute address replaces it entirely.
            URL url = new URL(new URL(serveraddr), downloadurl);
            Debug.debug(TAG, "download " + url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only reads time out, after 10 s; the connect step keeps its default timeout.
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Any status other than 200 skips the copy and leaves downSuc false.
            if (200 == conn.getResponseCode()) {
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(saveFile);
                byte[] buffer = new byte[4096];
                // This is -1 when the server sends no length, which makes every computed progress
                // 0.
                int fileSize = conn.getContentLength();
                int downFileSize = 0;
                int tempProgress = -1;
                int readNum;
                while (!mCancel && (readNum = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, readNum);
                    downFileSize += readNum;
                    int progress = fileSize > 0 ? (int) (downFileSize * 100d / fileSize) : 0;
                    // A message is posted only when the whole percent changes, so at most about
                    // 101 per download instead of one per 4 KB block; with an unknown length only
                    // one is sent.
                    if (tempProgress != progress) {
                        mHandler.obtainMessage(DOWN_PROGRESS, downFileSize, fileSize).sendToTarget();
                        tempProgress = progress;
                    }
                }
                fos.flush();
                fos.close();
                is.close();
                // A cancelled copy leaves a partial file behind and reports failure.
                downSuc = !mCancel;
            }
            conn.disconnect();
        } catch (Exception e) {
            // Any exception, such as a malformed address or a network error, makes the method
            // return false.
            Log.e(TAG, "downloadFile catch Exception:", e);
        }
        return downSuc;
    }

    /** Opens the package installer for the downloaded file. */
    void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
