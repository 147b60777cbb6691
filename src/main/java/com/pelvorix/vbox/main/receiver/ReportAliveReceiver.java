/*
 * On any broadcast, calls reportAlive on the statistics manager and then reports an empty
 * keep_alive event. Only the event report is wrapped in a catch, so its failure is printed and
 * swallowed.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellevo.ui.statistics.StatisticsManager;

import org.json.JSONObject;

public class ReportAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        StatisticsManager.getInstance().reportAlive();
        try {
            StatisticsManager.getInstance().reportEvent("keep_alive", new JSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
