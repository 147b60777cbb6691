/*
 * Dialog for entering a new app name, prefilled with the old one. Confirm passes non-empty text to
 * the listener and closes. Empty text shakes the field, shows a toast and keeps the dialog open.
 * Cancel just closes.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.util.CustomToast;
import com.pelvorix.vbox.main.widgets.ClearEditText;

public class RenameAppDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private String oldName;
    private ClearEditText nameEdit;
    private Button confirmButton;
    private Button cancelButton;
    private RenameListener listener;

    public RenameAppDialog(Activity activity, String oldName,RenameListener listener) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        this.listener=listener;
        this.oldName=oldName;

        // Touches outside the dialog do not close it, so the buttons decide the outcome.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename_app);
        initViews();
    }

    private void initViews() {
        nameEdit= (ClearEditText) findViewById(R.id.new_app_name);
        nameEdit.setText(oldName);
        // Puts the cursor after the old name. oldName must be non-null, since its length is read
        // here.
        nameEdit.setSelection(oldName.length());

        confirmButton= (Button) findViewById(R.id.btn_confirm_rename);
        cancelButton=(Button)findViewById(R.id.btn_cancel_rename);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm_rename:
                // Empty input returns early and leaves the dialog open; dismiss below runs only
                // after a successful rename.
                if (!TextUtils.isEmpty(nameEdit.getText())){
                    listener.onRename(nameEdit.getText().toString());
                }else{
                    nameEdit.setShakeAnimation();
                    showToast(activity.getString(R.string.username_empty_toast));

                    return;
                }
                dismiss();
                break;
            case R.id.btn_cancel_rename:
                dismiss();
                break;
        }
    }

    private void showToast(String text){
        CustomToast.showToast(activity, text, Toast.LENGTH_SHORT);
    }

    /**
     * Receives the trimmed-of-nothing raw text from the field; it is called only when that text is
     * non-empty.
     */
    public interface RenameListener{
        void onRename(String newName);
    }
}
