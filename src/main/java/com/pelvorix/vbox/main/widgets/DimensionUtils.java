package com.pelvorix.vbox.main.widgets;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels of the device's display.
 */
public class DimensionUtils {

    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
