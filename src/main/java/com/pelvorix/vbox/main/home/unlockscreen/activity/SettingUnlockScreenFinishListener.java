/*
 * Click listener that finishes the SettingUnlockScreenActivity it was created for. The check box
 * writes each change at once, so leaving through this button loses nothing.
 */
package com.pelvorix.vbox.main.home.unlockscreen.activity;

import android.view.View;

final class SettingUnlockScreenFinishListener implements View.OnClickListener {
    private final SettingUnlockScreenActivity activity;

    private SettingUnlockScreenFinishListener(SettingUnlockScreenActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(SettingUnlockScreenActivity activity) {
        return new SettingUnlockScreenFinishListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
