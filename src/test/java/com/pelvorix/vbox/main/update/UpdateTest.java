/*
 * Runs the app's update flow under Robolectric, against a local server that serves files from a
 * temporary folder. The tested flow starts with a cloud config that names an apk version and,
 * optionally, a download URL. The main screen's update row and red dot reflect that version.
 * Clicking the row opens an UpdateDialog or shows a "latest" toast. Choosing "later" stores a time
 * that holds back the launch prompt until two days have passed. The download dialog fetches the
 * apk and offers an install intent. ConfigManager is a shared singleton, so every test points it
 * at its own server before fetching.
 */
package com.pelvorix.vbox.main.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cloud.CloudConfigManager;
import com.pelvorix.vbox.main.cloud.CloudConfigTest;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.vendor.LocalVendorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Each test gets a fresh root folder. The server serves files from it, and serveConfig writes
     * config.json into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalVendorServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port argument is 0, so the tests never assume an address and always read it back
        // through server.url().
        server = new LocalVendorServer(folder.getRoot(), 0);
        // This must be set before any fetch, so that serveConfig's init pulls the config from this
        // test's server.
        ConfigManager.getInstance().putString("cloud_config_url", server.url() + "/config");
        // Mounted external storage is needed because the download test expects the apk under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Writes the config the server answers and lets the app fetch it, as it does at its start. */
    private void serveConfig(String json) throws Exception {
        Files.write(new File(folder.getRoot(), "config.json").toPath(), json.getBytes("UTF-8"));
        // Waits out any fetch already in flight first, so it cannot land after the new file and
        // overwrite it.
        CloudConfigTest.awaitFetches();
        CloudConfigManager.getInstance().init(app);
        // Waits again so the fetched config is in place before the activity is launched.
        CloudConfigTest.awaitFetches();
    }

    /** Moves the stored launch and "later" times back, as days passing would leave them. */
    private void daysPass(int days) {
        for (String key : new String[]{"last_notify_later", "last_launch_time"}) {
            // For example, days = 2 subtracts 2 × 86400000 = 172800000 from both stored times. The
            // L suffix keeps the product in long arithmetic.
            ConfigManager.getInstance().putLong(key, ConfigManager.getInstance().getLong(key) - days * 86400000L);
        }
    }

    private MainActivity launch() {
        AppRunner.startFromLauncher();
        return AppRunner.followTo(MainActivity.class, 15000);
    }

    private Dialog clickUpdateRow(MainActivity main) {
        main.findViewById(R.id.setting_update).performClick();
        // Idling lets the click's dialog or toast appear before the latest dialog is read. That
        // dialog can still be one left over from an earlier step.
        AppRunner.idle(200);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionShowsOnRowOpensDialogAndLaterPromptsTwoDaysOn() throws Exception {
        // The same-version test shows that 1.0.1 counts as the app's own version, so 1.0.2 is
        // newer.
        serveConfig("{\"version\":1,\"cms_apk_version\":\"1.0.2\"}");
        MainActivity main = launch();
        View row = main.findViewById(R.id.setting_update);
        TextView end = row.findViewById(R.id.item_setting_end_text);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals("1.0.2", end.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable, which appears only when an
        // update is known.
        assertNotNull(((TextView) row.findViewById(R.id.item_setting_content)).getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_red_point).getVisibility());

        Dialog dialog = clickUpdateRow(main);
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // The time is captured before the click, so the stored "later" time must fall between it
        // and the moment after dismissal.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(dialog.isShowing());
        long later = ConfigManager.getInstance().getLong("last_notify_later");
        assertTrue(later >= before && later <= System.currentTimeMillis());

        daysPass(1);
        launch();
        // One day after "later", the relaunch shows no prompt. The latest dialog, old or new, is
        // not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        daysPass(1);
        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Once two days have passed, launch brings up the prompt again.
        assertTrue(prompt instanceof UpdateDialog && prompt.isShowing());
        // The prompt is a new dialog, not the dismissed one shown again.
        assertNotSame(dialog, prompt);
    }

    @Test
    public void sameVersionToastsLatest() throws Exception {
        serveConfig("{\"version\":1,\"cms_apk_version\":\"1.0.1\"}");
        MainActivity main = launch();
        // The end text is INVISIBLE rather than GONE when the served version equals the app's.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.setting_update)
                .findViewById(R.id.item_setting_end_text).getVisibility());
        Dialog dialog = clickUpdateRow(main);
        assertFalse(dialog instanceof UpdateDialog);
        assertEquals(app.getString(R.string.current_version_latest), ShadowToast.getTextOfLatestToast());
    }

    private Dialog startDownload(String apkName) throws Exception {
        // 2.0 is newer than 1.0.1. The URL names a file in the server's folder.
        serveConfig("{\"cms_apk_version\":\"2.0\",\"cms_apk_url\":\"" + server.url() + "/" + apkName + "\"}");
        MainActivity main = launch();
        clickUpdateRow(main).findViewById(R.id.btn_update).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof ApkDownloadDialog);
        // Polls at most 50 times with a 100 idle each. It stops early once the dialog closes (the
        // failure path) or once the install button shows.
        for (int i = 0; i < 50 && download.isShowing()
                && download.findViewById(R.id.btn_install).getVisibility() != View.VISIBLE; i++) {
            AppRunner.idle(100);
        }
        return download;
    }

    @Test
    public void updateDownloadsApkShowsPercentAndOffersInstall() throws Exception {
        // 200 × 1024 = 204800 bytes. Seed 7 makes the content repeatable, so the byte-for-byte
        // check below is meaningful.
        byte[] apk = new byte[200 * 1024];
        new java.util.Random(7).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "vbox-2.0.apk").toPath(), apk);
        Dialog download = startDownload("vbox-2.0.apk");
        assertEquals("100%", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals(View.VISIBLE, download.findViewById(R.id.btn_install).getVisibility());
        download.findViewById(R.id.btn_install).performClick();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points by file URI at the copy in the app's external files dir, not
        // at the server's file.
        assertEquals("file", install.getData().getScheme());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals(new File(app.getExternalFilesDir(null), "vbox-2.0.apk").getPath(), install.getData().getPath());
    }

    @Test
    public void downloadWithoutNetworkOrFromFailingUrlToastsError() throws Exception {
        // missing.apk is never written to the folder, so the download fails, the dialog closes and
        // the fail toast shows.
        Dialog download = startDownload("missing.apk");
        assertFalse(download.isShowing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.apk_download_fail)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With no active network, the download should fail with the network-error toast instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The reset clears the first toast, so the check below only sees the second attempt.
        ShadowToast.reset();
        download = startDownload("missing.apk");
        assertFalse(download.isShowing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.network_error)));
    }

    @Test
    public void versionComparesDottedNumbers() throws Exception {
        // Segments compare as numbers: 10 > 9 in the third place, although "1.0.10" sorts before
        // "1.0.9" as text.
        assertTrue(new Version("1.0.10").compareTo(new Version("1.0.9")) > 0);
        assertTrue(new Version("1.0.1").compareTo(new Version("1.1")) < 0);
        assertTrue(new Version("2").compareTo(new Version("1.9.9")) > 0);
        // Missing trailing segments count as zero, so 1.0 and 1.0.0 compare and test equal.
        assertEquals(0, new Version("1.0").compareTo(new Version("1.0.0")));
        assertEquals(new Version("1.0"), new Version("1.0.0"));
        assertFalse(new Version("1.0.1").equals(new Version("1.0.2")));
        // Comparing with null returns 1, which ranks any version above none.
        assertEquals(1, new Version("1.0").compareVersion(null));
    }
}
