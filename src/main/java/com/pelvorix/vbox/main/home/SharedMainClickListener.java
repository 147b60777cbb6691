package com.pelvorix.vbox.main.home;

import android.view.View;

import com.bellevo.ui.statistics.StatisticsManager;

/**
 * Holds no state, so a single shared instance serves every view. Clicks report
 * "boost_click".
 */
final class SharedMainClickListener implements View.OnClickListener {
    private static final SharedMainClickListener instance = new SharedMainClickListener();

    private SharedMainClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().reportEvent("boost_click");
    }
}
