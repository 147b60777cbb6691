/*
 * Runs the app under Robolectric and checks what its statistics code stores in the "dx_core_stats"
 * preferences: events from the startup screens and from broadcast reports, the install referrer, a
 * once-a-day alive count, and the signature tag, token and first launch time. GrantedApp grants
 * WRITE_SETTINGS and resets two static singletons before the application starts, so each test's
 * app builds them afresh. Broadcasts go through the main looper, so checks idle it before reading
 * stored values.
 */
package com.bellevo.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;

import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.receiver.CampaignReceiver;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.main.util.TraceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = StatisticsTest.GrantedApp.class)
public class StatisticsTest {

    /** The app as started on a host that lets it write system settings, in a fresh process. */
    public static class GrantedApp extends ESApplication {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions(Manifest.permission.WRITE_SETTINGS);
            // Static fields outlive a test while the application is new for each one, so clearing
            // them here makes super.onCreate build them again for this test's application.
            clear(DianXinStatistics.class, "sInstance");
            clear(com.dianxinos.dxservice.core.a.class, "instance");
            super.onCreate();
        }

        private static void clear(Class<?> type, String name) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                // A null receiver sets the static field; a missing or unsettable field fails the
                // setup instead of running with a stale singleton.
                f.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences core() {
        return app.getSharedPreferences("dx_core_stats", Context.MODE_PRIVATE);
    }

    private void idle() {
        // Runs what was posted to the main looper, including broadcast delivery, so the stored
        // values can be read after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeAndServerReportsReachCore() throws Exception {
        AppRunner.startFromLauncher();
        // Following the launcher's activity chain up to MainActivity is what triggers the
        // boot-screen and active events.
        AppRunner.followTo(MainActivity.class, 15000);
        assertEquals("show", core().getString("event_boot_screen_show", null));
        assertEquals("act1", core().getString("event_" + StatisticsContants.KEY_ACTIVE, null));

        SpBroadCastReport.get().setContext(app);
        SpBroadCastReport.get().sendReportBroadcast("eg_normal_init_done", new JSONObject().put("eg_init_time", 450));
        SpBroadCastReport.get().sendReportActiveBroadcast("act2", "server_page");
        idle();
        // The JSON payload is stored as its string form under the key with an "event_" prefix.
        assertEquals("{\"eg_init_time\":450}", core().getString("event_eg_normal_init_done", null));
        assertEquals("act2", core().getString("event_" + StatisticsContants.KEY_ACTIVE, null));

        // A value that is not JSON must be dropped, not stored.
        app.sendBroadcast(new Intent(SpBroadCastReport.ACTION_SP_BROADCAST_REPORT)
                .putExtra("key", "bad_value").putExtra("value", "not json"));
        idle();
        assertFalse(core().contains("event_bad_value"));
    }

    private String referrerFor(String referrer) {
        // Removing the earlier value first lets a null result show that this referrer was not
        // reported at all.
        core().edit().remove("event_installed_referrer").commit();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        idle();
        String value = core().getString("event_installed_referrer", null);
        try {
            return value == null ? null : new JSONObject(value).getString("referrer");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void referrerIsReportedOnlyWithUtmSource() {
        assertTrue(SignatureChecker.getFirstLaunchTime() > 1L);
        // The URL-encoded referrer is stored decoded; one without a utm_source value is stored as
        // an empty string, and one whose escape cannot be decoded is not stored.
        assertEquals("utm_source=store&utm_medium=cpc", referrerFor("utm_source%3Dstore%26utm_medium%3Dcpc"));
        assertEquals("", referrerFor("utm_medium=cpc"));
        assertEquals("", referrerFor("utm_source="));
        assertEquals(null, referrerFor("utm_source%3"));
    }

    @Test
    public void aliveActionReportsOncePerDay() {
        // An old date as the last report day makes today's first alive action count.
        ConfigManager.getInstance().putString("back_alive_report", "2000-01-01");
        int before = core().getInt("count_alive", 0);
        Intent alive = new Intent("action_alarm_report_alive");
        Robolectric.buildService(TraceHelper.class, alive).create().startCommand(0, 1);
        // A second start on the same day must not count again, so the total rises by exactly one.
        Robolectric.buildService(TraceHelper.class, alive).create().startCommand(0, 2);
        assertEquals(before + 1, core().getInt("count_alive", 0));
    }

    @Test
    public void signatureTagTokenAndFirstLaunch() {
        byte[] cert = "test certificate".getBytes();
        // The package gets a known signing certificate, so the expected tag can be computed from
        // the same bytes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};
        String tag = SignatureChecker.getSignatureTag(app);
        assertEquals(com.ipl.iplclient.d.a.a(cert).substring(0, 5), tag);
        assertEquals(tag, app.getSharedPreferences("global_config", Context.MODE_PRIVATE).getString("stag", null));

        String token = SignatureChecker.getToken(app);
        assertNotNull(UUID.fromString(token));
        // A second call gives the same token, so it is created once and then kept.
        assertEquals(token, SignatureChecker.getToken(app));

        long first = SignatureChecker.getFirstLaunchTime();
        assertTrue(first > 1L);
        // The first launch time is likewise fixed once set and does not move on later calls.
        assertEquals(first, SignatureChecker.getFirstLaunchTime());
    }
}
