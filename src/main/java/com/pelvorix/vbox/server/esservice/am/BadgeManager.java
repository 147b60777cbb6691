/*
 * Keeps a per-user map of package names to badge counts, saves it to badgeCount.ini as a
 * marshalled Parcel, and pushes the sum over all users to the device launcher. The constructor
 * loads the file before anything reads the map. setBadgeCount is the path for changes: it stores
 * the count, notifies registered Watcher callbacks, sends the capped total through updateBadge and
 * queues a save on the main looper. updateBadge chooses a launcher mechanism from the installed
 * launcher packages and Build.MANUFACTURER. getBadgeCount only reads the in-memory map.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.client.iohook.FileLocator;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.interfaces.Watcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

public class BadgeManager {
    /**
     * Keyed by user id; each value maps a package name to its last set count. Only loadBadgeCounts
     * clears it, so a count set to 0 stays stored as 0.
     */
    private SparseArray<Map<String, Integer>> badgeCounts = new SparseArray<>();

    /**
     * Remote Watcher listeners. Every register, unregister and broadcast synchronizes on this
     * list.
     */
    private RemoteCallbackList<Watcher> callbacks = new RemoteCallbackList<>();

    /**
     * Projection for the badge provider query: _id is read by position 0 and class by column name.
     */
    private static final String[] launcherColumns = {"_id", "class"};

    /**
     * Launch component of the host package. It is looked up on the first badge update that needs
     * it and reused afterwards; being static, it is shared by every instance.
     */
    private static ComponentName launcherComponent;

    /**
     * Main-looper handler that runs saves, so the disk write happens later on the main thread
     * rather than inside setBadgeCount.
     */
    private Handler handler;

    /**
     * Package names probed by hasQlauncher; finding any one of them is enough.
     */
    private static String[] qlauncherPackages = new String[]{
            "com.tencent.qlauncher.lite",
            "com.tencent.qlauncher",
            "com.tencent.qqlauncher",
            "com.tencent.launcher"
    };

    /**
     * A null callback is ignored, so callers need not check for it.
     */
    public void registerCallback(Watcher callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.register(callback);
            }
        }
    }

    public void unregisterCallback(Watcher callback) {
        if (callback != null) {
            synchronized (callbacks) {
                callbacks.unregister(callback);
            }
        }
    }

    /**
     * beginBroadcast and finishBroadcast must pair and cannot nest, which is why the whole loop
     * holds the lock. A RemoteException from one listener is logged and the loop goes on to the
     * rest.
     */
    private void notifyCallbacks(int userId, String packageName, int badgeCount) {
        synchronized (callbacks) {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onBadgeChanged(userId, packageName, badgeCount);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
    }

    public BadgeManager() {
        // The map is filled from disk before the handler is created; loadBadgeCounts uses neither
        // the handler nor the callbacks.
        loadBadgeCounts();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 201: persist the badge counts
                    case 201:
                        saveBadgeCounts();
                        break;
                    default:
                }
            }
        };
    }

    /**
     * Returns 0 when no user has entries, when the user has no map, or when the package was never
     * set. For example, after setBadgeCount(0, "a", null, 4) it returns 4 for user 0 and 0 for
     * user 10.
     */
    public int getBadgeCount(int userId, String packageName) {
        int result = 0;

        if (badgeCounts.size() == 0) {
            result = 0;
        } else {
            Map<String, Integer> map = badgeCounts.get(userId);
            if (map != null && map.containsKey(packageName)) {
                result = map.get(packageName);
            }
        }
        return result;
    }

    /**
     * A null or empty packageName does nothing: no store, no notification, no launcher update, no
     * save. activityName is not read. The launcher receives the total over all users and packages,
     * not badgeCount itself.
     */
    public void setBadgeCount(int userId, final String packageName, String activityName, int badgeCount) {
        if (!TextUtils.isEmpty(packageName)) {
            Map<String, Integer> map = badgeCounts.get(userId);
            if (map == null) {
                map = new ArrayMap<>();
                badgeCounts.put(userId, map);
            }
            map.put(packageName, badgeCount);

            notifyCallbacks(userId, packageName, badgeCount);
            updateBadge(ClientCore.get().getContext(), getTotalBadgeCount());

            // Removing any pending save before sending a new one coalesces bursts. Three
            // setBadgeCount calls made before the main looper runs give one save that writes the
            // final map.
            handler.removeMessages(201);
            handler.sendEmptyMessage(201);
        }
    }

    /**
     * File layout: an int user count, then for each user its int id and an int package count
     * followed by that many (string package, int count) pairs.
     */
    private void loadBadgeCounts() {
        // Cleared first, so a missing or short file leaves an empty map rather than old data.
        badgeCounts.clear();

        File file = FileLocator.getFile("badgeCount.ini");
        if (!file.exists()) {
            return;
        }

        Parcel parcel = Parcel.obtain();
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // The whole file is read in one call. If fewer bytes arrive than its length, the file
            // is ignored and the map stays empty.
            byte[] bytes = new byte[(int) file.length()];
            int count = fileInputStream.read(bytes);
            fileInputStream.close();
            if (count != bytes.length) {
                return;
            }

            // unmarshall leaves the position at the end, so it is reset to 0 before reading.
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);

            int numUsers = parcel.readInt();

            for (int i = 0; i < numUsers; i++) {
                int userId = parcel.readInt();
                int numPkgs = parcel.readInt();

                Map<String, Integer> pkgCounts = new ArrayMap<>();

                if (numPkgs > 0) {
                    for (int j = 0; j < numPkgs; j++) {
                        String packageName = parcel.readString();
                        int badgeCount = parcel.readInt();
                        pkgCounts.put(packageName, badgeCount);
                    }
                }
                // A user is added only after all its pairs are read. An exception midway keeps the
                // users already read and drops the rest; the parcel is recycled in finally either
                // way.
                badgeCounts.put(userId, pkgCounts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }

    }


    private void saveBadgeCounts() {
        File file = FileLocator.getFile("badgeCount.ini");

        Parcel parcel = Parcel.obtain();
        try {
            // An empty map writes nothing, so the file keeps its previous content.
            if (badgeCounts == null || badgeCounts.size() <= 0) {
                return;
            }

            int numUsers = badgeCounts.size();
            parcel.writeInt(numUsers);

            for (int i = 0; i < numUsers; i++) {
                Map<String, Integer> pkgCounts = badgeCounts.valueAt(i);
                if (pkgCounts != null) {
                    // The user id and pair count are written before the pairs, in the order
                    // loadBadgeCounts reads them.
                    parcel.writeInt(badgeCounts.keyAt(i));
                    int numPkgs = pkgCounts.size();
                    parcel.writeInt(numPkgs);
                    Iterator<Map.Entry<String, Integer>> it = pkgCounts.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry<String, Integer> entry = it.next();
                        String packageName = entry.getKey();
                        int badgeCount = entry.getValue();
                        parcel.writeString(packageName);
                        parcel.writeInt(badgeCount);
                    }
                }
            }

            // FileOutputStream truncates the file, so each save replaces the old content with the
            // full map.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(parcel.marshall());
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }

    }

    private void updateBadge(Context context, int count) {
        // Clamps the total into 0..99; for example, -3 becomes 0 and 150 becomes 99.
        count = count > 0 ? count : 0;

        count = Math.min(99, count);

        // The two launcher-package checks run apart from the manufacturer chain, so one total can
        // trigger more than one update.
        if (hasQlauncher()) {//qq启动器
            updateQlauncherBadge(context, count);
        }
        if (hasLenovoLauncher()) {//联想启动器
            try {
                updateLenovoBadge(context, count);
            } catch (Exception e) {e.printStackTrace();}
        }
        // Exactly one manufacturer branch runs. Names are compared case-insensitively, the first
        // three by equality and the last two by substring. Any manufacturer that matches none of
        // them gets the generic broadcast.
        if (Build.MANUFACTURER.equalsIgnoreCase("ZUK")) {//ZUK手机
            updateZukBadge(context, count);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {//小米

        } else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
            updateSonyBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {//galaxy系列
            updateSamsungBadge(context, count);
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) { //华为
            updateHuaweiBadge(context, count);
        } else {
            updateDefaultBadge(context, count);
        }
    }


    /**
     * True as soon as any package in qlauncherPackages is found; a missing package raises
     * NameNotFoundException and counts as absent.
     */
    public boolean hasQlauncher() {
        boolean result = false;
        for (int i = 0; i < qlauncherPackages.length; i++) {
            try {
                PackageInfo packageInfo = ClientCore.get().getPackageManager().getPackageInfo(qlauncherPackages[i], 0);
                if (packageInfo != null) {
                    result = true;
                    break;
                }

            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return result;
    }

    public boolean hasLenovoLauncher() {
        boolean result = false;
        try {
            // Any installed version counts; a missing package is logged and reported as false.
            PackageInfo packageInfo = ClientCore.get().getPackageManager().getPackageInfo("com.lenovo.launcher", 0);
            if (packageInfo != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    private void updateZukBadge(Context context, int count) {

    }

    /**
     * Only an existing row for the host package is updated; when the query returns no rows,
     * nothing is written. Exceptions thrown here reach the catch in updateBadge.
     */
    private static void updateLenovoBadge(Context context, int count) {

        ContentValues values = new ContentValues();
        final String launcherActivityName = getLauncherActivityName(context);
        if (launcherActivityName == null) {
            return;
        }
        values.put("package", context.getPackageName());
        values.put("class", launcherActivityName);
        values.put("badgecount", count);
        values.put("extraData", "");
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"),
                new String[]{"package", "class", "badgecount", "extraData"}, "package=?", new String[]{context.getPackageName()}, null);
        if (null != cursor && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                context.getContentResolver().update(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"),
                        values, "package=?", new String[]{context.getPackageName()});
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }


    private void updateQlauncherBadge(Context context, int count) {
        // The resolved activity name is only checked, not sent, but a null result still cancels
        // the broadcast.
        final String launcherActivityName = getLauncherActivityName(context);
        if (launcherActivityName == null) {
            return;
        }

        Intent intent = new Intent("com.tencent.qlauncher.action.ACTION_UPDATE_SHORTCUT");
        intent.putExtra("info_tips", String.valueOf(count));
        intent.putExtra("webappId", context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void updateSonyBadge(Context context, int count) {
        // A count of 0 sets SHOW_MESSAGE to false, so the badge is hidden rather than showing 0.
        boolean showMessage = (count != 0);
        final String launcherActivityName = getLauncherActivityName(context);
        if (launcherActivityName == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", showMessage);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherActivityName);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void updateSamsungBadge(Context context, final int count) {

        // If the host package has no launch intent, the update is skipped and the lookup is tried
        // again on the next call.
        if (launcherComponent == null) {

            Intent launchIntent = ClientCore.get().getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null) {
                return;
            }
            launcherComponent = launchIntent.getComponent();
        }

        Uri uri = Uri.parse("content://com.sec.badge/apps?notify=true");
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Every row for the package gets the new count, addressed by _id. If none of the rows
            // names the launcher class, one new row is inserted. For example, zero rows give an
            // insert, while rows for class X and for the launcher class are both updated with no
            // insert. Any exception is only logged.
            cursor = contentResolver.query(uri, launcherColumns, "package=?", new String[]{launcherComponent.getPackageName()}, null);
            if (cursor != null) {
                String launcherClassName = launcherComponent.getClassName();
                boolean launcherClassFound = false;
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    contentResolver.update(uri, buildBadgeValues(launcherComponent, count, false), "_id=?", new String[]{String.valueOf(id)});
                    if (launcherClassName.equals(cursor.getString(cursor.getColumnIndex("class")))) {
                        launcherClassFound = true;
                    }
                }
                if (!launcherClassFound) {
                    contentResolver.insert(uri, buildBadgeValues(launcherComponent, count, true));
                }
            }
        } catch (Exception e) {
            EsLog.d("ESDebug", "not has launcher");
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * forInsert adds package and class, which an insert needs; updates address rows by _id and change
     * only the count.
     */
    private ContentValues buildBadgeValues(ComponentName componentName, int count, boolean forInsert) {
        ContentValues values = new ContentValues();
        if (forInsert) {
            values.put("package", componentName.getPackageName());
            values.put("class", componentName.getClassName());
        }
        values.put("badgecount", count);
        return values;
    }

    private static void updateHuaweiBadge(Context context, int count) {
        Bundle extra = new Bundle();

        final String launcherActivityName = getLauncherActivityName(context);
        if (launcherActivityName == null) {
            return;
        }

        extra.putString("package", context.getPackageName());
        extra.putString("class", launcherActivityName);
        extra.putInt("badgenumber", count);
        try {
            // Exceptions from the provider call are logged and ignored.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * When nothing matches with PackageManager.MATCH_DEFAULT_ONLY, the query is repeated without
     * flags. Returns null when nothing resolves, and every caller then skips its
     * update.
     */
    private static String getLauncherActivityName(Context context) {
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        // The intent is limited to the host's own package, so only its launcher activity can
        // resolve.
        launcherIntent.setPackage(context.getPackageName());
        ResolveInfo resolveInfo = ClientCore.get().getPackageManager().resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            resolveInfo = ClientCore.get().getPackageManager().resolveActivity(launcherIntent, 0);
        }
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        } else {
            return resolveInfo.activityInfo.name;
        }
    }

    private void updateDefaultBadge(Context context, int count) {

        final String launcherActivityName = getLauncherActivityName(context);
        if (launcherActivityName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherActivityName);
        context.sendBroadcast(intent);
    }

    /**
     * Sums every stored count over all users. For example, user 0 {a=2, b=3} plus user 10 {a=1}
     * gives 6, and updateBadge then clamps the result.
     */
    private int getTotalBadgeCount() {

        int count = 0;
        for (int i = 0; i < badgeCounts.size(); i++) {
            Map<String, Integer> map = badgeCounts.valueAt(i);
            if (map != null) {
                Iterator<Integer> valueIt = map.values().iterator();
                while (valueIt.hasNext()) {
                    count += valueIt.next();

                }
            }
        }
        return count;
    }


}
