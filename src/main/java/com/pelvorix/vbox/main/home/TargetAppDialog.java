package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pelvorix.vbox.main.R;

/**
 * Tells the user why no copy can be added: the messaging app is not installed on the phone, or
 * the installed one is not the genuine app (its signature does not match).
 */
public class TargetAppDialog extends AlertDialog {

    public TargetAppDialog(Activity activity, boolean notInstalled) {
        super(activity);
        String label = AppInfoHelper.getWhatsAppLabel(activity);
        setMessage(activity.getString(notInstalled ? R.string.target_app_not_installed
                : R.string.target_app_not_match, label));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
