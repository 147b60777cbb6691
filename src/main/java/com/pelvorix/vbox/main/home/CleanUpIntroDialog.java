/*
 * Introductory dialog that leads into the speed-up dialog. Both its button and the back key call
 * startCleanUp, which dismisses this dialog, asks ClientManager for the running apps and shows a
 * SpeedUpDialog with that list, the caller's callback and a flag for whether the list is empty.
 * Touches outside are ignored, so only those two paths close it.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.R;

import java.util.List;

public class CleanUpIntroDialog extends Dialog {

    private Button cleanUpButton;
    private Activity activity;
    private SpeedUpDialog.SpeedUpCallback callback;

    public CleanUpIntroDialog(Activity activity, SpeedUpDialog.SpeedUpCallback callback) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        this.callback = callback;
        // Without this, a touch outside would close the dialog without opening the speed-up
        // dialog.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_introduce_clean_up);
        bindViews();
    }

    private void bindViews() {
        cleanUpButton = (Button) findViewById(R.id.btn_start_clean_up);
        cleanUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCleanUp();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back still opens the speed-up dialog after the default back handling, so it cannot skip
        // the clean-up step.
        startCleanUp();
    }

    private void startCleanUp() {
        dismiss();
        List<String> runningApps = ClientManager.getInstance().getRunningApps();
        // An empty list gives false; the list itself is passed on unchanged.
        boolean hasRunningApp = runningApps.size() > 0;
        SpeedUpDialog dialog = new SpeedUpDialog(activity, hasRunningApp, runningApps, callback);
        dialog.show();
    }
}
