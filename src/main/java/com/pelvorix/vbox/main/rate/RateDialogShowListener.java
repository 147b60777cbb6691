/*
 * Show listener that marks the rating dialog as shown and reports the event. Copying
 * cloudrateCount into rateCount makes shouldShowRateDialog return false until cloudrateCount rises
 * again.
 */
package com.pelvorix.vbox.main.rate;

import android.content.DialogInterface;

import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.StatUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.StatisticsManager;

final class RateDialogShowListener implements DialogInterface.OnShowListener {
    /**
     * The listener holds no state, so every dialog reuses this one shared instance.
     */
    private static final RateDialogShowListener INSTANCE = new RateDialogShowListener();

    public static DialogInterface.OnShowListener getInstance() {
        return INSTANCE;
    }

    private RateDialogShowListener() {

    }

    @Override
    public void onShow(DialogInterface dialog) {
        ConfigManager.getInstance().putInt("rateCount",ConfigManager.getInstance().getInt("cloudrateCount"));
        StatisticsManager.getInstance().reportEvent("rate_dialog_show", "show");
        TraceHelper.logMessage("rate_dialog_show");
        StatUtil.report(false, "rads");
    }
}
