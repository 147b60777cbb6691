package com.pelvorix.vbox.main.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibUserManager;
import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;

/** Copies made as the app makes them: a phone app installed into the engine, then as more users. */
public final class Copies {

    private Copies() {
    }

    /** Stops every running copy and removes every copy the engine holds (its state outlives a test). */
    public static void clear() {
        ClientManager.getInstance().killProcesses(null);
        for (EsInstalledApkInfo info : LibAppPluginOps.getInstalledApps(0)) {
            for (int userId : info.getInstalledUsers()) {
                LibAppPluginOps.uninstallPackageAsUser(info.packageName, userId);
            }
        }
    }

    /** Puts the app on the phone, installs it into the engine (user 0) and as n-1 more users. */
    public static int[] install(String pkg, String label, int n) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K'});
        out.close();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager spm = shadowOf(app.getPackageManager());
        spm.installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(main, filter);
        LibAppPluginOps.installPackage(apk.getPath(), 32);
        int[] users = new int[n];
        for (int i = 1; i < n; i++) {
            users[i] = LibUserManager.createUser("", 0).id;
            LibAppPluginOps.installPackageAsUser(users[i], pkg);
        }
        return users;
    }

    /** Starts the user's copy through the engine, as the home grid does (the phone gets the launch). */
    public static void run(String pkg, int userId) {
        ClientManager.getInstance().startActivity(LibAppPluginOps.getLaunchIntent(pkg, userId), userId);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
