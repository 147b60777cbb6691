package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Holds the activity and forwards each click, together with the clicked view, to its static
 * handleClick.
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
        SettingNotificationActivity.handleClick(activity, view);
    }
}
