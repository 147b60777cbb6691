/*
 * Sets up each process of the program differently, using the process name read in the constructor.
 * attachBaseContext records the start time and, in the server process, fixes the A/B group and
 * puts the clone package first in the hooked package list; it then starts the plugin layer with a
 * PluginOpsCallback. onCreate sets up crash reporting, push and lifecycle callbacks in the UI
 * process and reports the A/B group in the server process. It then hands LibAppPluginOps a set of
 * per-process callbacks for the remaining setup. startTime, set in attachBaseContext, is read
 * later by reportInitTime to measure startup.
 */
package com.pelvorix.vbox.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserManager;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.baidu.mobula.reportsdk.ReportSdkLog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.dianxinos.common.device.DeviceTokens;
import com.dianxinos.dxservice.core.DxCoreConfig;
import com.dianxinos.dxservice.core.DxCoreService;
import com.dianxinos.library.notify.NotifyManager;
import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.helper.utils.EditorCommitHelper;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.interfaces.Observer;
import com.pelvorix.vbox.main.cloud.CloudConfigManager;
import com.pelvorix.vbox.main.cloud.TaskScheduler;
import com.pelvorix.vbox.main.home.unlockscreen.UnlockScreenLifecycleCallbacks;
import com.pelvorix.vbox.main.util.AliveUtil;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.CrashUploadService;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.server.receiver.AppChangedReceiver;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibCrabSDK;
import com.bellevo.ui.statistics.SpBroadCastReport;
import com.bellevo.ui.statistics.StatisticsManager;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Method;
import java.util.Random;

import jonathanfinerty.once.Once;

import org.json.JSONObject;

public class ESApplication extends MultiDexApplication {

    /**
     * -1 means no start time was recorded; reportInitTime sends no timing event while it still
     * holds -1.
     */
    private long startTime = -1;
    private static ESApplication instance;
    /**
     * Read from the manifest meta-data key "clone_packageName" by loadClonePackageName. The server
     * process loads it in attachBaseContext and the UI process in onCreate; the code here sets it
     * in no other process.
     */
    public static String clonePackageName;

    private static String uiProcessName = "whatschat.parallelspace.cloneapp.multipleaccounts";
    private static String serverProcessName = "whatschat.parallelspace.cloneapp.multipleaccounts:SP";
    /**
     * Set in the constructor, so it is known before attachBaseContext runs; isServerProcess and
     * isUiProcess depend on it.
     */
    private static String processName;

    public static ESApplication getInstance() {
        return instance;
    }

    public ESApplication() {
        processName = ClientUtils.getCurrentProcessName();
    }

    /**
     * Set only in the server process, which is also the only process where onCreate reports it.
     */
    private boolean isAbTestA = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Stored this early so code run from attachBaseContext onward, such as PluginOpsCallback
        // through getInstance, can reach the application.
        instance = this;
        startTime = System.currentTimeMillis();

        EsLog.OPEN_LOG = false;

        if (isServerProcess()) {
            isAbTestA = initAbTest();
            loadClonePackageName();
            // Inserting at index 0 puts the clone package ahead of entries already in the list, so
            // it must come after loadClonePackageName has filled clonePackageName.
            com.pelvorix.vbox.client.hook.config.HookedPackages.packageNames.add(0, clonePackageName);
        }

        // Throwable is caught so a failure while starting the plugin layer is only traced and
        // printed, and the application still finishes attaching.
        try {
            LibAppPluginOps.startup(base, new PluginOpsCallback());
        } catch (Throwable e) {
            TraceHelper.logMessage("PluginOpsStartupError-" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Draws a group once and stores it as "A" or "B" in private preferences, so later launches
     * read back the same group instead of drawing again.
     */
    private boolean initAbTest() {
        boolean abTest = false;
        SharedPreferences sp = getSharedPreferences("A_B_TEST_MMODE", MODE_PRIVATE);
        String currentTest = sp.getString("a_b_test_current", "");
        if (TextUtils.isEmpty(currentTest)) {
            Random random = new Random();
            // nextInt(100) gives 0 to 99, so taking it modulo 101 and adding 0 leaves the draw
            // unchanged. The group depends on the parity of the three draws' sum: for example
            // 3+4+5=12 is even, giving A, while 3+4+6=13 gives B.
            int a = random.nextInt(100) % (100 - 0 + 1) + 0;
            int b = random.nextInt(100) % (100 - 0 + 1) + 0;
            int c = random.nextInt(100) % (100 - 0 + 1) + 0;
            if (((a + b + c) % 2 == 0)) {
                abTest = true;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("a_b_test_current", abTest ? "A" : "B");
            EditorCommitHelper.commit(editor);
        } else {
            // Any stored value other than "A" counts as group B.
            abTest = "A".equals(currentTest);
        }

        EsLog.e("testMOde", " isA:" + abTest);
        return abTest;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        if (isUiProcess()) {

            initCrashlytics();

            initPushSdk();

            // clonePackageName is static and so held separately in each process, and
            // attachBaseContext loads it only in the server process, so the UI process loads its
            // own copy here.
            loadClonePackageName();

            registerActivityLifecycleCallbacks(new UnlockScreenLifecycleCallbacks());
        }

        if (isServerProcess()) {
            // Crashlytics is set up in both the UI and server processes; initCrashlytics tags each
            // report with the process kind.
            initCrashlytics();
            SpBroadCastReport.get().setContext(this);

            try {
                JSONObject object = new JSONObject();

                // isAbTestA was computed in attachBaseContext of this same server process, so the
                // reported group matches the stored one.
                object.put("test", isAbTestA ? "A" : "B");
                StatisticsManager.getInstance().reportEvent("current_test_a_b", object);
                TraceHelper.logMessage("current_test_a_b-" + (isAbTestA ? "A" : "B"));
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // The callbacks below are named by process kind; LibAppPluginOps decides which of them
        // run.
        LibAppPluginOps.initialize(new LibAppPluginOps.VboxInit() {
            @Override
            public void onMainProcess() {
                Once.initialise(ESApplication.this);
                initStatistics();
                unlockUserManager();
                // The crash observer is registered later on the main thread, so this observer
                // starts no upload for crashes reported before that delay ends.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClientManager.getInstance().addObserver(new CrashUploadTrigger(ESApplication.this));
                    }
                    //Register the crash upload observer after 8s
                }, 8000L);

                ConfigManager.getInstance().initialize();

            }

            @Override
            public void onVboxProcess() {
                LibCrabSDK.init(ESApplication.this);
            }

            @Override
            public void onServerProcess() {
                SpBroadCastReport.get().setContext(ESApplication.this);
                // Requests from the plugin layer go to an AppRequestHandler that holds this
                // application as its context.
                LibAppPluginOps.setAppRequestListener(new com.pelvorix.vbox.main.request.AppRequestHandler(ESApplication.this));
                // Measures the time from this process's attachBaseContext to this point.
                reportInitTime();
                registerPackageReceiver();
            }

            @Override
            public void onLocalProcess() {

            }
        });
    }

    /**
     * Listens for package removals and replacements. The "package" data scheme is needed because
     * these broadcasts carry a package: URI, and a filter without a scheme would not match them.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        filter.addDataScheme("package");
        registerReceiver(new AppChangedReceiver(), filter);
    }

    /**
     * The device token is cached in ConfigManager, so DeviceTokens is asked only while no token is
     * stored; if it is still empty, "empty" is sent instead.
     */
    private void initCrashlytics() {
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        String token = ConfigManager.getInstance().getString("token");
        if (TextUtils.isEmpty(token)) {
            token = DeviceTokens.getToken(this);
            ConfigManager.getInstance().putString("token", token);
        }
        Crashlytics.setString("token", TextUtils.isEmpty(token) ? "empty" : token);
        String process = isUiProcess() ? "UI" : "monitor";
        // The server check overrides the UI check. The UI process gets "UI", the server process
        // "Server", and any other process "monitor".
        Crashlytics.setString("process", isServerProcess() ? "Server" : process);
    }

    /**
     * Starts statistics and cloud config, then hands InitTask to the TaskScheduler, which creates
     * the PackageMonitor.
     */
    private void initStatistics() {
        StatisticsManager.getInstance().initStatistic(this,false );
        CloudConfigManager.getInstance().init(this);
        TaskScheduler.getInstance().schedule(InitTask.getInstance());
    }


    /**
     * Channel and environment are set before initDianxinSdk and the service start. A failure in
     * setEnvironment is only printed, so the service still starts.
     */
    private void initPushSdk() {
        DxCoreConfig.setChannel("others");
        try {
            DxCoreConfig.setEnvironment("prod");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initDianxinSdk();

        ReportSdkLog.setEnabled(false);
        DxCoreService.getInstance(this).start(0);
    }

    private void initDianxinSdk() {
        NotifyManager.Config config = new NotifyManager.Config();
        config.context = this;
        config.debug = false;
        config.channel = "others";
        NotifyManager.init(config);
    }


    /**
     * The hidden method is static, so it is invoked with a null receiver. On API levels below 17,
     * or if reflection fails for any reason, nothing happens.
     */
    private void unlockUserManager() {
        // Initialise UserManager with the application context through its hidden get(Context) method
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method get = UserManager.class.getMethod("get", Context.class);
                get.setAccessible(true);
                get.invoke(null, this);
            } catch (Throwable ignore) {
            }
        }
    }

    private void reportInitTime() {
        // The flag is stored only when AliveUtil.isNewUser() is true; the timing event does not
        // depend on it.
        if (AliveUtil.isNewUser()) {
            ConfigManager.getInstance().putBoolean("initStartFinish", true);
        }
        long endTime = System.currentTimeMillis();
        try {
            // The start time must have been recorded and the clock must not have gone backwards.
            // For example, startTime 1000 and endTime 1850 report eg_init_time 850 ms.
            if (startTime != -1 && endTime > startTime) {
                long initTime = endTime - startTime;
                JSONObject object = new JSONObject();
                object.put("eg_init_time", initTime);
                StatisticsManager.getInstance().reportEvent("eg_normal_init_done", object);
                TraceHelper.logMessage("eg_normal_init_done");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isServerProcess() {
        return TextUtils.equals(processName, serverProcessName);
    }

    private boolean isUiProcess() {
        return TextUtils.equals(processName, uiProcessName);
    }

    /**
     * If the package lookup throws NameNotFoundException, the error is printed and
     * clonePackageName keeps its previous value.
     */
    private void loadClonePackageName() {
        try {
            clonePackageName = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("clone_packageName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Observer that reacts to each reported crash by starting CrashUploadService on the main
     * thread 10 seconds later; the crash type and details are not used.
     */
    private static class CrashUploadTrigger extends Observer.Stub {
        private Context context;
        private Handler handler;

        public CrashUploadTrigger(Context context) {
            this.context = context;
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onCrashReported(String type, String details) throws RemoteException {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent service = new Intent(context, CrashUploadService.class);
                        // A failure to start the service is only logged, so a crash report never
                        // throws here.
                        context.startService(service);
                    } catch (Exception e) {
                        EsLog.d("excep","start exception");
                    }
                }
            }, 10000L);
        }
    }


}
