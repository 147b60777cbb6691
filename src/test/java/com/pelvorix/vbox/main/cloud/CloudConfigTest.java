/*
 * Serves config.json from a temporary folder through a LocalVendorServer, points cloud_config_url
 * at it, and then runs CloudConfigManager.init, waiting for threads named "cloud-config". The test
 * shows that package lists replace the stored PackageRecords only when the version rises: version
 * 3, then 3 again, is ignored, and 4 replaces. Scalar values go to ConfigManager. All stored
 * values are kept when the server is stopped and the fetch gets no answer.
 */
package com.pelvorix.vbox.main.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelvorix.vbox.main.database.PackageRecords;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.vendor.LocalVendorServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Writes the config the server answers and lets the app fetch it, as it does at its start. */
    private void fetch(String json) throws Exception {
        Files.write(new File(folder.getRoot(), "config.json").toPath(), json.getBytes("UTF-8"));
        // The first wait drains any fetch already running, such as the one from app start, so it
        // cannot finish after the new file is written and overwrite the results.
        awaitFetches();
        CloudConfigManager.getInstance().init(app);
        awaitFetches();
    }

    /** Waits for the fetches under way, the app's own start's one too. */
    public static void awaitFetches() throws InterruptedException {
        // Threads are matched by name only. Each join waits at most 15000 ms, and a thread that
        // has already ended returns at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("cloud-config".equals(t.getName())) {
                t.join(15000);
            }
        }
    }

    private void assertRecords(String type, String... pkgs) {
        // Compared as sets, so order and duplicates do not matter; passing no packages expects the
        // type to have no records.
        assertEquals(new HashSet<>(Arrays.asList(pkgs)), PackageRecords.loadPackageNames(app, type).keySet());
    }

    @Test
    public void configListsFillVbDbByVersionAndSettingsKeepWithoutAnswer() throws Exception {
        LocalVendorServer server = new LocalVendorServer(folder.getRoot(), 0);
        ConfigManager.getInstance().putString("cloud_config_url", server.url() + "/config");
        fetch("{\"version\":3,\"freq\":[\"com.a\",\"com.b\"],\"other\":[\"com.c\"],\"cloudrateCount\":4,"
                + "\"cms_apk_version\":\"1.2\"}");
        assertRecords("freq", "com.a", "com.b");
        assertRecords("other", "com.c");
        assertEquals(4, ConfigManager.getInstance().getInt("cloudrateCount"));

        // Same version 3 with different lists: both record sets must stay as they were.
        fetch("{\"version\":3,\"freq\":[\"com.x\"],\"other\":[]}");
        assertRecords("freq", "com.a", "com.b");
        assertRecords("other", "com.c");

        // Version 4 replaces the lists, and an empty "other" list clears that type.
        fetch("{\"version\":4,\"freq\":[\"com.x\"],\"other\":[]}");
        assertRecords("freq", "com.x");
        assertRecords("other");

        server.stop();
        // With the server stopped this JSON is never served; the fetch fails, and the earlier
        // values and records must survive it.
        fetch("{}");
        assertEquals(4, ConfigManager.getInstance().getInt("cloudrateCount"));
        assertEquals("1.2", ConfigManager.getInstance().getString("cms_apk_version"));
        assertRecords("freq", "com.x");
    }
}
