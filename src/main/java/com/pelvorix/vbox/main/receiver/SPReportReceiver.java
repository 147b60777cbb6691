/*
 * Accepts only broadcasts carrying the SPREPORT action and forwards them to the statistics manager
 * in one of two shapes. The shape is chosen by the is_active extra: either an activity report
 * built from the active_class and active_name extras, or a named event whose payload is the value
 * extra parsed as JSON. Null intents and other actions are ignored.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.bellevo.ui.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SPReportReceiver extends BroadcastReceiver {
    public static final String SPREPORT_BROADCAST_ACTION = "com.intent.action_sp_broadcast_report";

    public static final String KEY = "key";
    public static final String VALUE = "value";
    public static final String IS_ACTIVE = "is_active";
    public static final String ACTIVE_CLASS = "active_class";
    public static final String ACTIVE_NAME = "active_name";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent || !SPREPORT_BROADCAST_ACTION.equals(intent.getAction())) {
            return;
        }
        // A missing is_active extra defaults to false, so senders that set only key and value
        // reach the key/value path.
        if (intent.getBooleanExtra(IS_ACTIVE, false)) {
            reportActivity(intent);
        } else {
            reportKeyValue(intent);
        }
    }

    private void reportKeyValue(Intent intent) {
        String key = intent.getStringExtra(KEY);
        String value = intent.getStringExtra(VALUE);
        if (key != null && value != null) {
            EsLog.e("SPReportReceiver-reportEvent", "key : " + key + "   value:" + value);
            try {
                // The value must be a JSON object string such as {"a":1}. An array or malformed
                // text throws JSONException, and the event is dropped after printing the trace.
                JSONObject obj = new JSONObject(value);
                StatisticsManager.getInstance().reportEvent(key, obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            EsLog.e("SPReportReceiver", "key : " + key + "   value:" + value);
        }
    }

    private void reportActivity(Intent intent) {
        String activeClass = intent.getStringExtra(ACTIVE_CLASS);
        String activityName = intent.getStringExtra(ACTIVE_NAME);
        EsLog.e("SPReportReceiver-reportActive", "activeClass : " + activeClass + "   activityName:" + activityName);
        try {
            StatisticsManager.getInstance().reportActive(activeClass, activityName);
        } catch (Exception e) {
            EsLog.e("report", "activie:" + activeClass + " name:" + activityName + " err:" + e.toString());
        }
    }
}
