/*
 * Settings screen that builds a row for each option and routes row clicks to other screens, a
 * store page, feedback or the update check. Each row gets its icon, title and click handler
 * through setupItem. The update row also shows the stored new version, if any. onResume refreshes
 * the install-mode label each time the screen is shown. Most row clicks first log their event to
 * three reporting paths.
 */
package com.pelvorix.vbox.main.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.update.UpdateCallback;
import com.pelvorix.vbox.main.update.UpdateManager;
import com.pelvorix.vbox.main.util.AppCloneUtils;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.util.FlagUtil;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.widgets.DimensionUtils;
import com.bellevo.ui.statistics.StatisticsManager;

public class SettingActivity extends EsActivity implements View.OnClickListener {

    private TextView taskManagerDesc;
    private TextView installEndText;
    private TextView updateEndText;
    private TextView updateContent;
    /**
     * Set by updateVersionView during onCreate and read by onUpdateClick, so it reflects
     * preferences as they stood when the screen was created.
     */
    private boolean hasNewVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.title_back).setOnClickListener(SettingClickListener.create(this));

        ((TextView) findViewById(R.id.title_content)).setText(R.string.setting);

        View taskManager = findViewById(R.id.setting_task_manager);
        setupItem(taskManager, R.drawable.icon_manager_46, R.string.task_manager);
        taskManagerDesc = taskManager.findViewById(R.id.item_setting_desc);
        taskManagerDesc.setText(getString(R.string.task_manager_desc));

        View install = findViewById(R.id.setting_install);
        setupItem(install, R.drawable.icon_install, R.string.install_method);
        installEndText = install.findViewById(R.id.item_setting_end_text);

        setupItem(findViewById(R.id.setting_rate), R.drawable.icon_rate, R.string.rate);
        setupItem(findViewById(R.id.setting_feedback), R.drawable.icon_feedback, R.string.feedback);
        setupItem(findViewById(R.id.setting_privacy), R.drawable.icon_privacy, R.string.privacy_statement);
        setupItem(findViewById(R.id.setting_about), R.drawable.icon_about, R.string.about_us);

        View update = findViewById(R.id.setting_update);
        // updateContent must be assigned before setupItem runs for this row, because setupItem
        // calls updateVersionView, which uses updateContent when a new version is stored.
        updateContent = update.findViewById(R.id.item_setting_content);
        setupItem(update, R.drawable.icon_update46, R.string.check_update);

        setupItem(findViewById(R.id.setting_notification), R.drawable.icon_notification, R.string.setting_notification);
    }

    /**
     * Sets the row's icon and title and makes this activity its click handler. Only the update row
     * also gets its end text and version display set up here.
     */
    private void setupItem(View view, @DrawableRes int iconResId, int textResId) {
        ImageView imageView = view.findViewById(R.id.item_setting_icon);
        imageView.setImageResource(iconResId);
        TextView textView = view.findViewById(R.id.item_setting_content);
        textView.setText(textResId);
        view.setOnClickListener(this);

        if (view.getId() == R.id.setting_update) {
            updateEndText = view.findViewById(R.id.item_setting_end_text);

            updateVersionView();
        }
    }

    private void updateVersionView() {
        // Shows the stored version name and a "new" marker beside the title. A stored flag with an
        // empty version name changes nothing.
        hasNewVersion = ConfigManager.getInstance().getBoolean("has_new_version", false);
        if (hasNewVersion) {
            String versionName = ConfigManager.getInstance().getString("cms_apk_version");
            if (!TextUtils.isEmpty(versionName)) {
                updateEndText.setVisibility(View.VISIBLE);
                updateEndText.setText(versionName);
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_new, null);
                updateContent.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                updateContent.setCompoundDrawablePadding(DimensionUtils.dp(10));
            }
        } else {
            // INVISIBLE rather than GONE keeps the row's layout width unchanged.
            updateEndText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When no mode has been saved, the default 32 makes the row show the clone install label.
        int mode = ConfigManager.getInstance().getInt("installMode",
                32);
        // Checks whether the 32 flag bit is set in the stored mode; any mode without that bit
        // shows the ghost install label.
        if (FlagUtil.hasFlag(mode, 32)) {
            installEndText.setText(R.string.clone_install);
        } else {
            installEndText.setText(R.string.ghost_install);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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

                final String packageName = getContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the store details page for this app's own package.
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignore) {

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
                startActivity(new Intent(getActivity(),
                        PrivacyActivity.class));
                break;
            case R.id.setting_about:
                StatisticsManager.getInstance().reportEvent("settings_about_click");
                TraceHelper.logMessage("settings_about_click");
                StatUtil.report(false, "seab");

                startActivity(new Intent(getActivity(),
                        AboutActivity.class));
                break;
            case R.id.setting_update:
                onUpdateClick();
                break;
            case R.id.setting_notification:
                startActivity(new Intent(this, SettingNotificationActivity.class));
                break;
        }

    }

    /**
     * With a stored new version, the update dialog opens at once. Otherwise a check runs, and its
     * callback either opens the dialog or shows a toast saying the current version is the latest.
     */
    private void onUpdateClick() {
        if (hasNewVersion) {
            UpdateManager.getInstance().showUpdateDialog(this);
        } else {
            UpdateManager.getInstance().checkUpdate(new UpdateCallback() {
                @Override
                public void onConfirm() {
                    UpdateManager.getInstance().showUpdateDialog(SettingActivity.this);
                }

                @Override
                public void onCancel() {
                    CustomToast.showToastResId(SettingActivity.this, R.string.current_version_latest, Toast.LENGTH_LONG);
                }
            });
        }
    }
}
