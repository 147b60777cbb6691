package com.pelvorix.vbox.main.rate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.pelvorix.vbox.main.*;
import com.pelvorix.vbox.main.home.*;
import com.pelvorix.vbox.main.util.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateJobsTest {

    private static final ConfigManager CONFIG = ConfigManager.getInstance();

    /** Lets the dialog's hand and stars play, then taps a star and the button. */
    private static void rate(MainActivity main, int star) {
        Dialog dialog = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            dialog = f instanceof RateDialogFragment ? ((RateDialogFragment) f).getDialog() : dialog;
        }
        assertTrue(dialog.isShowing());
        for (int i = 0; i < 5; i++) {
            Jobs.frames(dialog.getWindow().getDecorView());
        }
        dialog.findViewById(star).performClick();
        assertEquals(main.getString(star == R.id.rate_star_3 ? R.string.feedback : R.string.rate_dialog_btn_text),
                Jobs.text(dialog.getWindow().getDecorView(), R.id.rate_dialog_btn));
        dialog.findViewById(R.id.rate_dialog_btn).performClick();
        AppRunner.idle(100);
        assertFalse(dialog.isShowing());
    }

    /** The counters bring the dialog up; three stars lead to feedback, five to the store. */
    @Test
    public void rateDialogLeadsToFeedbackOrStore() {
        CONFIG.putInt("cloudrateCount", 2);
        CONFIG.putInt("rateCount", 1);
        CONFIG.putInt("launchDualAppCount", 1);
        CONFIG.putInt("launchhomeCount", 4);
        AppRunner.startFromLauncher();
        MainActivity main = AppRunner.followTo(MainActivity.class, 15000);
        assertEquals(2, CONFIG.getInt("rateCount"));
        rate(main, R.id.rate_star_3);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);

        CONFIG.putInt("cloudrateCount", 3);
        RateDialogFragment.showIfNeeded(main, false);
        rate(main, R.id.rate_star_5);
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The counters: one prompt per cloud count; then a dual launch on the fifth home launch, the cloud launch
     *  count, or from home the fifth home launch within 7 days of the first. */
    @Test
    public void rateCounters() {
        CONFIG.putInt("cloudrateCount", 1);
        CONFIG.putInt("cloudlaunchAppCount", 2);
        // rateCount, launchDualAppCount, launchhomeCount, days since the first home launch, from home, shown
        int[][] cases = {{1, 1, 5, 0, 1, 0}, {0, 1, 5, 0, 0, 1}, {0, 0, 5, 0, 0, 0}, {0, 0, 5, 6, 1, 1},
                {0, 0, 5, 8, 1, 0}, {0, 0, 4, 0, 1, 0}, {0, 2, 6, 0, 0, 1}};
        for (int[] c : cases) {
            CONFIG.putInt("rateCount", c[0]);
            CONFIG.putInt("launchDualAppCount", c[1]);
            CONFIG.putInt("launchhomeCount", c[2]);
            CONFIG.putLong("homeFirstlaunchTime", System.currentTimeMillis() - c[3] * 86400000L);
            assertEquals(c[5] == 1, RateDialogFragment.shouldShowRateDialog(c[4] == 1));
        }
    }
}
