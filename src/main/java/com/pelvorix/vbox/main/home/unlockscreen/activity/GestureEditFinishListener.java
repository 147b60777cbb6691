/*
 * Click listener that finishes the GestureEditActivity it was created for; the activity uses it
 * for its title back button.
 */
package com.pelvorix.vbox.main.home.unlockscreen.activity;

import android.view.View;

final class GestureEditFinishListener implements View.OnClickListener {
    private final GestureEditActivity activity;

    private GestureEditFinishListener(GestureEditActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(GestureEditActivity activity) {
        return new GestureEditFinishListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
