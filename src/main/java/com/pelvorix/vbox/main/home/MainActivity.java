/*
 * Hosts the home screen: a tab pager of fragments plus a side drawer of settings rows, each row
 * sending its click through onClick to a settings screen, a store page, feedback or an update
 * check. onCreate builds the views and records launch counts and times in ConfigManager. It also
 * may prompt for an update and registers the unlock-screen receiver that onDestroy unregisters.
 * onResume refreshes the labels from ConfigManager and may open the rate dialog or, two seconds
 * later, the speed-up dialog. App lists returned through onActivityResult are passed to every
 * registered install listener, and the back key closes the drawer before the exit rules apply.
 */
package com.pelvorix.vbox.main.home;

import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.adapters.HomeFragmentPagerAdapter;
import com.pelvorix.vbox.main.home.unlockscreen.LockScreenManager;
import com.pelvorix.vbox.main.home.unlockscreen.activity.SettingPasswordActivity;
import com.pelvorix.vbox.main.home.unlockscreen.activity.SettingUnlockScreenActivity;
import com.pelvorix.vbox.main.rate.RateDialogFragment;
import com.pelvorix.vbox.main.update.UpdateCallback;
import com.pelvorix.vbox.main.update.UpdateManager;
import com.pelvorix.vbox.main.util.AliveUtil;
import com.pelvorix.vbox.main.util.AppCloneUtils;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.FlagUtil;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.widgets.DimensionUtils;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.StatisticsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jonathanfinerty.once.Once;

public class MainActivity extends EsActivity
        implements View.OnClickListener {
    /**
     * Set to true the first time the window gains focus and never reset to false in this class;
     * static, so it outlives the instance.
     */
    static boolean windowFocused = false;
    /**
     * Static, so the two-second double-press window for exiting is shared by every instance of
     * this activity and survives recreation.
     */
    private static long lastBackPressTime = 0; // 最后一次按返回键时间
    private DrawerLayout drawerLayout;
    private ImageView menuSettingButton;// 设置图标
    private ImageView newVersionRedPoint;// 版本号红点
    private TextView occupyPercentView;
    private ImageView addSpeedButton;
    private SpeedUpDialog.SpeedUpCallback occupyListener;

    /**
     * Listeners that receive the app lists returned in onActivityResult; addInstallListener keeps
     * each listener in the list at most once.
     */
    private List<AppInstallCallback> installListeners = new ArrayList<>();
    private boolean hasNewVersion;
    private Dialog progressDialog;

    /**
     * Handles only message 258, which dismisses progressDialog if one exists; onDestroy removes
     * any pending 258 so it cannot run after the activity is gone.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 258:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
        }
    };
    private UnlockScreenBroadcastReceiver unlockScreenReceiver;
    private TextView installModeText;
    private RelativeLayout oneKeySpeedUpLayout;
    private TextView updateContentText;

    /**
     * The bundle, when not null, is copied into the intent as extras, which is how a caller can
     * pass "showspeed" for handleSpeedIntent to read.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    private TextView updateEndText;
    private TextView taskManagerDescText;

    /**
     * Must run after setContentView, because every row is looked up by id in the inflated layout;
     * each row gets its icon and title and uses this activity as its click listener.
     */
    public void setupSettingItems() {

        View taskManagerView = findViewById(R.id.setting_task_manager);
        bindSettingItem(taskManagerView, R.drawable.icon_manager_46,
                R.string.task_manager);
        taskManagerDescText = (TextView) taskManagerView.findViewById(R.id.item_setting_desc);
        taskManagerDescText.setText(getString(R.string.task_manager_desc));

        View installView = findViewById(R.id.setting_install);
        bindSettingItem(installView, R.drawable.icon_install,
                R.string.install_method);
        installModeText = (TextView) installView.findViewById(R.id.item_setting_end_text);

        View rateView = findViewById(R.id.setting_rate);
        bindSettingItem(rateView, R.drawable.icon_rate,
                R.string.rate);
        View feedbackView = findViewById(R.id.setting_feedback);
        bindSettingItem(feedbackView, R.drawable.icon_feedback,
                R.string.feedback);

        View privacyView = findViewById(R.id.setting_privacy);
        bindSettingItem(privacyView, R.drawable.icon_privacy,
                R.string.privacy_statement);
        View aboutView = findViewById(R.id.setting_about);
        bindSettingItem(aboutView, R.drawable.icon_about,
                R.string.about_us);
        View updateView = findViewById(R.id.setting_update);
        // updateContentText has to be assigned before bindSettingItem is called for this row,
        // because bindSettingItem calls refreshUpdateState, which may set a drawable on it.
        updateContentText = (TextView) updateView.findViewById(R.id.item_setting_content);
        bindSettingItem(updateView, R.drawable.icon_update46,
                R.string.check_update);
        // 设置通知
        bindSettingItem(findViewById(R.id.setting_notification),
                R.drawable.icon_notification,
                R.string.setting_notification);
        // 设置密码
        bindSettingItem(findViewById(R.id.setting_password), R.drawable.icon_password46,
                R.string.setting_password_text);
        // 设置锁屏
        bindSettingItem(findViewById(R.id.setting_unlock_screen), R.drawable.icon_lock46,
                R.string.setting_unlock_screen_text);
        // 设置家族应用
        bindSettingItem(findViewById(R.id.setting_es_family), R.drawable.icon_es_family46,
                R.string.setting_es_family_text);
    }

    /**
     * Each row is expected to contain item_setting_icon and item_setting_content views; a row
     * without them would fail with a null pointer here.
     */
    private void bindSettingItem(View settingItem,
                                 @DrawableRes int icon,
                                 int titleId) {
        ImageView itemIcon = (ImageView) settingItem
                .findViewById(R.id.item_setting_icon);
        itemIcon.setImageResource(icon);
        TextView titleText = (TextView) settingItem
                .findViewById(R.id.item_setting_content);
        titleText.setText(titleId);
        settingItem.setOnClickListener(this);

        // Only the update row keeps a reference to its end-text view, so refreshUpdateState can be
        // called only once this branch has run.
        if (settingItem.getId() == R.id.setting_update) {
            updateEndText = (TextView) settingItem.findViewById(R.id.item_setting_end_text);
            refreshUpdateState();
        }
    }

    /**
     * Reads the cached "has_new_version" flag into hasNewVersion, which checkForUpdate later uses
     * to choose between showing the dialog right away and asking the server first.
     */
    private void refreshUpdateState() {
        hasNewVersion = ConfigManager.getInstance().getBoolean("has_new_version", false);
        if (hasNewVersion) {
            String version = ConfigManager.getInstance().getString("cms_apk_version");
            // With the flag set but an empty version string, nothing changes and the end text
            // keeps whatever visibility it had.
            if (!TextUtils.isEmpty(version)) {
                updateEndText.setVisibility(View.VISIBLE);
                updateEndText.setText(version);
                Drawable setDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_new, null);
                updateContentText.setCompoundDrawablesWithIntrinsicBounds(null, null, setDrawable, null);
                updateContentText.setCompoundDrawablePadding(DimensionUtils.dp(10));
            }
        } else {
            // INVISIBLE rather than GONE, so the row keeps its layout width whether or not a
            // version is shown.
            updateEndText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this process id as the home app's pid before any UI work is done.
        LibAppPluginOps.setHomeAppPid(android.os.Process.myPid());
        EsLog.e("setHomeAppPid", " main activity");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 内容延伸到状态栏下方
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_black_alpha_3));
        } else {
            // On versions before Lollipop the status bar is made translucent instead of tinted,
            // and the code below adjusts the content frame so views can draw under it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup contentFrameLayout = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View parentView = contentFrameLayout.getChildAt(0);
            // A first child exactly as tall as the status bar is treated as a spacer and removed;
            // this runs before setContentView, so it only sees children already in the content
            // frame.
            if (parentView != null && parentView.getLayoutParams() != null
                    && parentView.getLayoutParams().height == getStatusBarHeight()) {
                contentFrameLayout.removeView(parentView);
            }
            if (contentFrameLayout.getChildAt(0) != null) {
                ViewCompat.setFitsSystemWindows(
                        contentFrameLayout.getChildAt(0), false);
            }
        }
        // The layout is inflated only after the window flags are set; every findViewById below
        // depends on it.
        setContentView(R.layout.activity_main);
        setupSettingItems();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuSettingButton = (ImageView) findViewById(R.id.menu_setting);
        newVersionRedPoint = (ImageView) findViewById(R.id.iv_red_point);
        addSpeedButton = (ImageView) findViewById(R.id.menu_add_speed);
        oneKeySpeedUpLayout = (RelativeLayout) findViewById(R.id.one_key_speed_up_rl);
        occupyPercentView = (TextView) findViewById(R.id.app_occupy_percent);
        // Called when a speed-up or clean-up dialog finishes, so the memory percentage shown
        // refreshes without waiting for onResume.
        occupyListener = new SpeedUpDialog.SpeedUpCallback() {
            @Override
            public void onFinish() {
                occupyPercentView.setText(AppInfoHelper.getMemoryUsagePercent(MainActivity.this));
                Log.e("OccupyPercent",AppInfoHelper.getMemoryUsagePercent(MainActivity.this));
            }
        };

        menuSettingButton.setOnClickListener(view -> {
            StatisticsManager.getInstance().reportEvent("hp_settings_click");
            toggleDrawer();
            TraceHelper.logMessage("hp_settings_click");
            StatUtil.report(false, "hptc");
        });

        // The one-key speed-up area is hidden from the start; its click only reports an event.
        oneKeySpeedUpLayout.setVisibility(View.GONE);
        oneKeySpeedUpLayout.setOnClickListener(view ->
                StatisticsManager.getInstance().reportEvent("boost_click"));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.app_tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.app_viewpager);
        HomeFragmentPagerAdapter homeFragmentPagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(homeFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // With one page or none, the tab strip serves no purpose and is hidden.
        if (homeFragmentPagerAdapter.getCount() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // Counts home launches; when the stored count is 0, the first-launch time is saved first.
        // The count is then stored as 1 here, and later launches raise it by one each.
        int launchedCount = ConfigManager.getInstance().getInt("launchhomeCount");
        if (launchedCount == 0) {
            ConfigManager.getInstance().putLong("homeFirstlaunchTime", System.currentTimeMillis());
        }
        ConfigManager.getInstance().putInt("launchhomeCount", ++launchedCount);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            // Queries usage stats from time 0 up to now only to log each package's last-used time.
            // The list can be null or empty, for example when usage access has not been granted.
            List<UsageStats> queryUsageStatsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
            if (null != queryUsageStatsList) {
                for (UsageStats stats : queryUsageStatsList) {
                    EsLog.e("recent act", "time:" + stats.getLastTimeUsed() + " pkg:" + stats.getPackageName());
                }
            }
        }

        // Runs on every creation; it reads the previous launch time before overwriting it.
        checkPromptReminder();

        // Paired with unregisterReceiver in onDestroy; the receiver reacts only to
        // LockScreenManager.ACTION_UNLOCK_SCREEN.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LockScreenManager.ACTION_UNLOCK_SCREEN);
        unlockScreenReceiver = new UnlockScreenBroadcastReceiver();
        registerReceiver(unlockScreenReceiver, intentFilter);
    }

    /**
     * The menu button uses this to open or close the start-side drawer depending on its current
     * state.
     */
    final void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }

    }


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // resource is not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The first call shows the clean-up intro and sets "key_click_rocket"; later calls show
     * SpeedUpDialog with the current list of running apps. Both dialogs get occupyListener.
     */
    private void showSpeedUpDialog() {
        if (ConfigManager.getInstance().getBoolean("key_click_rocket", false)) {
            List<String> runningApps = ClientManager.getInstance().getRunningApps();
            // An empty list is passed as well, with hasRunningApp false, so the dialog can show
            // its no-apps state.
            boolean hasRunningApp = runningApps.size() > 0;
            SpeedUpDialog dialog = new SpeedUpDialog(this, hasRunningApp, runningApps, occupyListener);
            dialog.show();
        } else {
            CleanUpIntroDialog dialog = new CleanUpIntroDialog(this, occupyListener);
            dialog.show();
            ConfigManager.getInstance().putBoolean("key_click_rocket", true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Checks the new intent for "showspeed" right away; setIntent is not called, so the
        // handleSpeedIntent call in onResume still reads the older getIntent().
        super.onNewIntent(intent);
        handleSpeedIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to 32 when nothing is stored; when flag 32 is set the clone-install label is
        // shown, otherwise the ghost-install label.
        int mode = ConfigManager.getInstance().getInt("installMode", 32);
        if(FlagUtil.hasFlag(mode, 32)){
            installModeText.setText(R.string.clone_install);
        }else {
            installModeText.setText(R.string.ghost_install);
        }

        // The red dot on the menu button follows the same cached "has_new_version" flag that
        // refreshUpdateState reads.
        if (ConfigManager.getInstance().getBoolean("has_new_version")) {
            newVersionRedPoint.setVisibility(View.VISIBLE);
        } else {
            newVersionRedPoint.setVisibility(View.GONE);
        }
        StatisticsManager.getInstance().reportEvent("hp_show");
        TraceHelper.logMessage("hp_show");

        if (AliveUtil.isNewUser()) {
            StatisticsManager.getInstance().reportEvent("hp_show_new");
            TraceHelper.logMessage("hp_show_new");
        }
        StatUtil.report(false, "hps");

        // Passes false here; onBackPressed passes true when it shows the dialog itself.
        RateDialogFragment.showIfNeeded(this, false);

        occupyPercentView.setText(AppInfoHelper.getMemoryUsagePercent(this));

        // Runs on every resume, so the extra has to be cleared once it has been handled or the
        // dialog would appear again on each return.
        handleSpeedIntent(getIntent());

    }

    /**
     * When "showspeed" is true, resets it to false at once and shows the speed-up dialog two
     * seconds later.
     */
    private void handleSpeedIntent(Intent intent) {
        if (intent.getBooleanExtra("showspeed", false)) {
            // Clearing the flag on the intent object stops a later resume with the same intent
            // from scheduling a second dialog.
            intent.putExtra("showspeed", false);
            // Delayed by 2000 ms; the isDestroyed check keeps the dialog from being shown on an
            // activity that was destroyed during the wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed()) {
                        StatisticsManager.getInstance().reportEvent("noti_boost");
                        showSpeedUpDialog();
                    }
                }
            }, 2 * 1000);
        }
    }


    /**
     * Duplicates are ignored, so the same listener is never called twice for one result.
     */
    public void addInstallListener(AppInstallCallback installListener) {
        if (!installListeners.contains(installListener)) {
            installListeners.add(installListener);
        }
    }

    public List<AppInstallCallback> getInstallListeners() {
        return this.installListeners;
    }

    /**
     * The contains check is redundant with remove, which does nothing for an absent listener.
     */
    public void removeInstallListener(AppInstallCallback installListener) {
        if (installListeners.contains(installListener))
            installListeners.remove(installListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are handled; a cancel or a null intent ends here
        // with nothing reported.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (data.hasExtra("back_from") &&
                "ListAppFragment".equals(data.getStringExtra("back_from"))) {
            StatisticsManager.getInstance().reportEvent("addapp_dialog_back_home");
            TraceHelper.logMessage("addapp_dialog_back_home");
        }

        // When "installMode" is missing it defaults to 32; the log line only shows whether the
        // mode is exactly 32 or exactly 256.
        ArrayList selectedList = data.getParcelableArrayListExtra("va.extra.APP_INFO_LIST");
        int mode = data.getIntExtra("installMode", 32);
        EsLog.e("installApk-ui", " clone:" + (mode == 32) + "   ghost:"
                + (mode == 256));
        if (selectedList != null) {
            // Each registered listener receives the same list and mode; a null list means no
            // listener is called.
            for (AppInstallCallback installListener : installListeners) {
                installListener.onBatchInstall(selectedList, mode);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Closing the drawer does not consume the press, so the rate and exit rules below still
        // run.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // When the rate dialog is due it takes the press, and the double-press timer is not
        // touched.
        if (RateDialogFragment.shouldShowRateDialog(true)) {
            RateDialogFragment.showIfNeeded(this, true);
        } else {
            // Example: a press at time t shows the toast and stores t. A press at t+1500 ms falls
            // into the else branch, while one at t+2500 ms shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                CustomToast.showToastResId(getApplicationContext(), R.string.double_click_exit, Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // On the first confirmed exit, if no app has been launched yet, feedback is shown
                // instead of finishing and the "first_time_back_back" mark is set; after that, a
                // double press finishes.
                if (!Once.beenDone("first_time_back_back")
                        && !Once.beenDone("have_launched_app")) {
                    Once.markDone("first_time_back_back");
                    AppCloneUtils.showFeedback(this);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears input-method references that point at this activity so the IMM does not keep its
        // views alive.
        releaseInputMethodViews(this);
        // Drops any pending dismiss message so progressDialog is not touched after destruction.
        messageHandler.removeMessages(258);
        // Must match the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(unlockScreenReceiver);
    }

    /***
     * 注销所有InputMethodService持有的Activity的Window信息，防止内存泄漏。
     * @param destContext
     */
    public static void releaseInputMethodViews(Context destContext) {
        // Uses reflection on InputMethodManager's private fields; a null context or a null service
        // returns without doing anything.
        if (destContext == null) return;
        InputMethodManager imManager = (InputMethodManager) destContext.getSystemService(INPUT_METHOD_SERVICE);
        if (imManager == null) return;
        // The fields are tried in this order, and the loop stops at the first one whose view
        // belongs to another context.
        final String[] viewNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String viewName : viewNames) {
            try {
                Field mServerViewField = imManager.getClass().getDeclaredField(viewName);
                if (!mServerViewField.isAccessible()) {
                    mServerViewField.setAccessible(true);
                }
                Object mServerView = mServerViewField.get(imManager);
                if (mServerView != null && mServerView instanceof View) {
                    // A field is set to null only when its view's context is this exact context; a
                    // view from another context ends the loop through the break below.
                    if (((View) mServerView).getContext() == destContext) {
                        mServerViewField.set(imManager, null);
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                // Any reflection failure, such as a field that does not exist on this platform
                // version, is printed and the loop moves on to the next name.
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The drawer is closed for every click, including clicks that only trigger an update
        // check.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (id) {
            case R.id.setting_task_manager:
                startActivity(new Intent(this, TaskManagerActivity.class));
                break;

            case R.id.setting_install:
                StatisticsManager.getInstance().reportEvent("settings_installstyle_click");
                TraceHelper.logMessage("settings_installstyle_click");

                StatUtil.report(false, "seinc");

                startActivity(new Intent(getActivity(),
                        InstallModeSettingActivity.class));
                break;

            case R.id.setting_rate:
                StatisticsManager.getInstance().reportEvent("settings_rate_click");
                TraceHelper.logMessage("settings_rate_click");
                StatUtil.report(false, "sera");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google" +
                        ".com/store/apps/details?id=" + getAppContext().getPackageName()));
                // With no app able to open the store link, the exception is caught and nothing
                // happens.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                }
                break;
            case R.id.setting_feedback:
                StatisticsManager.getInstance().reportEvent("settings_feedback_click");
                TraceHelper.logMessage("settings_feedback_click");
                StatUtil.report(false, "sefe");
                AppCloneUtils.showFeedback(getActivity());
                break;

            case R.id.setting_privacy:
                StatisticsManager.getInstance().reportEvent("settings_privacy_click");
                TraceHelper.logMessage("settings_privacy_click");
                StatUtil.report(false, "sepr");

                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;

            case R.id.setting_about:
                StatisticsManager.getInstance().reportEvent("settings_about_click");
                TraceHelper.logMessage("settings_about_click");
                StatUtil.report(false, "seab");
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.setting_update:
                checkForUpdate();
                break;
            case R.id.setting_notification:
                startActivity(new Intent(this, SettingNotificationActivity.class));
                break;
            case R.id.setting_password:
                startActivity(new Intent(this, SettingPasswordActivity.class));
                break;
            case R.id.setting_unlock_screen:
                startActivity(new Intent(this, SettingUnlockScreenActivity.class));
                break;
            case R.id.setting_es_family:
                startActivity(new Intent(this, FamilyActivity.class));
                break;
        }
    }

    /**
     * With a new version already cached, the dialog is shown directly. Otherwise the server is
     * asked, and onCancel shows the "current version is latest" toast.
     */
    private void checkForUpdate() {

        if (hasNewVersion) {
            UpdateManager.getInstance().showUpdateDialog(this);
        } else {
            UpdateManager.getInstance().checkUpdate(new UpdateCallback() {
                @Override
                public void onConfirm() {
                    UpdateManager.getInstance().showUpdateDialog(MainActivity.this);
                }

                @Override
                public void onCancel() {
                    CustomToast.showToastResId(MainActivity.this, R.string.current_version_latest, Toast.LENGTH_LONG);

                }
            });

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus is recorded; losing focus leaves the flag true.
        if (hasFocus) {
            windowFocused = true;
        }
    }

    private void checkPromptReminder() {
        // Two days is 172,800,000 ms, which fits in an int before the widening to long.
        final long TWO_DAYS_MILLIS = 2 * 24 * 60 * 60 * 1000;
        long lastNotifyLater = ConfigManager.getInstance().getLong("last_notify_later");
        long lastLaunchTime = ConfigManager.getInstance().getLong("last_launch_time");
        long now = System.currentTimeMillis();
        ConfigManager.getInstance().putLong("last_launch_time", now);
        boolean showNotifyDialog = false;
        // Example: with "last_notify_later" three days ago, the prompt shows. If it is set but
        // only one day old, the else branch below still checks the last launch time.
        if (lastNotifyLater != -1 && now > lastNotifyLater && now - lastNotifyLater >= TWO_DAYS_MILLIS) {
            showNotifyDialog = true;
        } else if (lastLaunchTime != -1 && now > lastLaunchTime) {
            // Example: with a previous launch 50 hours ago, 50 ≥ 48 and the prompt shows; with one
            // 10 hours ago, it does not.
            showNotifyDialog = now - lastLaunchTime >= TWO_DAYS_MILLIS;
        }
        if (showNotifyDialog) {
            showPromptDialog();
        }
    }

    /**
     * Unlike checkForUpdate, this stays silent when there is no update: onCancel does nothing.
     */
    private void showPromptDialog() {
        UpdateManager.getInstance().checkUpdate(new UpdateCallback() {
            @Override
            public void onConfirm() {
                UpdateManager.getInstance().showUpdateDialog(MainActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Inner, non-static class so it can pass the enclosing activity to applyUnlockScreen.
     */
    public class UnlockScreenBroadcastReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            // Reads the current enabled state on each broadcast and applies it to this activity,
            // whatever the broadcast carries.
            boolean unlock = LockScreenManager.getInstance().isUnlockScreenEnabled();
            LockScreenManager.getInstance().applyUnlockScreen(MainActivity.this, unlock);
        }
    }
}
