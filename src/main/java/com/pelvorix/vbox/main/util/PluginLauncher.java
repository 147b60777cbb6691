/*
 * Schedules a repeating alarm that starts the TraceHelper service with the action
 * "action_alarm_report_alive" every given number of days, first firing one interval from now.
 * launch returns without scheduling for a null context, a non-positive day count or a missing
 * AlarmManager.
 */
package com.pelvorix.vbox.main.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Run once the plugin engine has started: schedules TraceHelper's alive report, repeating every
 * given number of days.
 */
public class PluginLauncher {

    private static final PluginLauncher INSTANCE = new PluginLauncher();

    public static PluginLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Context context, int days) {
        if (context == null || days <= 0) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, TraceHelper.class);
        intent.setAction("action_alarm_report_alive");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // calling launch again replaces the earlier alarm instead of adding one.
        PendingIntent operation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The int days times the long INTERVAL_DAY is computed as long, so it cannot overflow int;
        // 3 days gives 259,200,000 ms.
        long interval = days * AlarmManager.INTERVAL_DAY;
        // RTC does not wake the device, and inexact repeating lets the system batch firings, so
        // reports may arrive later than the interval.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, operation);
    }
}
