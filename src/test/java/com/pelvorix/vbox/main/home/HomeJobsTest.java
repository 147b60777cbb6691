/*
 * Checks the home grid and the life cycle of a copy on real APK files built for the tests. Each
 * file is copied from the /apks test resources into the app's files directory and is then either
 * registered on the phone's package manager with a launcher activity, or installed into the
 * engine, with copies for chosen user ids. The tests start home from the launcher and lay out the
 * RecyclerView to read tile names, icon backgrounds and badges. Actions go through tile clicks,
 * the long-press popup menu, dialogs and MainActivity's install listeners. Each test then checks
 * both the tiles and what LibAppPluginOps, LibUserManager and ClientCore hold.
 */
package com.pelvorix.vbox.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellevo.ui.inf.LibActivityManager;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibUserManager;
import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.server.receiver.AppChangedReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home grid and the life of a copy, from the launcher, on APKs made for the tests. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * PKG is the package the + tile installs copies of, and the package phoneHas registers on the
     * phone.
     */
    private static final String PKG = ESApplication.clonePackageName;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{PKG, "org.example.one", "org.example.two"}) {
            // Entries for the three packages the tests install are removed, so no tile comes from
            // another test's cached entry.
            AppInfoCache.getInstance().remove(pkg); // a fresh process has no cached apps
        }
    }

    /** Copies a test APK (made with aapt) into the app's files and gives its path. */
    private String apk(String name) throws Exception {
        File out = new File(app.getFilesDir(), name);
        try (InputStream in = getClass().getResourceAsStream("/apks/" + name);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        }
        return out.getPath();
    }

    /** The phone has the messaging app from this APK, with its launcher activity. */
    private String phoneHas(String apkName) throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = PKG;
        // Both source paths point to the copied APK; the returned path is what copies and
        // installFromPlus hand to the engine.
        pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = apk(apkName);
        // The phone app's label "Chat" is what the target_app_not_match message shows.
        pi.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // The activity PKG + ".Main", with a MAIN/LAUNCHER filter, makes the phone package
        // resolvable as a launchable app.
        ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return pi.applicationInfo.sourceDir;
    }

    /** The engine holds the messaging app's copies for these users (first copy from the phone's APK). */
    private void copies(String apkPath, int... users) {
        // Installs the APK into the engine with install mode 32 (the tests use 256 for a ghost
        // copy); this gives the user 0 copy, which every caller of this helper gets.
        assertTrue(LibAppPluginOps.installPackage(apkPath, 32).isSuccess);
        for (int id : users) {
            // createUser is called until the wanted id exists, so asking for user 2 on a fresh
            // engine may also create user 1, which then has no copy and no tile.
            while (LibUserManager.getUserInfo(id) == null) {
                LibUserManager.createUser("", 2);
            }
            LibUserManager.setUserName(id, "Chat " + id); // as InstallAppRunnable names them
            assertTrue(LibAppPluginOps.installPackageAsUser(id, PKG));
        }
    }

    private void startHome() {
        AppRunner.startFromLauncher();
        main = AppRunner.followTo(MainActivity.class, 15000);
    }

    private RecyclerView grid() {
        // Lets pending work on the main looper finish before the grid is laid out.
        AppRunner.idle(300);
        RecyclerView grid = main.findViewById(R.id.home_launcher);
        grid.measure(0, 0);
        // Laying out at 1080x1920 binds the children, so getChildAt(i) matches adapter position i
        // as long as every tile fits on screen.
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private List<String> tiles() {
        RecyclerView grid = grid();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_app_name)).getText().toString());
        }
        return names;
    }

    private View tile(int i) {
        return grid().getChildAt(i);
    }

    /** Long-presses a tile and clicks an entry of its menu. */
    private void menu(int tile, int entry) {
        tile(tile).performLongClick();
        // The popup is the latest one the application recorded, and it must be showing before an
        // entry is clicked.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        AppRunner.idle(200);
    }

    private void confirm() {
        // Clicks dialog_btn of the latest dialog, then lets the main looper run for 500 ms.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn).performClick();
        AppRunner.idle(500);
    }

    private int background(int tile) {
        // Returns the drawable resource id the icon area's background was created from, so it can
        // be compared with R.drawable constants.
        return shadowOf(tile(tile).findViewById(R.id.item_app_icon_area).getBackground()).getCreatedFromResId();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void installFromPlus(String apkPath) {
        // Calls every registered listener directly with the phone's APK, the same way the + tile
        // does, without going through the tile's target-app check. The third ApkDataLite argument
        // is true here and false for picker APKs.
        for (AppInstallCallback listener : main.getInstallListeners()) {
            listener.onAppSelected(new ApkDataLite(PKG, apkPath, true));
        }
        AppRunner.idle(1500);
    }

    @Test
    public void gridShowsCopiesOfUsers0And2WithNamesAndColoursThenPlus() throws Exception {
        copies(phoneHas("chat.apk"), 2);
        LibUserManager.setUserName(2, "Work");
        // Background index 3 gives img_appbg_blue_second; user 0 keeps the default green.
        LibUserManager.setUserBackground(2, 3);
        startHome();
        // Tiles come in the order user 0, then user 2, with "+" always last; user 1 has no copy,
        // so it has no tile.
        assertEquals(Arrays.asList("Chat 0", "Work", "+"), tiles());
        assertEquals(R.drawable.img_appbg_default_green, background(0));
        assertEquals(R.drawable.img_appbg_blue_second, background(1));
    }

    @Test
    public void plusTileOffersTargetDialogThenCopiesGoToNextUsers() throws Exception {
        startHome();
        // With nothing on the phone, the + tile shows TargetAppDialog with the not-installed
        // message.
        tile(0).performClick();
        assertEquals(main.getString(R.string.target_app_not_installed, "Whats App"), shownMessage());
        String path = phoneHas("chat.apk");
        tile(0).performClick(); // the phone's app is not the genuine one: the signature check refuses it
        assertEquals(main.getString(R.string.target_app_not_match, "Chat"), shownMessage());
        // The install flow as MainActivity's install listeners are called by the + tile.
        installFromPlus(path);
        // The loading dialog was the latest shown and must be dismissed by the time installation
        // has finished.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InstallLoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("Chat 0", "+"), tiles());
        // The first call gave the user 0 copy; this second call adds a copy for user 1.
        installFromPlus(path);
        assertEquals(Arrays.asList("Chat 0", "Chat 1", "+"), tiles());
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(1, PKG));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String shownMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read and the dialog is dismissed, so the next click opens a fresh one.
        assertTrue(dialog instanceof TargetAppDialog && dialog.isShowing());
        String text = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return text;
    }

    @Test
    public void pickerResultInstallsEachApkAndShowsItsTile() throws Exception {
        phoneHas("chat.apk");
        startHome();
        pick(32, "one", "two");
        // Two picked APKs give two tiles, plus "+", for a total of three.
        assertEquals(3, tiles().size());
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "org.example.one"));
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, "org.example.two"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The app picker hands these test APKs back to MainActivity with the install mode. */
    private void pick(int installMode, String... names) throws Exception {
        ArrayList<ApkDataLite> picked = new ArrayList<>();
        for (String name : names) {
            picked.add(new ApkDataLite("org.example." + name, apk(name + ".apk"), false));
        }
        Intent picker = new Intent(main, MainActivity.class);
        // Starting for a result with request code 1 lets receiveResult deliver the picker's list
        // under va.extra.APP_INFO_LIST, together with installMode, to MainActivity as the result
        // of request 1.
        main.startActivityForResult(picker, 1);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("va.extra.APP_INFO_LIST", picked).putExtra("installMode", installMode));
        AppRunner.idle(1500);
    }

    @Test
    public void tileStartsLoadingActivityWhichStartsTheCopy() throws Exception {
        copies(phoneHas("chat.apk"), 1);
        startHome();
        tile(1).performClick();
        // The copy's tile must open LoadingActivity, which then starts the copy's own activity
        // with user id 1 and puts the package in MODEL_ARGUMENT.
        LoadingActivity loading = AppRunner.followTo(LoadingActivity.class, 5000);
        AppRunner.idle(1500);
        Intent copy = nextStarted();
        assertEquals(PKG, copy.getComponent().getPackageName());
        assertEquals(1, copy.getIntExtra(ClientCore.EXTRA_USER_ID, -1));
        assertTrue(ClientCore.get().isAppRunning(PKG, 1));
        assertEquals(PKG, loading.getIntent().getStringExtra("MODEL_ARGUMENT"));
    }

    @Test
    public void a64BitCopyGetsTheNotSupportedDialogAndIsNotStarted() throws Exception {
        // No users are passed, so the only tile before "+" is the user 0 copy of the 64-bit APK.
        copies(phoneHas("chat64.apk"));
        startHome();
        tile(0).performClick();
        AppRunner.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.dialog_icon) != null);
        // null here means no activity was started for the copy.
        assertNull(nextStarted());
    }

    @Test
    public void menuShortcutOfAGhostCopyOpensItsOwnLauncherActivity() throws Exception {
        startHome();
        pick(256, "one"); // a ghost copy of an app that the phone does not have
        menu(0, R.id.item_shortcut);
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        // Exactly one pinned shortcut, labelled with the copy's label "One", must open the copy's
        // own launcher activity for user 0.
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertEquals("One", shortcuts.getPinnedShortcuts().get(0).getShortLabel().toString()); // the copy's label
        Intent opens = shortcuts.getPinnedShortcuts().get(0).getIntent();
        assertEquals(new ComponentName("org.example.one", "org.example.one.Main"), opens.getComponent());
        assertEquals(0, opens.getIntExtra(ClientCore.EXTRA_USER_ID, -1));
        assertEquals(main.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuDeleteRemovesTheCopyAfterConfirm() throws Exception {
        // Copies for users 1 and 2. Deleting tile 1 (user 1) must leave user 2's tile in second
        // place.
        copies(phoneHas("chat.apk"), 1, 2);
        startHome();
        menu(1, R.id.item_delete);
        confirm();
        assertEquals(Arrays.asList("Chat 0", "Chat 2", "+"), tiles());
        assertFalse(LibAppPluginOps.isAppInstalledAsUser(1, PKG));
    }

    @Test
    public void menuStopsARunningCopy() throws Exception {
        copies(phoneHas("chat.apk"), 1);
        // Starting the user 1 copy makes its tile show the item_app_login marker. Consuming the
        // started Intent leaves the next nextStarted call to see only new starts.
        LibActivityManager.startActivity(LibAppPluginOps.getLaunchIntent(PKG, 1), 1);
        nextStarted(); // the copy's own activity, which the stand-in only records
        startHome();
        assertEquals(View.VISIBLE, tile(1).findViewById(R.id.item_app_login).getVisibility());
        menu(1, R.id.item_stop);
        // Gives the stop time to reach the engine and the grid before both are checked.
        AppRunner.idle(800);
        assertFalse(ClientCore.get().isAppRunning(PKG, 1));
        assertEquals(View.GONE, tile(1).findViewById(R.id.item_app_login).getVisibility());
    }

    @Test
    public void menuRenameNamesTheCopy() throws Exception {
        copies(phoneHas("chat.apk"), 1);
        startHome();
        menu(1, R.id.item_rename_action);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.new_app_name)).setText("Work");
        rename.findViewById(R.id.btn_confirm_rename).performClick();
        assertEquals("Work", tiles().get(1));
        // The new name must also be stored for user 1 in LibUserManager, not only on the tile.
        assertEquals("Work", LibUserManager.getUserNameById(1));
    }

    @Test
    public void menuColourColoursTheCopy() throws Exception {
        copies(phoneHas("chat.apk"), 1);
        startHome();
        menu(1, R.id.item_choose_color_action);
        Dialog colours = ShadowDialog.getLatestDialog();
        ((GridView) colours.findViewById(R.id.choose_color_app_grid)).performItemClick(null, 2, 2);
        colours.findViewById(R.id.btn_confirm_choose_color).performClick();
        assertEquals(R.drawable.img_appbg_yellow, background(1));
        assertEquals(2, LibUserManager.getUserBackground(1));
    }

    @Test
    public void menuPhoneActionSendsUninstallOrInstallIntent() throws Exception {
        copies(phoneHas("chat.apk"));
        // A ghost copy of one.apk, which the phone does not have; it becomes tile 1, after PKG's
        // tile 0.
        assertTrue(LibAppPluginOps.installPackage(apk("one.apk"), 256).isSuccess); // a ghost copy
        startHome();
        menu(0, R.id.item_phone_action);
        // For the copy whose app is on the phone, the action asks for confirmation and then starts
        // ACTION_DELETE for the phone package.
        confirm();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + PKG), uninstall.getData());
        menu(1, R.id.item_phone_action);
        // For the ghost copy there is no confirmation: an install Intent opens the APK at the path
        // the engine stored.
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(LibAppPluginOps.getInstalledAppInfo("org.example.one", 0).apkPath, install.getData().getPath());
    }

    @Test
    public void phonePackageChangesRefreshTheGrid() throws Exception {
        copies(phoneHas("chat.apk"), 1);
        startHome();
        LibUserManager.setUserName(1, "Renamed elsewhere");
        AppChangedReceiver engine = new AppChangedReceiver(); // the engine's receiver of the phone's broadcasts
        // The receiver is called directly, not through a broadcast; a replace must rebuild the
        // tiles with the names currently in LibUserManager.
        engine.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + PKG)));
        AppRunner.idle(1500);
        assertEquals(Arrays.asList("Chat 0", "Renamed elsewhere", "+"), tiles());
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        // Once the package is gone from the phone, the removal must take away every copy's tile,
        // leaving only "+".
        engine.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        AppRunner.idle(1500);
        assertEquals(Arrays.asList("+"), tiles());
    }

    @Test
    public void aNewCopyTakesTheFirstFreeUserId() throws Exception {
        String path = phoneHas("chat.apk");
        copies(path, 2);
        startHome();
        installFromPlus(path);
        // With user 2 taken, the new copy must go to user 1, the first free id.
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(1, PKG));
        // The new tile is appended after the existing ones, not placed in user id order.
        assertEquals(Arrays.asList("Chat 0", "Chat 2", "Chat 1", "+"), tiles());
    }

    @Test
    public void refusalsShowTheirToasts() throws Exception {
        copies(phoneHas("chat.apk"), 1);
        startHome();
        menu(0, R.id.item_delete); // the first copy
        // The user 0 copy cannot be deleted: only the no_delete_first_app toast appears, and the
        // copy stays installed.
        assertEquals(main.getString(R.string.no_delete_first_app), ShadowToast.getTextOfLatestToast());
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, PKG));

        menu(1, R.id.item_rename_action);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.new_app_name)).setText("");
        rename.findViewById(R.id.btn_confirm_rename).performClick();
        // An empty name is refused with a toast; the dialog stays open and the tile keeps "Chat
        // 1".
        assertEquals(main.getString(R.string.username_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        assertEquals("Chat 1", tiles().get(1));
        rename.dismiss();

        menu(1, R.id.item_choose_color_action);
        Dialog colours = ShadowDialog.getLatestDialog();
        ((GridView) colours.findViewById(R.id.choose_color_app_grid)).performItemClick(null, 0, 0); // unselects
        colours.findViewById(R.id.btn_confirm_choose_color).performClick();
        // Confirming with no colour selected is refused with a toast, and the dialog stays open.
        assertEquals(main.getString(R.string.color_choose_empty_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(colours.isShowing());
    }
}
