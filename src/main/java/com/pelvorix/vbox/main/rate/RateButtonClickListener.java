/*
 * Click handler for the dialog's main button; it passes the press to the fragment's onRateClicked,
 * which dismisses the dialog and acts on the current rating.
 */
package com.pelvorix.vbox.main.rate;

import android.view.View;

final class RateButtonClickListener implements View.OnClickListener {
    private final RateDialogFragment dialog;

    public static View.OnClickListener create(RateDialogFragment dialog) {
        return new RateButtonClickListener(dialog);
    }

    private RateButtonClickListener(RateDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onRateClicked();
    }
}
