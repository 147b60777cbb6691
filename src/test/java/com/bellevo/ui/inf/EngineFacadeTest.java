package com.bellevo.ui.inf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsUserInfo;
import com.pelvorix.vbox.server.esservice.pm.AppManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** J37: the facade's calls reach the engine stand-in and answer from its state and the host. */
@RunWith(RobolectricTestRunner.class)
public class EngineFacadeTest {
    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";

    @Test
    public void usersKeepNameBackgroundAndOrder() {
        EsUserInfo first = LibUserManager.createUser("Work", 0);
        EsUserInfo second = LibUserManager.createUser("Home", 0);
        LibUserManager.setUserName(first.id, "Office");
        LibUserManager.setUserBackground(second.id, 3);
        assertEquals("Office", LibUserManager.getUserNameById(first.id));
        assertEquals(3, LibUserManager.getUserBackground(second.id));
        List<EsUserInfo> all = LibUserManager.getAllUsers();
        assertEquals(0, all.get(0).id);
        assertEquals(first.id, all.get(1).id);
        assertEquals(second.id, all.get(2).id);
        assertEquals("Office", LibUserManager.getUserById(first.id, all).name);
        assertEquals(0, LibUserHandle.myUserId());
    }

    @Test
    public void copiesInstallRunStopAndOutliveARestart() throws Exception {
        String apk = AppRunner.putOnPhone(CHAT);
        EsInstallResult result = LibAppPluginOps.installPackage(apk, 0);
        assertTrue(result.isSuccess);
        assertEquals(CHAT, result.packageName);
        int user = LibUserManager.createUser("", 0).id;
        assertTrue(LibAppPluginOps.installPackageAsUser(user, CHAT));
        assertFalse(LibAppPluginOps.installPackageAsUser(user, MAIL));
        assertArrayEquals(new int[]{0, user}, LibAppPluginOps.getInstalledAppInfo(CHAT, 0).getInstalledUsers());
        assertEquals(apk, LibAppPluginOps.getInstalledAppInfo(CHAT, 0).apkPath);
        assertNotNull(LibPackageManager.getPackageInfo(CHAT, 0, user));
        assertNull(LibPackageManager.getPackageInfo(CHAT, 0, user + 1));

        final List<String> opened = new ArrayList<>();
        Intent launch = LibAppPluginOps.getLaunchIntent(CHAT, user);
        LibAppPluginOps.setUiCallback(launch, new LibAppPluginOps.LibUiCallback() {
            @Override
            public void onAppOpened(String packageName, int userId) {
                opened.add(packageName + " " + userId);
            }
        });
        assertEquals(0, LibActivityManager.startActivity(launch, user));
        assertEquals(Collections.singletonList(CHAT + " " + user), opened);
        assertTrue(ClientManager.getInstance().getRunningApps().contains(CHAT));
        LibAppPluginOps.forceStopApp(CHAT, user);
        assertFalse(ClientManager.getInstance().getRunningApps().contains(CHAT));

        final List<String> told = new ArrayList<>();
        LinkedHashMap<String, Integer> batch = new LinkedHashMap<>();
        batch.put(AppRunner.putOnPhone(MAIL), 0);
        LibAppPluginOps.installPackages(batch, new LibAppPluginOps.ApkRequestListener() {
            @Override
            public void onRequestInstall(String pkg, String sharedPkg, boolean needOpt) {
                told.add(pkg + " " + needOpt);
            }

            @Override
            public void onRequestUninstall(String pkg) {
            }
        });
        assertEquals(Collections.singletonList(MAIL + " true"), told);
        assertTrue(LibAppPluginOps.uninstallPackageAsUser(CHAT, user));
        assertFalse(LibAppPluginOps.isAppInstalledAsUser(user, CHAT));

        ReflectionHelpers.setStaticField(AppManagerService.class, "instance", null);
        assertEquals(2, LibAppPluginOps.getInstalledApps(0).size());
        assertTrue(LibAppPluginOps.isAppInstalledAsUser(0, CHAT));
    }

    @Test
    public void hostAppsShortcutsAndTheRestAnswerFromTheHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.putOnPhone(CHAT);
        List<String> outside = new ArrayList<>();
        for (PackageInfo pi : LibAppPluginOps.getOutsideInstalledApps()) {
            outside.add(pi.packageName);
        }
        assertTrue(outside.contains(CHAT));
        assertFalse(outside.contains(app.getPackageName()));
        assertTrue(LibAppPluginOps.isIgnorePkg(LibAppPluginOps.getHostPkg()));
        assertTrue(LibAppPluginOps.isPackageLaunchable(CHAT));
        assertFalse(LibAppPluginOps.isPackageLaunchable(MAIL));
        assertEquals(1, LibAppPluginOps.findAndParseAPKsByPath(app.getCacheDir(), null).size());
        assertEquals(0, LibAppPluginOps.findAndParseAPKsByPath(app.getCacheDir(), Collections.singletonList(CHAT)).size());
        assertFalse(LibAppPluginOps.is64BitsApp(CHAT));

        LibAppPluginOps.installPackage(new File(app.getCacheDir(), CHAT + ".apk").getPath(), 0);
        LibAppPluginOps.createShortcut(0, CHAT, new LibAppPluginOps.OnCreateShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap original) {
                return original;
            }

            @Override
            public String getName(String original) {
                return "Chat 1";
            }
        });
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertEquals("Chat 1", shortcuts.getPinnedShortcuts().get(0).getShortLabel());

        assertTrue(LibGmsSupport.isGmsFamilyPackage("com.google.android.gms"));
        assertFalse(LibGmsSupport.isGmsFamilyPackage(CHAT));
        assertEquals(0, LibAccountManager.getAccounts(null).length);
    }
}
