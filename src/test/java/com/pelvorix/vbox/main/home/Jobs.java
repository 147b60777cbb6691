package com.pelvorix.vbox.main.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibUserManager;
import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.AppRunner;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the screens as a user does; makes copies as the app does. */
public final class Jobs {

    /** Home from the launcher, the rate prompt already shown. */
    public static MainActivity home() {
        ConfigManager.getInstance().putInt("rateCount", 99);
        AppRunner.startFromLauncher();
        return AppRunner.followTo(MainActivity.class, 15000);
    }

    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRunner.idle(200);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A second of drawn frames: slides and view animations move on them. */
    public static void frames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    public static RecyclerView list(Object parent, int id) {
        RecyclerView list = parent instanceof View ? ((View) parent).findViewById(id) : ((Activity) parent).findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static List<String> names(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), id));
        }
        return out;
    }

    /** The engine's state outlives a test: stop and remove every copy. */
    public static void clear() {
        ClientManager.getInstance().killProcesses(null);
        for (EsInstalledApkInfo info : LibAppPluginOps.getInstalledApps(0)) {
            for (int userId : info.getInstalledUsers()) {
                LibAppPluginOps.uninstallPackageAsUser(info.packageName, userId);
            }
        }
    }

    /** The app on the phone (labelled by its last name part), in the engine as user 0 and n-1 new users. */
    public static int[] install(String pkg, int n) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String apk = AppRunner.putOnPhone(pkg);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel =
                pkg.substring(pkg.lastIndexOf('.') + 1);
        LibAppPluginOps.installPackage(apk, 32);
        int[] users = new int[n];
        for (int i = 1; i < n; i++) {
            users[i] = LibUserManager.createUser("", 0).id;
            LibAppPluginOps.installPackageAsUser(users[i], pkg);
        }
        return users;
    }

    /** Starts the copy through the engine; the phone gets the launch. */
    public static void run(String pkg, int userId) {
        ClientManager.getInstance().startActivity(LibAppPluginOps.getLaunchIntent(pkg, userId), userId);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
