/*
 * Zips and uploads the clone package's crash logs, throttled by the stored lastUploadCrashTime.
 * Each start of the service runs onHandleIntent on the IntentService worker thread. On Wi-Fi it
 * uploads once more than half an hour has passed; otherwise it posts retryUploadTask to start
 * itself again when the half hour ends. On mobile data it uploads only after more than a day;
 * otherwise it registers networkReceiver, which starts the service again once Wi-Fi connects.
 * uploadDirectory zips the small log files, sends the archive through TraceHelper.uploadFile and
 * then deletes the directory's files.
 */
package com.pelvorix.vbox.main.util;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.server.esservice.am.CrashReporter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashUploadService extends IntentService {

    /**
     * Version string used in archive names, filled on first use in zipCrashLogs while it is empty.
     */
    public static String appVersion;
    /**
     * Reassigned by every constructor call. Handler() binds it to the looper of the constructing
     * thread, and retryUploadTask is posted through it.
     */
    private static volatile Handler mainHandler;
    /**
     * True while networkReceiver is registered and waiting for Wi-Fi. getAndSet on both the
     * register and unregister paths keeps them paired, so the receiver is registered at most once.
     */
    private static volatile AtomicBoolean uploadPending = new AtomicBoolean(false);

    /**
     * Restarts the service so the throttle check runs again. It does nothing if no service has
     * been constructed yet or no application instance exists.
     */
    private static Runnable retryUploadTask = new Runnable() {
        @Override
        public void run() {
            if (mainHandler == null || ESApplication.getInstance() == null)
                return;

            // Drops any other queued copy of this runnable, so at most one pending restart
            // remains.
            mainHandler.removeCallbacks(this);

            ESApplication.getInstance().startService(new Intent(ESApplication.getInstance(), CrashUploadService.class));
        }
    };

    /**
     * Fires on every connectivity change but acts only when Wi-Fi is connected and it wins the
     * getAndSet. Repeated broadcasts therefore cause at most one unregister and one restart.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 如果wifi连接正常，取消注册网络访问监听器
            if (NetworkUtils.isWifiConnected(context) && uploadPending.getAndSet(false)) {
                // Unregisters through the application context, the same context onHandleIntent
                // used to register it.
                context.getApplicationContext().unregisterReceiver(networkReceiver);

                context.startService(new Intent(context, CrashUploadService.class));
            }
        }
    };

    /**
     * IntentService requires a worker-thread name passed to super.
     */
    public CrashUploadService() {
        super("CrashUpload");
        mainHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The key defaults to 0 in DefaultConfig, so on the first run the elapsed time is huge
            // and the upload happens at once.
            long lastUploadCrashTime = ConfigManager.getInstance().getLong("lastUploadCrashTime");
            long sinceLastUpload = System.currentTimeMillis() - lastUploadCrashTime;
            // Clamps to zero when the stored time lies in the future, e.g. after a clock change.
            // This keeps the retry delay below at no more than half an hour.
            sinceLastUpload = Math.max(sinceLastUpload, 0);

            // With neither Wi-Fi nor mobile data, neither branch runs and nothing is scheduled.
            if (!NetworkUtils.isWifiConnected(this)) {
                if (NetworkUtils.isMobileConnected(this)) {
                    // 流量网络

                    if (sinceLastUpload > AlarmManager.INTERVAL_DAY) {
                        uploadCloneCrashLogs();
                    } else {
                        // Only the caller that flips the flag from false registers, so repeated
                        // starts while waiting do not register twice.
                        if (!uploadPending.getAndSet(true)) {
                            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                            getApplicationContext().registerReceiver(networkReceiver, filter);
                        }
                    }
                }
            } else {

                if (sinceLastUpload > AlarmManager.INTERVAL_HALF_HOUR) {
                    //上传闪退日志
                    uploadCloneCrashLogs();
                } else {
                    mainHandler.removeCallbacks(retryUploadTask);
                    // Example: a last upload 10 minutes ago gives a 20-minute delay, after which
                    // retryUploadTask starts the service and the elapsed time is checked again.
                    mainHandler.postDelayed(retryUploadTask, AlarmManager.INTERVAL_HALF_HOUR - sinceLastUpload);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 针对指定打包分身,上传闪退日志
     */
    private void uploadCloneCrashLogs() {
        // The timestamp is stored even when the directory was empty or the archive was too large
        // to send, so the throttle restarts in every case that returns normally.
        uploadDirectory(this, ESApplication.clonePackageName);
        ConfigManager.getInstance().putLong("lastUploadCrashTime", System.currentTimeMillis());
    }

    /**
     * 针对指定目录上传闪退日志.
     */
    private boolean uploadDirectory(Context context, String packageName) {

        boolean result = false;

        // The returned instance is discarded; the call runs only for whatever setup getInstance
        // does before getCrashLogDir is used.
        CrashReporter.getInstance(ESApplication.getInstance().getApplicationContext());

        File crashLogDir = CrashReporter.getCrashLogDir(context, packageName);

        String childDirPath = crashLogDir.getPath();

        String[] filelist = new File(childDirPath).list();

        // list returns null for a missing or unreadable directory. Both that case and an empty
        // directory count as success with nothing sent.
        if (filelist == null || filelist.length == 0) {

            // 没有闪退日志
            result = true;

        } else {
            // Null here means no eligible file or a failed zip; result then stays false and
            // nothing is deleted.
            File zipFile = zipCrashLogs(context, childDirPath);

            if (zipFile != null) {

                byte[] bytes = readFileBytes(zipFile);

                // On Wi-Fi any size is sent. Otherwise the archive must be at most 153600 bytes
                // (150 KiB).
                if (NetworkUtils.isWifiConnected(context) || bytes.length <= 153600L) {
                    // The upload's result is not checked. The deletion that follows also removes
                    // the archive, because it was created inside the same directory.
                    TraceHelper.uploadFile(zipFile);
                    // 删除文件
                    deleteFilesIn(childDirPath);
                    result = true;
                } else {
                    // Not uploaded: the logs stay and are zipped again on the next run.
                    zipFile.delete();
                }
            }
        }

        return result;
    }


    //读取文件到byte[]
    public byte[] readFileBytes(File file) {
        // Null in gives null out. A read failure is printed and returns null, and finally still
        // closes the stream.
        if (file != null) {
            BufferedInputStream inputStream = null;
            ByteArrayOutputStream outputStream;
            byte[] data = null;

            try {
                // Presizes the buffer to the file length so typical archives need no regrowth
                // while copying.
                outputStream = new ByteArrayOutputStream((int) file.length());
                byte[] b = new byte[16384];
                int len;
                inputStream = new BufferedInputStream(new FileInputStream(file), 16384);
                while ((len = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, len);
                }
                outputStream.flush();
                inputStream.close();
                data = outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return data;
        }

        return null;
    }

    /**
     * 压缩目录下的闪退日志，失败时返回 null
     */
    public File zipCrashLogs(Context context, String path) {
        // Returns null when the directory is missing or empty, when it holds no eligible file, or
        // when zipping throws IOException.
        File zipFile = null;
        File file = new File(path);
        File[] files = null;
        if (file.exists()) {
            files = file.listFiles();
        } else {
            return null;
        }

        if (files == null || files.length == 0) {
            return null;
        }

        if (TextUtils.isEmpty(appVersion)) {
            appVersion = ClientUtils.getAppVersion(context);
        }

        // The archive sits inside the log directory. Its name joins package, version and uptime,
        // e.g. p, 1.0 and 5000 give p1.05000.zip.
        zipFile = new File(file, ESApplication.clonePackageName + appVersion + SystemClock.uptimeMillis() + ".zip");

        List<File> fileList = new ArrayList<File>();

        for (File f : files) {
            if (f.isFile()) {
                // Only regular files under 204800 bytes (200 KiB) go into the archive. Larger logs
                // are left out but are still removed by deleteFilesIn after an upload.
                if (f.length() < 204800L) {
                    // Skips the archive's own path in case a file with that name already exists in
                    // the directory.
                    if (!TextUtils.equals(zipFile.getAbsolutePath(), f.getAbsolutePath())) {
                        fileList.add(f);
                    }
                }
            }

        }
        if (fileList.size() == 0)
            return null;

        try {
            ZipUtils.zipFiles(fileList, zipFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells uploadDirectory to neither upload nor delete.
            zipFile = null;
        }

        return zipFile;
    }


    /**
     * Deletes only direct children; delete fails on a non-empty subdirectory, so nested files
     * stay.
     */
    public void deleteFilesIn(String path) {
        File file = new File(path);

        if (file.exists() && file.listFiles() != null && file.listFiles().length > 0) {
            for (File child : file.listFiles()) {
                child.delete();
            }
        }
    }
}
