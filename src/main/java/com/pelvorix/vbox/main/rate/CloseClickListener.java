/*
 * Click handler that closes the rating dialog, using dismissAllowingStateLoss so a dismiss after
 * the activity has saved its state does not throw.
 */
package com.pelvorix.vbox.main.rate;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private final RateDialogFragment dialog;

    public static View.OnClickListener create(RateDialogFragment dialog) {
        return new CloseClickListener(dialog);
    }

    private CloseClickListener(RateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismissAllowingStateLoss();
    }
}
