/*
 * Drives the task manager and white-list screens as a user would, against apps installed in the
 * engine through Jobs. Before each test, engine state is cleared, the saved white list is emptied
 * and three apps are installed for user 0 only, so their labels are alpha, beta and gamma. Each
 * test then taps through the screens and checks what the engine reports as running, or what the
 * white list holds.
 */
package com.pelvorix.vbox.main.home;

import static com.pelvorix.vbox.main.home.Jobs.click;
import static com.pelvorix.vbox.main.home.Jobs.list;
import static com.pelvorix.vbox.main.home.Jobs.names;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerJobsTest {

    private static final String A = "org.example.alpha";
    private static final String B = "org.example.beta";
    private static final String C = "org.example.gamma";

    @Before
    public void copies() throws Exception {
        // Clearing comes before the white list and the installs, so no copy or process from an
        // earlier test is left running.
        Jobs.clear();
        // An empty white list, so no package saved by an earlier test is kept.
        AppInfoHelper.saveWhiteList(Arrays.<String>asList());
        for (String pkg : new String[]{A, B, C}) {
            // With n = 1 each app is installed for user 0 only; the returned user array is not
            // needed.
            Jobs.install(pkg, 1);
        }
    }

    /** "Clean now" stops the copies not white-listed; with all white-listed, the toast. */
    @Test
    public void cleanNowStopsAllButTheWhiteListed() {
        for (String pkg : new String[]{A, B, C}) {
            // All three copies run in user 0 before the task manager opens, so its list has three
            // rows.
            Jobs.run(pkg, 0);
        }
        // B is white-listed after the copies start, so all three still show as running.
        AppInfoHelper.saveWhiteList(Arrays.asList(B));
        // Jobs.home avoids the rate prompt; click returns the Intent the tile started, and
        // AppRunner.start opens that activity.
        TaskManagerActivity tasks = (TaskManagerActivity) AppRunner.start(click(Jobs.home(), R.id.setting_task_manager));
        assertEquals(3, list(tasks, R.id.recyclerview_task).getChildCount());
        tasks.findViewById(R.id.action_clean_now).performClick();
        // After one clean, only the white-listed B is left running and the list drops to one row.
        assertEquals(Arrays.asList(B), ClientManager.getInstance().getRunningApps());
        assertEquals(1, list(tasks, R.id.recyclerview_task).getChildCount());
        // A second tap finds only white-listed copies, so it shows the toast and stops nothing.
        tasks.findViewById(R.id.action_clean_now).performClick();
        assertEquals(tasks.getString(R.string.all_white_list_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(B), ClientManager.getInstance().getRunningApps());
    }

    /** An app added leaves the add list and shows, kept, on the white list; a remove re-packs the entries. */
    @Test
    public void whiteListAddIsKept() {
        // With A and C white-listed, B is the only app the add screen can offer.
        AppInfoHelper.saveWhiteList(Arrays.asList(A, C));
        MainActivity main = Jobs.home();
        TaskManagerActivity tasks = (TaskManagerActivity) AppRunner.start(click(main, R.id.setting_task_manager));
        WhiteListShowActivity show = (WhiteListShowActivity) AppRunner.start(click(tasks, R.id.btn_white_list));
        AddWhiteListActivity add = (AddWhiteListActivity) AppRunner.start(click(show, R.id.add_white_list_img_rl));
        RecyclerView apps = list(add, R.id.add_whitelist_white_list);
        assertEquals(Arrays.asList("beta"), names(apps, R.id.whitelist_app_name));
        apps.getChildAt(0).findViewById(R.id.whitelist_app_add).performClick();
        // The list is laid out again through list() so the rows reflect the removal.
        assertEquals(Arrays.<String>asList(), names(list(add, R.id.add_whitelist_white_list), R.id.whitelist_app_name));
        // A new show activity reads the saved list; the added beta comes after alpha and gamma.
        show = (WhiteListShowActivity) AppRunner.start(new Intent(main, WhiteListShowActivity.class));
        RecyclerView kept = list(show, R.id.whitelist_white_list);
        assertEquals(Arrays.asList("alpha", "gamma", "beta"), names(kept, R.id.white_list_app_name));
        // Removing the first row, alpha, leaves the stored list as C then B.
        kept.getChildAt(0).findViewById(R.id.white_list_app_remove).performClick();
        assertEquals(Arrays.asList(C, B), AppInfoHelper.getWhiteListPackages());
    }
}
