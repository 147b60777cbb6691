/*
 * Shows a loading screen while an app is started through LibActivityManager, and offers to stop it
 * if it stalls. The static launch method either shows a not-supported dialog or starts this
 * activity with the package, launch intent and user id as extras, then reports statistics.
 * onCreate fills in the icon and name and starts the target after a short minimum delay. onResume
 * arms a timeout dialog, and onPause cancels it and finishes this screen.
 */
package com.pelvorix.vbox.main.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.abs.ui.TaskManager;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.util.AliveUtil;
import com.pelvorix.vbox.main.util.AppCloneUtils;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.FlagUtil;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.widgets.RingLoadingView;
import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.StatisticsManager;

import org.jdeferred.DeferredManager;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends EsActivity {

    private RingLoadingView ringView;
    private Handler handler;
    /**
     * The default wait before the no-response dialog appears; onCreate raises it to 12000 ms for
     * one package, and the wait button re-arms the timer with the same value.
     */
    private long timeoutMillis = 8000L;
    private Dialog anrDialog;
    private String packageName;
    private AppInfo appInfo;

    private long startTime;

    int userId;

    /**
     * Static, so it holds no reference to any activity instance; onCreate registers it on the
     * launch intent. The resume hook only writes log lines, and it does so when one given
     * package's activity comes up from a different, non-null source package.
     */
    private static LibAppPluginOps.LibUiCallback uiCallback = new LibAppPluginOps.LibUiCallback() {
        @Override
        public void onAppOpened(String host, int userId) throws RemoteException {

        }

        @Override
        public void onActivityResume(String source,ComponentName target) {
            EsLog.d("resumeActivity", " onActivity %s resume", target.getClassName());
            if (target.getPackageName().equals("com.facebook.katana") && source != null && !source.equals("com.facebook.katana")) {
                EsLog.d("lauchFBLogin", "launch facebook login for %s target is %s", source, target.getClassName());

            }
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the screen. For a 64-bit app, only
     * a dialog with the item's icon appears. If no launch intent is returned, nothing happens at
     * all: no screen and no statistics.
     */
    public static void launch(Context context, AppItem item, int userId) {
        String packageName = item.getPackageName();
        if (LibAppPluginOps.is64BitsApp(packageName)) {
            final Dialog notSupportDialog = new Dialog(context, R.style.TransparentDialog);
            notSupportDialog.setContentView(R.layout.dialog_not_support);
            notSupportDialog.findViewById(R.id.dialog_btn).setOnClickListener(v -> notSupportDialog.dismiss());
            ImageView icon = (ImageView)notSupportDialog.findViewById(R.id.dialog_icon);
            icon.setImageDrawable(item.getIcon());
            notSupportDialog.show();
        } else {
            Intent intent = LibAppPluginOps.getLaunchIntent(packageName, userId);
            if (intent != null) {
                Intent launchIntent = new Intent(context, LoadingActivity.class);
                launchIntent.putExtra("MODEL_ARGUMENT", packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("KEY_INTENT", intent);
                launchIntent.putExtra("KEY_USER", userId);
                context.startActivity(launchIntent);

                ConfigManager.getInstance().putString("launch_app_packagename", packageName);

                try {
                    JSONObject extras = new JSONObject();
                    extras.put("package_name", packageName);
                    extras.put("version_code", AppCloneUtils.getVersionCode(packageName));
                    extras.put("version_code_gms", AppCloneUtils.getVersionCode("com.google.android.gms"));
                    // If bit 256 is set in the item's flags, the install is labelled ghost,
                    // otherwise clone; reportLaunchTime applies the same test to the AppInfo
                    // flags.
                    extras.put("installstyle", FlagUtil.hasFlag(item.getFlags(), 256) ? "ghost" : "clone");

                    StatisticsManager.getInstance().reportEvent("start_app", extras);
                    TraceHelper.logMessage("start_app-" + packageName);

                    TraceHelper.logMessage("back_alive_real_time-" + (AliveUtil.isNewUser() ? 1 : 2));
                    TraceHelper.logMessage("front_alive_real_time");

                    if (AliveUtil.isNewUser()) {
                        StatisticsManager.getInstance().reportEvent("start_app_new", extras);
                        TraceHelper.logMessage("start_app_new");
                    }

                    StatUtil.report(false, "sta");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        startTime = System.currentTimeMillis();

        // Bound to the main looper, so anrRunnable runs on the UI thread, where it builds a
        // dialog.
        handler = new Handler(getMainLooper());

        setContentView(R.layout.activity_launch_loading);
        ringView = (RingLoadingView) findViewById(R.id.loading_ring);
        userId = getIntent().getIntExtra("KEY_USER", -1);

        packageName = getIntent().getStringExtra("MODEL_ARGUMENT");
        // With no cached AppInfo for the package, the screen stays blank and the target is never
        // started, so only the timeout dialog is left to close it.
        appInfo = AppInfoCache.getInstance().getAppInfo(packageName);
        if (appInfo != null) {
            ImageView iconView = (ImageView) findViewById(R.id.loading_icon);
            TextView nameView = (TextView) findViewById(R.id.tv_appName);

            iconView.setImageDrawable(appInfo.icon);
            nameView.setText(appInfo.name);

            if ("com.facebook.katana".equals(packageName)) {
                timeoutMillis = 12 * 1000;
            }

            Intent data = getIntent().getParcelableExtra("KEY_INTENT");
            if (data != null) {
                // Attached before the start below, so the callback is already set when the intent
                // is used.
                LibAppPluginOps.setUiCallback(data, uiCallback);
                DeferredManager dm = TaskManager.getDeferredManager();
                // keep the loading screen visible for up to 500 ms before starting the app
                long begin = System.currentTimeMillis();
                // The begin time is taken before the task is queued. If the task starts running
                // 120 ms after begin, it sleeps 380 ms, so the target starts about 500 ms after
                // begin. If 500 ms have already passed, the target starts at once.
                dm.when(() -> {
                    long elapsed = System.currentTimeMillis() - begin;
                    if (elapsed < 500L) {
                        try {
                            Thread.sleep(500L - elapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).done(result -> LibActivityManager.startActivity(data, userId));

                // The count goes up as soon as the start is queued, before the deferred task has
                // run.
                int launchCount = ConfigManager.getInstance().getInt("launchDualAppCount");
                launchCount++;
                ConfigManager.getInstance().putInt("launchDualAppCount", launchCount);

            }
        }
    }

    /**
     * Fires timeoutMillis after onResume unless onPause has removed it. OK finishes this screen
     * and force-stops the app for the same user id. Wait dismisses the dialog and posts this
     * runnable again with the same delay, so the question repeats at each interval while the
     * screen stays in front.
     */
    private Runnable anrRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception while building or styling the dialog is swallowed by the catch below,
            // and the timeout then passes with no prompt.
            try {
                // Skipped once the activity is finishing, for example after OK or onPause has
                // called finish.
                if (isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
                builder.setMessage(getString(R.string.app_anr_message, appInfo != null ? appInfo.name : packageName));
                // Back does not close it; one of the two buttons has to be used, or onDestroy
                // dismisses it.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        LibAppPluginOps.forceStopApp(packageName, userId);
                        reportAnrClose();
                    }
                });
                builder.setNegativeButton(getString(R.string.btn_wait), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (anrDialog != null) {
                            anrDialog.dismiss();
                        }
                        handler.postDelayed(anrRunnable, timeoutMillis);
                        reportAnrWait();
                    }
                });
                anrDialog = builder.create();
                anrDialog.show();

                // Looked up after show(), once the AlertDialog has built its views; the lookup may
                // return nothing, hence the checks.
                View message = anrDialog.getWindow().getDecorView().findViewById(android.R.id.message);
                if (message != null && message instanceof TextView) {
                    ((TextView) message).setTextColor(getResources().getColor(R.color.color_black));
                }
                anrDialog.getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_white));
                reportAnrShown();
            } catch (Exception e) {
                //do nothing
            }
        }
    };

    private void reportAnrShown() {
        StatisticsManager.getInstance().reportEvent("norespond_dialog_show", "show");
        TraceHelper.logMessage("norespond_dialog_show");

        StatUtil.report(false, "nops");
    }

    private void reportAnrWait() {
        StatisticsManager.getInstance().reportEvent("norespond_dialog_wait", "wait");
        TraceHelper.logMessage("norespond_dialog_wait");

        StatUtil.report(false, "nopw");
    }

    private void reportAnrClose() {
        StatisticsManager.getInstance().reportEvent("norespond_dialog_close", "close");
        TraceHelper.logMessage("norespond_dialog_close");

        StatUtil.report(false, "nopc");
    }

    /**
     * Reports the seconds elapsed since onCreate; for example, 2350 ms gives 2.35, sent as the
     * string "2.35". Nothing is reported when no AppInfo was cached.
     */
    private void reportLaunchTime() {
        if (appInfo != null) {
            try {
                long timeCost = System.currentTimeMillis() - startTime;
                float seconds = timeCost / 1000.0F;
                JSONObject extras = new JSONObject();
                extras.put("package_name", appInfo.packageName);
                extras.put("installstyle", FlagUtil.hasFlag(appInfo.getFlags(), 256) ? "ghost" : "clone");
                extras.put("ls_time", "" + seconds);
                StatisticsManager.getInstance().reportEvent("app_start_time", extras);
                TraceHelper.logMessage("app_start_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ringView.startAnim();
        // The timer counts from when the screen becomes visible, not from when the launch was
        // requested.
        handler.postDelayed(anrRunnable, timeoutMillis);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ringView.stopAnim();
        handler.removeCallbacks(anrRunnable);

        // Once another activity, such as the started app, covers this screen, the screen finishes,
        // so pressing back never returns to the spinner.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (anrDialog != null && anrDialog.isShowing()) {
            anrDialog.dismiss();
            anrDialog = null;
        }
        super.onDestroy();
        reportLaunchTime();
        startTime = 0;
    }
}
