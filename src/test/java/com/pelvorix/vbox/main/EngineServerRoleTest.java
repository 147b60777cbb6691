/*
 * Installs a package into the engine, then clears the statistics and report-relay singletons and
 * ClientCore's request listener so that starting the app as its server process behaves as in a
 * fresh process. The UI statistics instance is put back right after the start, before the main
 * looper runs. The test then checks what the server branch left behind: the process role, an A/B
 * group of "A" or "B", the manifest's clone package first in HookedPackages, a request listener,
 * and an init-done broadcast carrying a non-negative init time. After the looper idles, the group
 * is stored in dx_core_stats, and a package-removed broadcast uninstalls the package from the
 * engine.
 */
package com.pelvorix.vbox.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.SpBroadCastReport;
import com.bellevo.ui.statistics.StatisticsManager;
import com.bellevo.ui.statistics.StatisticsTest;
import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.client.hook.config.HookedPackages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The app started as its server process runs the server branch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StatisticsTest.GrantedApp.class) // the UI process's statistics have a fresh core
public class EngineServerRoleTest {
    private static final String CHAT = "com.example.chat";

    @Test
    public void serverProcessDrawsAbHooksClonePackageListensAndReportsInitTime() throws Exception {
        LibAppPluginOps.installPackage(AppRunner.putOnPhone(CHAT), 0);
        // a fresh server process: its own statistics (no core: it reports through broadcasts), a report relay
        // without context, and no request listener yet
        Object uiStatistics = ReflectionHelpers.getStaticField(StatisticsManager.class, "instance");
        ReflectionHelpers.setStaticField(StatisticsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SpBroadCastReport.class, "instance", null);
        ReflectionHelpers.setField(ClientCore.get(), "appRequestListener", null);

        Application server = AppRunner.startServerProcess();
        // Restored before the main looper is idled, so the reports that SPReportReceiver hands on
        // land in the UI statistics and not in the server's.
        ReflectionHelpers.setStaticField(StatisticsManager.class, "instance", uiStatistics);

        assertTrue(ClientCore.get().isServerProcess());
        assertFalse(LibAppPluginOps.isMainProcess());
        // The group must be exactly one letter, "A" or "B"; an empty string (the default when
        // unset) fails the match.
        assertTrue(server.getSharedPreferences("A_B_TEST_MMODE", Context.MODE_PRIVATE).getString("a_b_test_current", "").matches("[AB]"));
        String clone = server.getPackageManager().getApplicationInfo(server.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("clone_packageName");
        assertEquals(clone, HookedPackages.packageNames.get(0));
        assertNotNull(ReflectionHelpers.getField(ClientCore.get(), "appRequestListener"));
        JSONObject initTime = null;
        // Every recorded broadcast is scanned and the last one with key eg_normal_init_done wins.
        // If there is none, initTime stays null and the check below throws.
        for (Intent intent : shadowOf(server).getBroadcastIntents()) {
            if ("eg_normal_init_done".equals(intent.getStringExtra(SpBroadCastReport.EXT_KEY))) {
                initTime = new JSONObject(intent.getStringExtra(SpBroadCastReport.EXT_VALUE));
            }
        }
        assertTrue(initTime.getLong("eg_init_time") >= 0);
        shadowOf(Looper.getMainLooper()).idle(); // SPReportReceiver hands the reports to the UI process's statistics
        String group = server.getSharedPreferences("A_B_TEST_MMODE", Context.MODE_PRIVATE).getString("a_b_test_current", "");
        // For group "A", the stored value must be {"test":"A"}.
        assertEquals(new JSONObject().put("test", group).toString(),
                server.getSharedPreferences("dx_core_stats", Context.MODE_PRIVATE).getString("event_current_test_a_b", null));

        // The removal is only handled once the main looper is idled on the next line.
        server.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LibAppPluginOps.getInstalledAppInfo(CHAT, 0));
    }
}
