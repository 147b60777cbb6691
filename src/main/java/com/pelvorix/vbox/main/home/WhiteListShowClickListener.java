package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Back-button handler for WhiteListShowActivity. It keeps the activity only to finish it on click.
 */
final class WhiteListShowClickListener implements android.view.View.OnClickListener {
    private final WhiteListShowActivity activity;

    private WhiteListShowClickListener(WhiteListShowActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WhiteListShowActivity activity) {
        return new WhiteListShowClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
