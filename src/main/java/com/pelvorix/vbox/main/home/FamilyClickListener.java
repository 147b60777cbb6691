package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Back-button handler for FamilyActivity. It keeps the activity only to finish it on click.
 */
final class FamilyClickListener implements android.view.View.OnClickListener {
    private final FamilyActivity activity;

    private FamilyClickListener(FamilyActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(FamilyActivity activity) {
        return new FamilyClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
