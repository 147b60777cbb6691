package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Forwards each click, with the view, to the activity's static handleClick.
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
        FamilyActivity.handleClick(activity, view);
    }
}
