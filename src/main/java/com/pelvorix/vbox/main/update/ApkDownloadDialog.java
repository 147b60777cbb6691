/*
 * Downloads an APK whose address is stored in ConfigManager under cms_apk_url, then offers to
 * install it. onCreate builds the views and the DownloadTask, then starts the task or, if there is
 * no URL, reports failure. The task streams the file into the app's external files folder and
 * feeds byte counts to updateProgress. On success the cancel button gives way to an install button
 * that fires a package-install intent. Failures go through handler messages 274 and 275, each of
 * which closes the dialog with a toast.
 */
package com.pelvorix.vbox.main.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ProgressBar progressBar;
    private TextView percentText;
    private Button cancelButton;
    private Button installButton;

    /**
     * The total byte count from the content length. It is zero until setMaxProgress runs, and
     * updateProgress shows no percentage while it is not positive.
     */
    private int maxProgress;

    /**
     * Created in initViews, so onCreate and onClick depend on initViews having run first. An
     * AsyncTask can execute only once, so each dialog downloads at most once.
     */
    private DownloadTask downloadTask;

    private File apkFile;

    public ApkDownloadDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        initViews();

        String apkUrl = ConfigManager.getInstance().getString("cms_apk_url");
        if (!TextUtils.isEmpty(apkUrl)) {
            downloadTask.execute(apkUrl);
        } else {
            // Without a URL the task never runs, and message 275 closes the dialog with the
            // failure toast right away.
            handler.sendEmptyMessage(275);
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        percentText = (TextView) findViewById(R.id.tv_percent);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        installButton = (Button) findViewById(R.id.btn_install);
        cancelButton.setOnClickListener(this);
        installButton.setOnClickListener(this);
        downloadTask = new DownloadTask();
    }

    public void setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
        this.maxProgress = maxProgress;
    }

    /**
     * Zero or negative progress is ignored. For example, 512 of 2048 bytes gives 512 / 2048 * 100
     * = 25, shown as 25%; the float math keeps the fraction from truncating to 0.
     */
    public void updateProgress(int progress) {
        if (progress > 0) {
            percentText.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            if (maxProgress > 0) {
                int percent = (int) (progress*1.0F/maxProgress*100);
                percentText.setText(percent + "%");
            }
        }
    }

    private void showInstallButton(File file) {
        apkFile = file;
        cancelButton.setVisibility(View.INVISIBLE);
        installButton.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses first, then asks the system to open the file by the APK MIME type in a new task,
     * because the stored Context may not be an activity.
     */
    private void installApk(File apkFile) {
        if (isShowing()) {
            dismiss();
        }
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installIntent);
    }

    /**
     * Created on the thread that builds the dialog, so messages sent from the download thread are
     * handled there and can touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // network unavailable
                case 274:
                    if (isShowing()) {
                        dismiss();
                    }
                    CustomToast.showToastResId(context, R.string.network_error, Toast.LENGTH_LONG);
                    break;
                // download failed
                case 275:
                    if (isShowing()) {
                        dismiss();
                    }
                    Toast.makeText(context, R.string.apk_download_fail, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                downloadTask.cancel(true);
                dismiss();
                break;
            case R.id.btn_install:
                if(apkFile != null) {
                    installApk(apkFile);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeCallbacksAndMessages(null);
    }

    private class DownloadTask extends AsyncTask<String, Integer, File> {

        @Override
        protected File doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(File file) {
            handleResult(file);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            applyProgress(values);
        }

        protected File download(String... params) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                handler.sendEmptyMessage(274);
                return null;
            }

            String apkUrl = params[0];
            // Keeps the last path segment with its leading slash; a URL ending in /files/app.apk
            // gives /app.apk, which File(parent, child) joins under the folder.
            String fileName = apkUrl.substring(apkUrl.lastIndexOf("/"));

            File file = null;
            HttpURLConnection conn = null;
            FileOutputStream fos = null;
            try {
                // With no mounted external storage, nothing is downloaded and null is returned;
                // handleResult then reports failure.
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                    URL url = new URL(apkUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3*1000);
                    // getContentLength returns -1 when the server sends no length, and then no
                    // percentage is computed.
                    setMaxProgress(conn.getContentLength());

                    InputStream is = conn.getInputStream();
                    // The app's own folder, which other apps cannot write, so the package is not swapped before install.
                    file = new File(context.getExternalFilesDir(null), fileName);
                    fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    int length;
                    int total = 0;
                    while ((length = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                        total += length;
                        // Publishes the running total rather than the chunk size, because
                        // updateProgress expects the bytes received so far.
                        publishProgress(total);
                    }
                    fos.close();
                    bis.close();
                    is.close();
                }
            } catch (Exception e) {
                // Any exception while connecting, reading or writing sends message 275.
                handler.sendEmptyMessage(275);
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return file;
        }

        protected void handleResult(File file) {
            if (file != null) {
                showInstallButton(file);
            } else if (isShowing()) {
                // A failure already reported by download() has closed the dialog.
                handler.sendEmptyMessage(275);
            }
        }

        protected void applyProgress(Integer... values) {
            updateProgress(values[0]);
        }

        @Override
        protected void onCancelled() {
            // Reached after cancel(true) from the cancel button; onPostExecute is then skipped.
            if (context != null) {
                dismiss();
            }
        }
    }
}
