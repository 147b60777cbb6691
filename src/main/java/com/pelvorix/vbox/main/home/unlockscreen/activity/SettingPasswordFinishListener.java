/*
 * Click listener for the title back button of SettingPasswordActivity; a click just finishes that
 * activity. Because the constructor is private, instances come only from create.
 */
package com.pelvorix.vbox.main.home.unlockscreen.activity;

import android.view.View;

final class SettingPasswordFinishListener implements View.OnClickListener {
    private final SettingPasswordActivity activity;

    private SettingPasswordFinishListener(SettingPasswordActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingPasswordActivity activity) {
        return new SettingPasswordFinishListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
