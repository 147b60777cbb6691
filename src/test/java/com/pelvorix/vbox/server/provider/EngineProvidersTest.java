/*
 * Starts the server process through AppRunner and calls its .sp and .init providers through the
 * ContentResolver. The .sp "@" call yields a fetcher that returns the named services and follows
 * added and removed ones. The "_es_|_initprocess_" call returns a ClientConfig for an installed
 * copy and registers its process. The "_es_|_start_service_" call starts a copy's service. The
 * last two tests move Robolectric's clock to drive initprocess's per-process rate limit: refusals
 * come back as err_code -1, and a lockout sends one "init_provider_max_try" report broadcast.
 */
package com.pelvorix.vbox.server.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.SpBroadCastReport;
import com.pelvorix.vbox.client.ClientInfo;
import com.pelvorix.vbox.helper.bundle.BinderBundleHelper;
import com.pelvorix.vbox.interfaces.SpProviderServiceFetcher;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.server.esservice.am.ActivityService;
import com.pelvorix.vbox.server.esservice.am.ClientConfig;
import com.pelvorix.vbox.server.esservice.device.DeviceService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The server process's providers, called through the ContentResolver as the engine's clients call them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvorix.vbox.server.provider") // its clock is Robolectric's
public class EngineProvidersTest {
    private static final String CHAT = "com.example.chat";
    private Application server;
    private ContentResolver resolver;
    private Uri sp;
    private Uri init;

    @Before
    public void startServer() {
        server = AppRunner.startServerProcess();
        resolver = server.getContentResolver();
        // .sp hands out the service fetcher, and .init takes the process start-up calls.
        sp = Uri.parse("content://" + server.getPackageName() + ".sp");
        init = Uri.parse("content://" + server.getPackageName() + ".init");
    }

    @Test
    public void fetcherGivesEachServiceAndFollowsAddAndRemove() throws Exception {
        Bundle reply = resolver.call(sp, "@", null, null);
        SpProviderServiceFetcher fetcher = SpProviderServiceFetcher.SpProviderServiceFetcherStub
                .asInterface(BinderBundleHelper.getBinder(reply, "_ES_|_binder_"));
        // Each of these ten names must resolve. The name is the assertion message, so a failure
        // shows which one is missing.
        for (String name : new String[]{"package", "activity", "user", "app", "job", "notification", "account",
                "download", "vs", "device"}) {
            assertNotNull(name, fetcher.getService(name));
        }
        // The fetcher returns the very singletons that the in-process getters return.
        assertSame(ActivityService.get(), fetcher.getService("activity"));
        assertSame(DeviceService.get(), fetcher.getService("device"));
        Binder mine = new Binder();
        // Added services are found by name until they are removed.
        fetcher.addService("mine", mine);
        assertSame(mine, fetcher.getService("mine"));
        fetcher.removeService("mine");
        assertNull(fetcher.getService("mine"));
    }

    @Test
    public void initProcessGivesConfigAndStartServiceStartsTheCopysService() throws Exception {
        // Installs the chat copy for user 0, which initprocess needs before it returns a config.
        LibAppPluginOps.installPackage(AppRunner.putOnPhone(CHAT), 0);
        ClientConfig config = initProcess(CHAT, CHAT).getParcelable("clientconfig");
        assertEquals(CHAT, config.packageName);
        assertEquals(0, config.userId);
        assertEquals(DeviceService.get().getDeviceInfo(0).androidId, config.deviceInfo.androidId);
        // initprocess records the caller, so findProcess with 4242, the first ClientInfo value,
        // finds the chat copy.
        assertEquals(CHAT, ActivityService.get().findProcess(4242).packageName);
        // An uninstalled package gets a reply with no clientconfig in it.
        assertNull(initProcess("com.example.absent", "com.example.absent").getParcelable("clientconfig"));

        Intent service = new Intent().setComponent(new ComponentName(CHAT, CHAT + ".Sync"));
        Bundle extras = new Bundle();
        extras.putInt("userId", 0);
        extras.putParcelable("intent", service);
        resolver.call(init, "_es_|_start_service_", null, extras);
        // The intent under "intent" is started as given, for the user under "userId".
        assertEquals(service.getComponent(), shadowOf(server).getNextStartedService().getComponent());
    }

    @Test
    public void rateLimitRefusesTheTwelfthTryInAWindowAndTooFastTries() {
        // Tries 1 to 11 pass, and the 12th in the same window gets err_code -1.
        for (int i = 1; i < 12; i++) {
            assertFalse("try " + i, initProcess(CHAT, ":a").containsKey("err_code"));
        }
        assertEquals(-1, initProcess(CHAT, ":a").getInt("err_code"));
        // The count is keyed by process name, so ":b" starts fresh.
        assertFalse("other processes keep their own count", initProcess(CHAT, ":b").containsKey("err_code"));

        for (int i = 0; i < 3; i++) {
            initProcess(CHAT, ":c");
        }
        // Three tries at the start, then 150 s later a fourth passes and a fifth is refused. A
        // fifth try within 150 s is too fast even below 12.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(150));
        assertFalse("4 tries in 2.5 min", initProcess(CHAT, ":c").containsKey("err_code"));
        assertEquals("5 tries in 2.5 min", -1, initProcess(CHAT, ":c").getInt("err_code"));
        // Neither kind of refusal sends the max-try report.
        assertTrue(maxTryReports().isEmpty());
    }

    @Test
    public void twoFullWindowsLockOutForAnHourWithOneReport() throws Exception {
        // Six restarts 7 minutes apart are never refused, and the clock ends 42 minutes on.
        for (int restart = 0; restart < 6; restart++) {
            assertFalse("a restart every 7 min", initProcess(CHAT, ":q").containsKey("err_code"));
            ShadowSystemClock.advanceBy(Duration.ofMinutes(7));
        }
        for (int window = 0; window < 2; window++) {
            for (int i = 1; i <= 12; i++) {
                // In each window only the 12th try is refused. The 7-minute step afterwards opens
                // a new window.
                assertEquals("try " + i, i == 12, initProcess(CHAT, ":a").containsKey("err_code"));
            }
            ShadowSystemClock.advanceBy(Duration.ofMinutes(7));
        }
        assertFalse("the third window opens", initProcess(CHAT, ":a").containsKey("err_code"));
        // After two full windows, the second try of the third window is refused, and so is the one
        // after it.
        assertEquals(-1, initProcess(CHAT, ":a").getInt("err_code"));
        assertEquals(-1, initProcess(CHAT, ":a").getInt("err_code"));
        // The lockout sends only one report, and its JSON value names the full process name.
        assertEquals(1, maxTryReports().size());
        assertEquals(server.getPackageName() + ":a", new JSONObject(maxTryReports().get(0)
                .getStringExtra(SpBroadCastReport.EXT_VALUE)).optString("process"));

        // Sixty-one minutes on, the hour-long lockout has ended.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        assertFalse(initProcess(CHAT, ":a").containsKey("err_code"));
    }

    private Bundle initProcess(String pkg, String process) {
        Bundle extras = new Bundle();
        extras.putInt("vpid", 0);
        extras.putParcelable("info", new ClientInfo(4242, 10042));
        extras.putInt("userId", 0);
        // A name starting with ":" becomes a process of the server's own package, and other names
        // are used as they are.
        extras.putString("process_name", process.startsWith(":") ? server.getPackageName() + process : process);
        extras.putString("package_name", pkg);
        return resolver.call(init, "_es_|_initprocess_", null, extras);
    }

    /**
     * Collects the report broadcasts whose key marks an initprocess lockout.
     */
    private List<Intent> maxTryReports() {
        List<Intent> list = new ArrayList<>();
        for (Intent intent : shadowOf(server).getBroadcastIntents()) {
            if (SpBroadCastReport.ACTION_SP_BROADCAST_REPORT.equals(intent.getAction())
                    && "init_provider_max_try".equals(intent.getStringExtra(SpBroadCastReport.EXT_KEY))) {
                list.add(intent);
            }
        }
        return list;
    }
}
