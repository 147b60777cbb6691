/*
 * Sends each click on an install-mode option to InstallModeSettingActivity.onOptionClicked with
 * the clicked view; instances are made only through create.
 */
package com.pelvorix.vbox.main.home;

import android.view.View;

final class InstallModeClickListener implements View.OnClickListener {

    private final InstallModeSettingActivity activity;

    private InstallModeClickListener(InstallModeSettingActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(InstallModeSettingActivity activity) {
        return new InstallModeClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onOptionClicked(v);
    }
}
