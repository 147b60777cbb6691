/*
 * Service that handles report intents on a dedicated HandlerThread, plus a static multipart upload
 * that CrashUploadService calls. onCreate starts the worker thread, then loads or generates the
 * token, stores it and URL-encodes it. onStartCommand handles the daily alive report at once and
 * posts every other intent to the worker. There, intents carrying a flag other than flag_event
 * wait ten minutes before reportEvent. uploadFile opens its own connection, streams one file as a
 * form-data part and returns the response body, or null on failure.
 */
package com.pelvorix.vbox.main.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.bellevo.ui.statistics.StatisticsManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceHelper extends Service {
    private static boolean enabled = true;
    /**
     * Held in URL-encoded form after onCreate; reportEvent puts this encoded value into its JSON.
     */
    private String token;
    private HandlerThread workerThread;
    private Handler workerHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("trace_thread");
        workerThread.start();
        // The handler runs on workerThread's looper, so posted runnables run off the main thread
        // in the order posted.
        workerHandler = new PriorityHandler(workerThread.getLooper());

        token = ConfigManager.getInstance().getString("token");
        // An empty stored token is regenerated and saved so later service creations reuse the same
        // value.
        if (TextUtils.isEmpty(token)) {
            token = com.dianxinos.a.a.d.a(getApplicationContext());
            ConfigManager.getInstance().putString("token", token);
        }

        // Turns a null result into an empty string, because URLEncoder.encode throws on null.
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        try {
            // If encoding fails, the exception is printed and the unencoded token stays in place.
            token = URLEncoder.encode(token, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            // The alive alarm is handled right here on the thread calling onStartCommand and never
            // reaches the worker.
            if ("action_alarm_report_alive".equals(intent.getAction())) {
                reportBackAlive();
                return super.onStartCommand(intent, flags, startId);
            }
            EsLog.e("posttttt", intent.getAction() + "");
            // The runnable captures the intent, which is then read later on the worker thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a flag that is present and differs from flag_event delays the report; a
                    // missing flag or flag_event reports at once.
                    if (intent.getStringExtra("flag") != null
                            && !intent.getStringExtra("flag").equals("flag_event")) {
                        postDelayedReport(intent);
                    } else {
                        reportEvent(intent);
                    }
                }
            });
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 上报后台存活率
     */
    private void reportBackAlive() {
        // 首先检查当天是否已经上报过
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Days are compared as yyyy-MM-dd strings in the default time zone, so at most one report
        // passes per local day.
        String currentDate = sdf.format(new Date());
        String date = ConfigManager.getInstance().getString("back_alive_report", "");
        EsLog.e("posttttt", " reportBackAlive check..........." + currentDate + "   " + date);
        // The day is stored before StatisticsManager.reportAlive runs, so an exception there still
        // counts as reported for today.
        if (!currentDate.equals(date)) {
            //上报alive
            logMessage("back_alive_real_time-" + (AliveUtil.isNewUser() ? 1 : 2));
            //保存当天也上报信息
            ConfigManager.getInstance().putString("back_alive_report", currentDate);

            StatisticsManager.getInstance().reportAlive();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // quit discards pending messages, including reports still waiting out their ten-minute
        // delay.
        workerThread.quit();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started only through onStartCommand; binding yields no interface.
        return null;
    }


    private void postDelayedReport(final Intent intent) {
        // 1000 × 60 × 10 = 600000 ms, i.e. ten minutes.
        long time = 1000 * 60 * 10;
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportEvent(intent);
            }
        }, time);
    }

    /**
     * Without a network connection the intent is dropped, not retried. getExtras must be non-null
     * when a network is available.
     */
    private void reportEvent(Intent intent) {

        // 检查网络
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            String crash = intent.getExtras().getString("crash", "");
            String event = intent.getExtras().getString("event", "");
            // Version fields are fixed literals, not read from the installed package.
            String versionCode = String.valueOf(141);
            String versionName = "1.0.1";

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("versionName", versionName);
                jsonObject.put("versionCode", versionCode);
                jsonObject.put("token", token);

                // crash wins when both extras are non-empty; with neither, only a log line is
                // written.
                if (!TextUtils.isEmpty(crash)) {
                    jsonObject.put("crash", crash);
                } else if (!TextUtils.isEmpty(event)) {
                    jsonObject.put("event", event);
                } else {
                    EsLog.e("posttttt", " crash:" + crash + " event:" + event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logMessage(String message) {
        if (!enabled) {
            return;
        }

    }

    /**
     * 上传文件
     */
    public static String uploadFile(File file) {

        // The endpoint comes from the crash_upload_url config key, with a built-in fallback.
        String uploadUrl = ConfigManager.getInstance().getString("crash_upload_url", "http://crash-upload.example:8080/crash/crash/upLoad.do");

        String result = null;
        // A random UUID boundary is unlikely to appear inside the zip bytes, where it would end
        // the part early.
        String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";   //内容类型

        try {
            URL url = new URL(uploadUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each time out after 10 seconds; a timeout is an IOException,
            // and the method returns null.
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);


            // A null file sends no body and returns null, because only this branch reads a
            // response.
            if (file != null) {
                /**
                 * 当文件不为空时执行上传
                 */
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * filename是文件的名字，包含后缀名
                 */

                sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
                sb.append(LINE_END);
                // getBytes uses the platform default charset, which is UTF-8 on Android, so
                // non-ASCII file names go out as UTF-8.
                dos.write(sb.toString().getBytes());

                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int len = 0;

                try {
                    while ((len = is.read(bytes)) != -1) {
                        dos.write(bytes, 0, len);
                    }
                } finally {
                    is.close();
                }
                // After the file data come a CRLF and the closing --BOUNDARY-- line that ends the
                // multipart body.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                dos.close();

                /**
                 * 获取响应码及响应的流
                 */
                int res = conn.getResponseCode();

                EsLog.e("uploadFile", "response code:" + res);

                EsLog.e("uploadFile", "request success");
                // getInputStream throws IOException for error status codes; that is caught below
                // and result stays null.
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                int nextByte;
                // Reads the body one byte at a time into memory and decodes it as UTF-8 once it is
                // complete.
                while ((nextByte = input.read()) != -1) {
                    response.write(nextByte);
                }
                input.close();
                conn.disconnect();
                result = response.toString("UTF-8");
                EsLog.e("uploadFile", "result : " + result);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only message code 100 does anything, lowering the worker thread to background priority.
     * Runnables posted with post or postDelayed run their own code and skip handleMessage.
     */
    private class PriorityHandler extends Handler {

        public PriorityHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    break;
            }
        }
    }


}
