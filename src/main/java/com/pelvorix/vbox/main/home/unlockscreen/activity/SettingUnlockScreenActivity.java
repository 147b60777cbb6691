/*
 * Settings screen with a single check box that turns the unlock screen on or off. The box starts
 * from LockScreenManager's current state. Each change is stored in ConfigManager, applied through
 * LockScreenManager and reported as an open or close event.
 */
package com.pelvorix.vbox.main.home.unlockscreen.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.home.unlockscreen.LockScreenManager;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.bellevo.ui.statistics.StatisticsManager;

public class SettingUnlockScreenActivity extends EsActivity implements View.OnClickListener {
    private CheckBox switchBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_unlock_screen);
        findViewById(R.id.title_back).setOnClickListener(SettingUnlockScreenFinishListener.create(this));
        ((TextView) findViewById(R.id.title_content)).setText(R.string.setting_unlock_screen);

        switchBox = (CheckBox) findViewById(R.id.setting_unlock_screen_switch);

        // The checked state is set before the listener is attached, so loading the saved value
        // does not store it again, apply it or report an event.
        boolean isLockScreenSettingOpen = LockScreenManager.getInstance().isUnlockScreenEnabled();
        switchBox.setChecked(isLockScreenSettingOpen);
        switchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new value first and then applies the same value, so the stored and
                // applied states stay in step.
                ConfigManager.getInstance().putBoolean("key_whatsapp_unlock_screen_setting_open", isChecked);
                LockScreenManager.getInstance().applyUnlockScreen(SettingUnlockScreenActivity.this, isChecked);
                if (isChecked) {
                    StatisticsManager.getInstance().reportEvent("lock_screen_open");
                } else {
                    StatisticsManager.getInstance().reportEvent("lock_screen_close");
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }
}
