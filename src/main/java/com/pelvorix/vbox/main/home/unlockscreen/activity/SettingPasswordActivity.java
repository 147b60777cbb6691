/*
 * Settings screen with one image switch that turns the unlock pattern on and off. Turning it on
 * opens GestureEditActivity for a result, and the switch is redrawn when that returns. Turning it
 * off clears the saved pattern and flag in ConfigManager at once. refreshSwitch reads state from
 * LockScreenManager, reapplies the unlock-screen setting and picks the on or off drawable; it runs
 * on create and after each change.
 */
package com.pelvorix.vbox.main.home.unlockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.unlockscreen.LockScreenManager;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.bellevo.ui.statistics.StatisticsManager;

public class SettingPasswordActivity extends EsActivity implements View.OnClickListener {

    /**
     * Request code for GestureEditActivity; onActivityResult acts only on this value.
     */
    private static final int REQUEST_CODE_SET_PASSWORD = 1;

    private ImageView switchView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        findViewById(R.id.title_back).setOnClickListener(SettingPasswordFinishListener.create(this));
        ((TextView) findViewById(R.id.title_content)).setText(R.string.setting_password);

        switchView = (ImageView) findViewById(R.id.setting_password_switch);
        switchView.setOnClickListener(this);

        refreshSwitch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_password_switch: {
                // The branch follows the enabled state from LockScreenManager, not the image
                // currently shown.
                if (!LockScreenManager.getInstance().isPasswordEnabled()) {
                    Intent intent = new Intent(SettingPasswordActivity.this, GestureEditActivity.class);
                    // The result code is not checked on return. The switch is redrawn from stored
                    // state whether or not a pattern was saved.
                    startActivityForResult(intent, REQUEST_CODE_SET_PASSWORD);
                    StatisticsManager.getInstance().reportEvent("lock_password_open");
                } else {
                    StatisticsManager.getInstance().reportEvent("lock_password_close");
                    // Empties the pattern and lowers the flag, the same two keys
                    // GestureEditActivity writes on a confirmed pattern. The switch is redrawn
                    // right away because no other screen is opened.
                    ConfigManager.getInstance().putString("key_whatsapp_password_values_open", "");
                    ConfigManager.getInstance().putBoolean("key_whatsapp_password_setting_open", false);
                    refreshSwitch();
                }
                break;
            }
            default:
                break;
        }
    }

    private void refreshSwitch() {
        boolean isLockScreenSettingOpen = LockScreenManager.getInstance().isUnlockScreenEnabled();
        // Every refresh reapplies the current unlock-screen setting, using the value read just
        // before.
        LockScreenManager.getInstance().applyUnlockScreen(this, isLockScreenSettingOpen);

        if (LockScreenManager.getInstance().isPasswordEnabled()) {
            switchView.setImageResource(R.drawable.auto_bidding_on);
        } else {
            switchView.setImageResource(R.drawable.auto_bidding_off);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SET_PASSWORD: {
                refreshSwitch();
                break;
            }
            default:
                break;
        }
    }
}
