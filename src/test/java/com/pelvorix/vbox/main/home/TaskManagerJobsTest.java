package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerJobsTest {

    private static final String A = "org.example.alpha";
    private static final String B = "org.example.beta";
    private static final String C = "org.example.gamma";

    @Before
    public void copies() throws Exception {
        Copies.clear();
        AppInfoHelper.saveWhiteList(new ArrayList<String>());
        for (String pkg : new String[]{A, B, C}) {
            Copies.install(pkg, pkg.substring(12), 1);
        }
    }

    static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static List<String> names(RecyclerView list, int nameId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        }
        return out;
    }

    /** J15: three running copies, one white-listed: "clean now" stops the other two; then all are white-listed. */
    @Test
    public void cleanNowStopsAllButTheWhiteListed() {
        for (String pkg : new String[]{A, B, C}) {
            Copies.run(pkg, 0);
        }
        AppInfoHelper.saveWhiteList(Arrays.asList(B));
        MainActivity main = DrawerJobsTest.home();
        TaskManagerActivity tasks = (TaskManagerActivity) AppRunner.start(DrawerJobsTest.click(main, R.id.setting_task_manager));
        RecyclerView rows = list(tasks, R.id.recyclerview_task);
        assertEquals(3, rows.getAdapter().getItemCount());
        tasks.findViewById(R.id.action_clean_now).performClick();
        assertEquals(Arrays.asList(B), ClientManager.getInstance().getRunningApps());
        assertEquals(Arrays.asList("beta"), names(list(tasks, R.id.recyclerview_task), R.id.task_app_name));
        tasks.findViewById(R.id.action_clean_now).performClick();
        assertEquals(tasks.getString(R.string.all_white_list_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(B), ClientManager.getInstance().getRunningApps());
    }

    /** J16: add from the add screen, remove from the white list screen; both lists show it and it is kept. */
    @Test
    public void whiteListAddAndRemoveAreKept() {
        MainActivity main = DrawerJobsTest.home();
        TaskManagerActivity tasks = (TaskManagerActivity) AppRunner.start(DrawerJobsTest.click(main, R.id.setting_task_manager));
        WhiteListShowActivity show = (WhiteListShowActivity) AppRunner.start(DrawerJobsTest.click(tasks, R.id.btn_white_list));
        assertEquals(0, list(show, R.id.whitelist_white_list).getChildCount());
        AddWhiteListActivity add = (AddWhiteListActivity) AppRunner.start(DrawerJobsTest.click(show, R.id.add_white_list_img_rl));
        RecyclerView apps = list(add, R.id.add_whitelist_white_list);
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), names(apps, R.id.whitelist_app_name));
        apps.getChildAt(1).findViewById(R.id.whitelist_app_add).performClick();
        assertEquals(Arrays.asList("alpha", "gamma"), names(list(add, R.id.add_whitelist_white_list), R.id.whitelist_app_name));

        show = (WhiteListShowActivity) AppRunner.start(new Intent(main, WhiteListShowActivity.class));
        RecyclerView kept = list(show, R.id.whitelist_white_list);
        assertEquals(Arrays.asList("beta"), names(kept, R.id.white_list_app_name));
        kept.getChildAt(0).findViewById(R.id.white_list_app_remove).performClick();
        assertEquals(0, list(show, R.id.whitelist_white_list).getChildCount());
        add = (AddWhiteListActivity) AppRunner.start(new Intent(main, AddWhiteListActivity.class));
        assertEquals(3, list(add, R.id.add_whitelist_white_list).getChildCount());
        assertEquals(0, AppInfoHelper.getWhiteListPackages().size());
    }

    /** The white-list merge: an add keeps the stored entries, a remove re-packs them, the add screen leaves them out. */
    @Test
    public void whiteListMerge() {
        AppInfoHelper.saveWhiteList(Arrays.asList(A, B, C));
        WhiteListShowActivity show = (WhiteListShowActivity) AppRunner.start(
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WhiteListShowActivity.class));
        list(show, R.id.whitelist_white_list).getChildAt(0).findViewById(R.id.white_list_app_remove).performClick();
        assertEquals(Arrays.asList(B, C), AppInfoHelper.getWhiteListPackages());
        AddWhiteListActivity add = (AddWhiteListActivity) AppRunner.start(new Intent(show, AddWhiteListActivity.class));
        RecyclerView apps = list(add, R.id.add_whitelist_white_list);
        assertEquals(Arrays.asList("alpha"), names(apps, R.id.whitelist_app_name));
        apps.getChildAt(0).findViewById(R.id.whitelist_app_add).performClick();
        assertEquals(Arrays.asList(B, C, A), AppInfoHelper.getWhiteListPackages());
    }
}
