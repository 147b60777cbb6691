/*
 * Click listener that closes the dialog it was built with. create is the only way to get one,
 * because the constructor is private.
 */
package com.pelvorix.vbox.main.home;

import android.app.Dialog;
import android.view.View;

/**
 * Holds one dialog and dismisses it on click.
 */
final class DialogDismissListener implements View.OnClickListener {
    private final Dialog dialog;

    private DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(Dialog dialog) {
        return new DialogDismissListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
