/*
 * Asks whether to update now or later. Later closes the dialog and stores the current time under
 * last_notify_later. Update closes it and hands the stored Context to UpdateManager.startUpdate.
 */
package com.pelvorix.vbox.main.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.ConfigManager;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so that startUpdate receives the Context the dialog was built with.
     */
    private Context context;
    private Button laterButton;
    private Button updateButton;

    public UpdateDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        // Touches outside do not close it, but back does, and back records no timestamp.
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initViews();
    }

    private void initViews() {
        laterButton = (Button) findViewById(R.id.btn_later);
        updateButton = (Button) findViewById(R.id.btn_update);
        laterButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_later:
                dismiss();
                // Stored after dismiss, in milliseconds since the epoch.
                ConfigManager.getInstance().putLong("last_notify_later", System.currentTimeMillis());
                break;
            case R.id.btn_update:
                dismiss();
                UpdateManager.getInstance().startUpdate(context);
                break;
        }
    }
}
