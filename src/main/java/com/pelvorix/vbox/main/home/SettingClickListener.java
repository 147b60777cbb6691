/*
 * Back-button listener for SettingActivity that finishes the activity on click.
 */
package com.pelvorix.vbox.main.home;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    private final SettingActivity activity;

    private SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingActivity activity) {
        return new SettingClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
