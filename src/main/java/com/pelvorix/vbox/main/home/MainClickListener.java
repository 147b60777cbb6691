/*
 * Settings-button listener for the main screen. Each click toggles the bound activity's drawer and
 * records the same click through three reporting paths.
 */
package com.pelvorix.vbox.main.home;

import android.view.View;

import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.StatisticsManager;

/**
 * Binds one MainActivity; a click reports the settings click and toggles its drawer.
 */
final class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;

    private MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().reportEvent("hp_settings_click");
        activity.toggleDrawer();
        TraceHelper.logMessage("hp_settings_click");
        // StatUtil receives a short event code rather than the event name used by the two calls
        // above.
        StatUtil.report(false, "hptc");
    }
}
