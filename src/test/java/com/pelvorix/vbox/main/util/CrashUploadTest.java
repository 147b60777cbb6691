package com.pelvorix.vbox.main.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.server.esservice.am.ActivityService;
import com.pelvorix.vbox.server.esservice.am.CrashReporter;
import com.pelvorix.vbox.vendor.LocalVendorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalVendorServer server;
    private File received;
    private File logs;

    /** The upload URL setting points at the vendor stand-in server on loopback: nothing leaves the machine. */
    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logs = CrashReporter.getCrashLogDir(app, ESApplication.clonePackageName);
        received = Files.createTempDirectory("uploads").toFile();
        server = new LocalVendorServer(received, 0);
        ConfigManager.getInstance().putString("crash_upload_url", server.url() + "/upload");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File[] uploads() {
        return received.listFiles();
    }

    private void writeLogs(int count) throws IOException {
        logs.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileWriter w = new FileWriter(new File(logs, "log_" + i))) {
                w.write("crash " + i);
            }
        }
    }

    private void network(int type, long lastUploadAgo) {
        ConfigManager.getInstance().putLong("lastUploadCrashTime", System.currentTimeMillis() - lastUploadAgo);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the service as the system does and waits until it has handled the start. */
    private void startUpload() throws InterruptedException {
        ServiceController<CrashUploadService> c = Robolectric.buildService(CrashUploadService.class).create().startCommand(0, 1);
        for (int i = 0; i < 1500 && !shadowOf(c.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    private void idleMain(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private boolean uploadStartRequested() {
        Intent next;
        boolean found = false;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            found |= CrashUploadService.class.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    private int logCount() {
        String[] names = logs.list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void crashWritesLogAndObserverStartsUpload() throws Exception {
        idleMain(Duration.ofSeconds(9));
        uploadStartRequested();
        String pkg = "com.example.copy";
        CrashReporter.getInstance(app).reportCrash(0, pkg, "signal 11\n", 0, false, true);
        File dir = CrashReporter.getCrashLogDir(app, pkg);
        for (int i = 0; i < 1000 && (dir.list() == null || dir.list().length == 0); i++) {
            Thread.sleep(10);
        }
        File[] written = dir.listFiles();
        assertNotNull(written);
        assertEquals(1, written.length);
        String log = new String(Files.readAllBytes(written[0].toPath()), "UTF-8");
        assertTrue(log.contains("beginning of main"));
        assertTrue(log.contains("crash app=" + pkg + "\n"));
        assertTrue(log.contains("signal 11"));

        ActivityService.get().onAppCrashed(pkg, pkg);
        idleMain(Duration.ofSeconds(11));
        assertTrue(uploadStartRequested());
    }

    @Test
    public void onWifiZipsUploadsAndClearsLogs() throws Exception {
        writeLogs(2);
        network(ConnectivityManager.TYPE_WIFI, 31 * 60000L);
        long before = System.currentTimeMillis();
        startUpload();
        assertEquals(1, uploads().length);
        assertTrue(uploads()[0].getName().startsWith(ESApplication.clonePackageName));
        assertTrue(new String(Files.readAllBytes(uploads()[0].toPath()), "ISO-8859-1").startsWith("PK\u0003\u0004"));
        assertEquals(0, logCount());
        assertTrue(ConfigManager.getInstance().getLong("lastUploadCrashTime") >= before);
    }

    @Test
    public void wifiWaitsHalfAnHourAndMobileADayOrForWifi() throws Exception {
        writeLogs(1);
        network(ConnectivityManager.TYPE_WIFI, 10 * 60000L);
        startUpload();
        assertEquals(0, uploads().length);
        assertEquals(1, logCount());
        uploadStartRequested();
        idleMain(Duration.ofMinutes(21));
        assertTrue(uploadStartRequested());

        network(ConnectivityManager.TYPE_MOBILE, 23 * 3600000L);
        startUpload();
        assertEquals(0, uploads().length);
        network(ConnectivityManager.TYPE_WIFI, 23 * 3600000L);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMain(Duration.ofMillis(10));
        assertTrue(uploadStartRequested());

        network(ConnectivityManager.TYPE_MOBILE, 25 * 3600000L);
        startUpload();
        assertEquals(1, uploads().length);
        assertEquals(0, logCount());
    }
}
