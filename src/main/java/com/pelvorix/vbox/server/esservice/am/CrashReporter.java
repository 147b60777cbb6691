/*
 * Collects crash logs for processes known to ActivityService. A listener thread, started by the
 * singleton's constructor, accepts connections on the local socket es_debuggerd. It maps each peer
 * pid to a process record, runs a native helper on that process, then calls reportCrash and
 * onAppCrashed. reportCrash throttles per package and queues the work to a HandlerThread that is
 * created on demand and quits after five idle seconds. On that thread handleCrash writes logcat
 * output, the process list and crash details into a per-package log directory, and each
 * CrashCallback gets the package and the resulting status code.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.client.iohook.IOUtils;
import com.pelvorix.vbox.helper.utils.PackageInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReporter {

    /**
     * Time of the last successful log write per package, read by reportCrash for throttling. It is
     * a concurrent map because it is read on reporting threads and written on the crash thread.
     */
    private Map<String, Long> lastReportTimes;
    private CrashListener listenerThread;
    /**
     * Callbacks are held weakly; a cleared one is pruned during the next notification.
     */
    private Set<WeakReference<CrashCallback>> callbackRefs;
    /**
     * crashHandler and crashThread are created together and cleared together, both under the
     * CrashReporter.class lock.
     */
    private Handler crashHandler;
    private Handler mainHandler;
    private HandlerThread crashThread;
    private Context context;
    /**
     * Must be set through setListener before the first connection is accepted, since it is
     * dereferenced for every peer.
     */
    private ActivityService listener;

    public void setListener(ActivityService listener) {
        this.listener = listener;
    }


    public static interface CrashCallback {

        public void onCrash(String packageName, int status);
    }


    /**
     * Handles one connection at a time, so a later crash waits until the previous helper exits. If
     * the server socket cannot be bound, running turns false and the loop never starts.
     */
    public class CrashListener extends Thread {

        private boolean running;
        private LocalServerSocket serverSocket;

        public CrashListener() {
            running = true;
            setName("es_crashListener");
        }

        @Override
        public void run() {
            super.run();
            try {
                serverSocket = new LocalServerSocket("es_debuggerd");
            } catch (IOException e) {
                e.printStackTrace();
                running = false;
            }
            while (running) {
                LocalSocket socket = null;
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    socket = serverSocket.accept();

                    // The peer pid reported by the socket decides which process record is used. A
                    // connection from an unknown pid is closed without reading.
                    int pid = socket.getPeerCredentials().getPid();

                    ProcessRecord pinfo = listener.findProcess(pid);
                    if (pinfo != null) {
                        byte[] signal = new byte[4];
                        socket.getInputStream().read(signal);
                        ByteBuffer bb = ByteBuffer.wrap(signal);
                        bb.order(ByteOrder.nativeOrder());
                        // Four bytes in native byte order form the int handed to the helper after
                        // the pid.
                        int num = bb.getInt();

                        // A duplicate descriptor is passed to the helper by number; this copy and
                        // the socket are closed once the helper has started, or else in the finally block.
                        parcelFileDescriptor = ParcelFileDescriptor.dup(socket.getFileDescriptor());
                        // A negative result means the helper did not start; then no report is made
                        // and the finally block closes both descriptors.
                        int wpid = IOUtils.invokeDebugger(new String[]{
                                String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir,
                                        "libcrashutil.so"),
                                String.format("%s/%s", context.getApplicationInfo().nativeLibraryDir,
                                        "libcrashgather.so"),
                                Integer.toString(pid),
                                Integer.toString(num),
                                Integer.toString(parcelFileDescriptor.getFd())
                        });
                        if (wpid >= 0) {
                            socket.close();
                            parcelFileDescriptor.close();
                            // Blocks the listener until the helper exits, so reportCrash runs only
                            // after the helper is done.
                            IOUtils.waitForDebugger(wpid);

                            // forceReport is false here, so a second crash of the same package
                            // within 10 s of a written log is not logged again. onAppCrashed is
                            // still called in that case.
                            reportCrash(pinfo.userId, pinfo.packageName, null, 0, false);

                            listener.onAppCrashed(pinfo.packageName, pinfo.processName);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        socket.close();
                        if (parcelFileDescriptor != null) {
                            parcelFileDescriptor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the listener thread at once, so the socket is bound as soon as the singleton exists;
     * the crash thread is started later by reportCrash.
     */
    private CrashReporter(Context context) {
        this.context = context;
        lastReportTimes = new ConcurrentHashMap<String, Long>();
        listenerThread = new CrashListener();
        callbackRefs = new HashSet<WeakReference<CrashCallback>>();
        listenerThread.start();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private static CrashReporter instance;

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            // Stores the application context, which lives as long as the process.
            instance = new CrashReporter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The size check runs without the lock. The iteration holds it, so pruning and notifying do
     * not interleave with another notification.
     */
    private void notifyCrashListeners(final String pkg, int status) {
        if (callbackRefs.size() > 0) {
            synchronized (callbackRefs) {
                Iterator<WeakReference<CrashCallback>> it = callbackRefs.iterator();
                while (it.hasNext()) {
                    CrashCallback callback = it.next().get();
                    if (callback != null) {
                        callback.onCrash(pkg, status);
                    } else {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * delay is the number of milliseconds slept before logcat runs.
     */
    private class CrashInfo {
        public int userId;
        public String packageName;
        public String extraInfo;
        public String activityStack;
        public int delay = 0;
        public boolean important;
    }


    /**
     * Returns 0 on success, -1 for an empty package, -2 when external storage is not mounted, -3
     * when writing the log fails (the temp file is then deleted) and -4 when no temp file could be
     * created. This value reaches every CrashCallback as status.
     */
    private int handleCrash(CrashInfo crashInfo) {
        int result = 0;
        if (TextUtils.isEmpty(crashInfo.packageName)) {
            return -1;
        } else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return -2;
        }

        File packLogDir = getCrashLogDir(context, crashInfo.packageName);
        if (!packLogDir.exists()) {
            packLogDir.mkdirs();
        }

        // The temp file is created in the log root, not in the package directory, so it never
        // counts toward that directory's five-file limit.
        File tempLogFile = createTempLogFile(context);
        if (tempLogFile != null && tempLogFile.exists()) {
            boolean err = false;

            try {
                // start is taken before the delay, so the recorded crash time is when handling
                // began.
                long start = System.currentTimeMillis();
                if (crashInfo.delay > 0) {
                    Thread.sleep(crashInfo.delay);
                }
                // -d dumps and exits, -t 1000 keeps the last 1000 lines of the main buffer, and -f
                // writes them to the temp file. waitFor lets the dump finish before the file is
                // reopened for appending.
                String logarg = "logcat -v threadtime -d -b main -t 1000 -f " + tempLogFile.getAbsolutePath();
                Process process = Runtime.getRuntime().exec(logarg);
                process.waitFor();
                OutputStream output = new FileOutputStream(tempLogFile, true);
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(output));

                writer.write("\n\n--------process info start-------\n");

                // A failure running ps still writes the end marker, so the sections stay balanced.
                try {
                    process = Runtime.getRuntime().exec("ps");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                        writer.write("\n");
                    }
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    writer.write("--------process info end-------\n");
                }

                writer.write("\n\n--------crash info start-------\n");
                writer.write("crash app=" + crashInfo.packageName + "\n");
                writer.write("crash app versionName=" + PackageInfoUtils.getVersionName(context, crashInfo.packageName) + "\n");
                if (ClientUtils.getPhoneModel() != null) {
                    writer.write("phone model=" + ClientUtils.getPhoneModel() + "\n");
                    writer.write("phone sdk=" + Build.VERSION.SDK_INT + "\n");
                }
                SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                writer.write("crash time=" + formater.format(new Date(start)) + "\n");
                if (crashInfo.extraInfo != null) {
                    writer.append(crashInfo.extraInfo);
                }
                writer.write("--------crash info end-------\n");

                if (crashInfo.activityStack != null) {
                    writer.write("\n--------activity stack start-------\n");
                    writer.write(crashInfo.activityStack);
                    writer.write("--------activity stack end-------\n");
                }

                writer.flush();
                writer.close();
                output.close();

                File[] logs = packLogDir.listFiles();
                // Names are log_ plus a zero-padded timestamp, so the smallest name is the oldest.
                // With five or more files present, one oldest file is deleted per report; for
                // example, logs from 09:00 to 09:04 lose the 09:00 one before the new log is
                // added.
                if (logs != null && logs.length >= 5) {
                    File oldestLog = null;
                    for (File log : logs) {
                        if (oldestLog == null || oldestLog.getName().compareTo(log.getName()) > 0) {
                            oldestLog = log;
                        }
                    }
                    if (oldestLog != null) {
                        oldestLog.delete();
                    }
                }

                File logFile = new File(packLogDir, "log_" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(new Date()));
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // The empty file just created is replaced by renaming the finished temp file onto
                // it.
                tempLogFile.renameTo(logFile);

                // Recorded only after a successful write, so a failed attempt does not start the
                // 10 s throttle window.
                lastReportTimes.put(crashInfo.packageName, System.currentTimeMillis());
            } catch (Throwable e) {
                e.printStackTrace();
                err = true;
            }

            if (err) {
                tempLogFile.delete();
                result = -3;
            }
        } else {
            result = -4;
        }

        return result;
    }

    public void reportCrash(int userId, final String pkg, final String extra, int delay, boolean important) {
        reportCrash(userId, pkg, extra, delay, important, false);
    }

    /**
     * Drops the report when the package was logged less than 10000 ms ago, unless forceReport is
     * set. For example, a log written at t=0 drops a report at t=4000 and queues one at t=12000.
     * An empty package is never queued, and the callbacks get -1 at once.
     */
    public void reportCrash(int userId, final String pkg, final String extra, int delay, boolean important, boolean forceReport) {

        if (!TextUtils.isEmpty(pkg)) {
            Long lastTime = lastReportTimes.get(pkg);
            if (!forceReport && lastTime != null && System.currentTimeMillis() - lastTime < 10000) {
                return;
            }
            // Under the class lock the thread is started if needed and any pending shutdown is
            // cancelled before the report is queued, so the shutdown step cannot quit the thread
            // while this report waits in it.
            synchronized (CrashReporter.class) {
                if (crashThread == null) {
                    crashThread = new HandlerThread("crashthread");
                    crashThread.start();
                    crashHandler = new CrashHandler(crashThread.getLooper());
                }
                crashHandler.removeMessages(2);
                Message msg = Message.obtain();
                CrashInfo crashInfo = new CrashInfo();
                crashInfo.userId = userId;
                crashInfo.delay = delay;
                crashInfo.packageName = pkg;
                crashInfo.extraInfo = extra;
                // activityStack is set to an empty string here, so the stack section is written
                // with only its markers.
                crashInfo.activityStack = "";
                crashInfo.important = important;
                msg.what = 1;
                msg.obj = crashInfo;
                crashHandler.sendMessage(msg);
            }
        } else {
            notifyCrashListeners(pkg, -1);
        }
    }


    private class CrashHandler extends Handler {

        public CrashHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After a report, if no other report is queued, a shutdown is scheduled 5000 ms later;
            // a new report cancels it.
            switch (msg.what) {
                case 1:
                    notifyCrashListeners(((CrashInfo) msg.obj).packageName, handleCrash((CrashInfo) msg.obj));
                    if (!hasMessages(1)) {
                        removeMessages(2);
                        sendEmptyMessageDelayed(2, 5000);
                    }
                    break;
                case 2:
                    // Rechecks under the same lock that reportCrash holds, so a report queued
                    // meanwhile keeps the thread alive. Otherwise the looper quits and the next
                    // reportCrash builds a new thread.
                    synchronized (CrashReporter.class) {
                        if (!hasMessages(1)) {
                            removeMessages(2);
                            crashThread.quit();
                            crashThread = null;
                            crashHandler = null;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Per-package directory under the app's external "log" files directory; no directory is
     * created here.
     */
    public static File getCrashLogDir(Context context, String pkg) {
        return new File(context.getExternalFilesDir("log"), pkg);
    }

    /**
     * Returns null when the file cannot be created, which handleCrash reports as -4.
     */
    public static File createTempLogFile(Context context) {
        File errorLog = null;
        try {
            errorLog = File.createTempFile(".applog", "", context.getExternalFilesDir("log"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorLog;
    }
}
