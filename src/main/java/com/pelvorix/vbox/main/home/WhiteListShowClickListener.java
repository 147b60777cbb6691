package com.pelvorix.vbox.main.home;

import android.view.View;

/**
 * Forwards every click, along with the view that was clicked, to the activity's static
 * handleClick.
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
        WhiteListShowActivity.handleClick(activity, view);
    }
}
