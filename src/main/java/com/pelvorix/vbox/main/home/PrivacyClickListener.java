package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Binds one PrivacyActivity and passes it, with the clicked view, to PrivacyActivity.access$1800.
 */
final class PrivacyClickListener implements View.OnClickListener {
    private final PrivacyActivity activity;

    private PrivacyClickListener(PrivacyActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(PrivacyActivity activity) {
        return new PrivacyClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        PrivacyActivity.access$1800(activity, v);
    }
}
