/*
 * Screen with one switch that turns the notification on or off. The switch starts from
 * AppNotificationManager's current state. Each change saves the choice under a preference key,
 * refreshes or cancels the notification, and reports the new state as a statistics event.
 */
package com.pelvorix.vbox.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.notification.AppNotificationManager;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.bellevo.ui.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNotificationActivity extends EsActivity implements View.OnClickListener {
    private CheckBox notificationSwitch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);
        findViewById(R.id.title_back).setOnClickListener(SettingNotificationClickListener.create(this));
        ((TextView) findViewById(R.id.title_content)).setText(R.string.setting_notification);
        notificationSwitch= findViewById(R.id.setting_notification_switch);
        // The initial state comes from AppNotificationManager, not directly from the preference
        // key written below.
        boolean notificationEnabled= AppNotificationManager.getInstance().isNotificationEnabled();
        notificationSwitch.setChecked(notificationEnabled);
        // The listener is attached after setChecked, so setting the initial state neither saves
        // nor reports anything.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ConfigManager.getInstance().putBoolean("key_whatsapp_notification_setting_open", isChecked);
                if (isChecked) {
                    AppNotificationManager.getInstance().refresh();
                } else {
                    AppNotificationManager.getInstance().cancelNotification();
                }
                //添加统计
                String notificationPermission = (isChecked ? "opened" : "not_opened");
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("eventValue",notificationPermission);
                    StatisticsManager.getInstance().reportEvent("noti_click",jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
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
