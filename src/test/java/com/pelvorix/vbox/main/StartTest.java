/*
 * Checks the cold start: ESApplication is the application Robolectric runs, the launcher opens
 * SplashActivity, and following on to MainActivity finishes the splash. With nothing installed,
 * the home grid holds a single item, the "+" tile.
 */
package com.pelvorix.vbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsSplashThenHomeGridWithAddTile() {
        assertSame(ESApplication.getInstance(), RuntimeEnvironment.getApplication());
        Activity splash = AppRunner.startFromLauncher();
        assertTrue(splash instanceof SplashActivity);

        MainActivity main = AppRunner.followTo(MainActivity.class, 15000);
        assertTrue(splash.isFinishing());
        RecyclerView grid = main.findViewById(R.id.home_launcher);
        // measure(0, 0) is UNSPECIFIED in both directions; the layout that follows creates the
        // child views, so getChildAt(0) exists.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(1, grid.getAdapter().getItemCount());
        TextView name = grid.getChildAt(0).findViewById(R.id.item_app_name);
        assertEquals("+", name.getText().toString());
    }
}
