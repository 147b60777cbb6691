/*
 * Splash screen that waits for the engine and can show a progress bar before handing off to the
 * main screen. onCreate starts a background task that blocks on engine start-up. When that task
 * ends, it posts a message to a UI-thread handler, delayed so the splash stays up at least 800 ms.
 * The handler calls finishProgress, which either launches at once or fast-forwards the bar to
 * 10000 and then launches. The shared flags destroyed and animationFinished, and the two animator
 * fields, keep a late animation or message from launching after the screen is gone. Along the way
 * the screen reports timing, memory, settings and installed-package events.
 */
package com.pelvorix.vbox.main.splash;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.notification.AppNotificationManager;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.unlockscreen.LockScreenManager;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.AliveUtil;
import com.pelvorix.vbox.main.util.StatUtil;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.StatisticsManager;
import com.bellevo.ui.thread.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends EsActivity {


    private long startTime = -1;

    private long taskEndTime = -1;

    private boolean animationFinished = false;

    /**
     * Static, so the 800 ms double-press window is kept across instances of this screen.
     */
    private static long lastBackPressTime;

    private ProgressBar progressBar;

    private TextView progressText;

    private ValueAnimator finishAnimator;

    private ValueAnimator progressAnimator;

    /**
     * Set in onDestroy before the animators are cancelled, so launchMainActivity ignores any late
     * animation end.
     */
    private boolean destroyed;

    /**
     * Built on the thread that creates the activity, the main thread, so handleMessage and the
     * launch it triggers run on the UI thread. Message 273 is the only one acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 273:
                    finishProgress(new Runnable() {
                        @Override
                        public void run() {
                            launchMainActivity();
                        }
                    });

                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If this probe throws, the one-time-event library is initialised with the application
        // before any further use below.
        try {
            Once.beenDone("");
        } catch (Exception e) {
            Once.initialise(this.getApplication());
        }
        if (!Once.beenDone(Once.THIS_APP_INSTALL, "First launch new Version")) {
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.pb_progress);
        progressText = findViewById(R.id.tv_progress);
        // The task runs off the UI thread. startTime is set right after, and the delay in
        // sendDelayedFinish is measured from it.
        new BootWaitTask().execute();
        startTime = System.currentTimeMillis();
        StatisticsManager.getInstance().reportEvent("boot_screen_show", "show");
        TraceHelper.logMessage("boot_screen_show");
        if (AliveUtil.isNewUser()) {
            StatisticsManager.getInstance().reportEvent("boot_screen_show_new");
            TraceHelper.logMessage("boot_screen_show_new");
        }
        StatUtil.report(true, "bst");
        StatisticsManager.getInstance().reportActive("act1", "main_home_page");
        TraceHelper.logMessage("act1-main_home_page");
        reportDeviceMemory();
        reportCompetitorPackages();
        int versionCode = ConfigManager.getInstance().getInt("version_code");
        // versionCode keeps the value read before this write, so the check below still sees the
        // old stored version.
        if (141 != versionCode) {
            ConfigManager.getInstance().putInt("version_code", 141);
        }
        // The guide is skipped only when it was shown before and the stored version was already
        // 141. A first run, or the first run after a version change, shows the bar and sets the
        // flag.
        if (ConfigManager.getInstance().getBoolean("has_show_progress_guide")
                && 141 == versionCode) {

        } else {
            progressText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            ConfigManager.getInstance().putBoolean("has_show_progress_guide", true);
            startProgressAnimation();
        }

        String notificationOpened = AppNotificationManager.getInstance().isNotificationEnabled() ? "opened" : "not_opened";
        StatisticsManager.getInstance().reportEvent("noti_opened", notificationOpened);

        String lockScreenEnable = LockScreenManager.getInstance().isUnlockScreenEnabled() ? "opened" : "closed";
        StatisticsManager.getInstance().reportEvent("lock_screen", lockScreenEnable);
        String lockPassword = LockScreenManager.getInstance().isPasswordEnabled() ? "opened" : "closed";
        StatisticsManager.getInstance().reportEvent("lock_password", lockPassword);
    }

    /**
     * Runs on the task's worker thread because waitForEngine blocks until the engine is ready. The
     * one-time tag is marked only on the first call.
     */
    @WorkerThread
    private void waitForEngineInit() {
        if (!Once.beenDone("collect_flurry")) {
            Once.markDone("collect_flurry");
        }
        LibAppPluginOps.waitForEngine();

    }

    @UiThread
    private void launchMainActivity() {
        // Guards against a second launch: the handler, the finish animation and onDestroy's cancel
        // can all reach here, and after finish() isFinishing is true.
        if (destroyed || isFinishing()) {
            return;
        }
        reportBootEnd();
        // The original intent extras are passed on to the main screen.
        MainActivity.start(this, getIntent().getExtras());
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // A first press, or one more than 800 ms after the last, only shows a toast and restarts
        // the window. A second press within 800 ms, for example 500 ms later, reports and quits.
        if (System.currentTimeMillis() - lastBackPressTime > 800) {
            CustomToast.showToastResId(this, R.string.double_click_exit, Toast.LENGTH_LONG);
            lastBackPressTime = System.currentTimeMillis();
            reportBootBack();
        } else {
            reportBootQuit();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending delayed launch messages are dropped and running animators stopped so nothing
        // fires on a dead activity.
        super.onDestroy();
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (finishAnimator != null) {
            finishAnimator.cancel();
        }
    }

    private class BootWaitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The time stamp is taken when the background work starts, before the blocking wait.
            taskEndTime = System.currentTimeMillis();
            waitForEngineInit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            sendDelayedFinish(aVoid);
        }

        protected void sendDelayedFinish(Void aVoid) {
            long waitTime = System.currentTimeMillis() - startTime;
            // The delay pads the splash to 800ms from onCreate. For example, 300ms elapsed
            // gives a 500ms delay. Past 800ms, or with the clock moved back, it is zero.
            handler.sendEmptyMessageDelayed(273, Math.max(0, 800 - waitTime));
        }

    }

    private void startProgressAnimation() {
        // Progress moves from 0 to 7000 at a fraction of 0.2 and to 9200 at the end. With the
        // decelerating curve applied over 12000 ms, 7000 is reached after about 1.3 s and the rest
        // creeps slowly.
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(
                "progress",
                Keyframe.ofInt(0, 0),
                Keyframe.ofInt(0.2f, 7000),
                Keyframe.ofInt(1, 9200)
        );
        progressAnimator = ValueAnimator.ofPropertyValuesHolder(holder);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                updateProgressLabel(progress);
                progressBar.setProgress(progress);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Lets finishProgress skip the fast-forward and launch directly when the 12 s run
                // has already completed.
                animationFinished = true;
            }
        });
        progressAnimator.setDuration(12000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    private void finishProgress(final Runnable action) {
        // A completed bar goes straight to launchMainActivity without running the given action.
        if (animationFinished) {
            launchMainActivity();
            return;
        }
        // The animator is null when the guide was not shown, so there is no bar to finish and the
        // action runs at once.
        if (progressAnimator == null) {
            if (action != null) {
                action.run();
            } else {
                launchMainActivity();
            }
            return;
        }
        int progress = progressBar.getProgress();
        // Listeners are removed before cancel, because cancel calls onAnimationEnd, which would
        // set animationFinished.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        progressAnimator.removeAllUpdateListeners();
        progressAnimator = null;
        // Runs from the current bar value to 10000 in 100 ms, for example 7500 to 10000, then runs
        // the action from its end listener.
        finishAnimator = ValueAnimator.ofInt(progress, 10000);
        finishAnimator.setDuration(100);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                progressBar.setProgress(progress);
            }
        });
        finishAnimator.setInterpolator(new DecelerateInterpolator());
        finishAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (action != null) {
                    action.run();
                } else {
                    launchMainActivity();
                }
            }
        });
        finishAnimator.start();
    }

    private void updateProgressLabel(int progress) {
        String org = progressText.getText().toString();
        // Below 7000 shows the init label, 7000 to 8999 the create-box label, and above 9000 the
        // waiting label; exactly 9000 leaves the text as it is. The text is set only when it
        // differs from what is shown.
        if (progress < 7000) {
            if (!TextUtils.equals(org, getString(R.string.progress_label_init))) {
                progressText.setText(R.string.progress_label_init);
            }
        } else if (progress >= 7000 && progress < 9000) {
            if (!TextUtils.equals(org, getString(R.string.progress_label_create_box))) {
                progressText.setText(R.string.progress_label_create_box);
            }
        } else if (progress > 9000) {
            if (!TextUtils.equals(org, getString(R.string.progress_label_Waiting))) {
                progressText.setText(R.string.progress_label_Waiting);
            }
        }
    }

    private void reportBootEnd() {
        long endTime = System.currentTimeMillis();
        // Reports only when onCreate has set startTime and the clock has moved forward. ls_time is
        // the milliseconds on screen, for example 1200 for a launch 1.2 s after onCreate.
        if (startTime != -1 && endTime > startTime) {
            long lost = endTime - startTime;
            try {
                JSONObject params = new JSONObject();
                params.put("ls_time", lost);
                StatisticsManager.getInstance().reportEvent("boot_screen_show_end", params);
                TraceHelper.logMessage("boot_screen_show_end");
                if (AliveUtil.isNewUser()) {
                    StatisticsManager.getInstance().reportEvent("boot_screen_show_new_end", params);
                    TraceHelper.logMessage("boot_screen_show_new_end");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportDeviceMemory() {
        String[] info = StatUtil.getMemoryInfo(this);
        // Expects a two-element array of total and available memory; any other shape reports
        // nothing.
        if (info != null && info.length == 2) {
            try {
                JSONObject params = new JSONObject();
                params.put("all", info[0]);
                params.put("available", info[1]);
                StatisticsManager.getInstance().reportEvent("device_memory", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportBootBack() {
        long endTime = System.currentTimeMillis();
        // Same timing rule as reportBootEnd, sent for a first back press that does not quit.
        if (startTime != -1 && endTime > startTime) {
            long lost = endTime - startTime;
            try {
                JSONObject params = new JSONObject();
                params.put("ls_time", lost);
                StatisticsManager.getInstance().reportEvent("boot_screen_back", params);
                TraceHelper.logMessage("boot_screen_back");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportBootQuit() {
        long endTime = System.currentTimeMillis();
        // Same timing rule, sent when a second back press within the window closes the screen.
        if (startTime != -1 && endTime > startTime) {
            long lost = endTime - startTime;
            try {
                JSONObject params = new JSONObject();
                params.put("ls_time", lost);
                StatisticsManager.getInstance().reportEvent("boot_screen_quit", params);
                TraceHelper.logMessage("boot_screen_quit");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportCompetitorPackages() {
        // Package lookups run on a background runner, off the UI thread, and the event is reported
        // from there.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                List<String> existCompetitors = new ArrayList<>();
                List<String> competitors = getCompetitorPackages();
                if (competitors != null && competitors.size() > 0) {
                    for (String pkgName : competitors) {
                        if (isPackageInstalled(pkgName)) {
                            existCompetitors.add(pkgName);
                        }
                    }
                    try {
                        JSONObject params = new JSONObject();
                        // When matches are found, has_competitor is yes and pkg_name lists each
                        // found package followed by a semicolon, for example two matches give two
                        // names each ending in a semicolon. Otherwise only has_competitor is
                        // reported, with the value no.
                        if (existCompetitors.size() > 0) {
                            params.put("has_competitor", "yes");
                            String pkgNames = "";
                            for (String pkgName : existCompetitors) {
                                if (existCompetitors.contains(pkgName)) {
                                    pkgNames = pkgNames.concat(pkgName).concat(";");
                                }
                            }

                            if (!TextUtils.isEmpty(pkgNames)) {
                                params.put("pkg_name", pkgNames);
                            }
                        } else {
                            params.put("has_competitor", "no");
                        }
                        StatisticsManager.getInstance().reportEvent("competitor_pkg", params);
                        TraceHelper.logMessage("competitor_pkg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private List<String> getCompetitorPackages() {
        // Fixed list of package names checked by reportCompetitorPackages.
        List<String> competitors = new ArrayList<>();
        competitors.add("com.lbe.parallel.intl");
        competitors.add("com.bellevo.space.lite");
        competitors.add("com.excelliance.multiaccounts");
        competitors.add("com.lbe.parallel.intl.arm64");
        competitors.add("info.cloneapp.mochat.in.goast");
        return competitors;
    }

    private boolean isPackageInstalled(String pkgName) {
        boolean installed = false;
        // An empty or null name counts as not installed without a lookup.
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                // The package manager throws NameNotFoundException for a package that is not
                // installed; the catch below leaves the result false.
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(pkgName, 0);
                if (applicationInfo != null) {
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return installed;
    }

}
