package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Back-button handler for SettingNotificationActivity. It keeps the activity only to finish it on click.
 */
final class SettingNotificationClickListener implements android.view.View.OnClickListener {
    private final SettingNotificationActivity activity;

    private SettingNotificationClickListener(SettingNotificationActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingNotificationActivity activity) {
        return new SettingNotificationClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
