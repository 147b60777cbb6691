// Stand-in for the virtual-app engine's app service: the packages installed in the engine and the
// users that hold a copy of each, kept in <files>/vbox/packages.json. An APK the phone has
// installed is used in place; any other APK is copied to <files>/vbox/apps/<package>/base.apk.
package com.pelvorix.vbox.server.esservice.pm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Binder;

import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.client.iohook.FileLocator;
import com.pelvorix.vbox.helper.utils.JsonFileStore;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.am.ActivityService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class AppManagerService extends Binder {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static AppManagerService instance;
    private final JsonFileStore store = new JsonFileStore("packages.json");
    private final Map<String, PackageRecord> packages = new LinkedHashMap<>();
    private ActivityService activityService;
    private int installing;

    private static class PackageRecord {
        String packageName;
        String apkPath;
        boolean dependSystem;
        int flags;
        long installTime;
        TreeSet<Integer> users = new TreeSet<>();
        TreeSet<Integer> launched = new TreeSet<>();

        EsInstalledApkInfo toInfo() {
            int[] ids = new int[users.size()];
            int i = 0;
            for (int id : users) {
                ids[i++] = id;
            }
            return new EsInstalledApkInfo(packageName, apkPath, dependSystem, flags, installTime, ids);
        }
    }

    public static void init() {
        get().sync();
    }

    public static synchronized AppManagerService get() {
        if (instance == null) {
            instance = new AppManagerService();
        }
        return instance;
    }

    public void setActivityService(ActivityService activityService) {
        this.activityService = activityService;
    }

    private ActivityService activities() {
        return activityService != null ? activityService : ActivityService.get();
    }

    private static Context context() {
        return ClientCore.get().getContext();
    }

    private static JSONArray toJson(TreeSet<Integer> set) {
        JSONArray array = new JSONArray();
        for (int id : set) {
            array.put(id);
        }
        return array;
    }

    private static void fromJson(JSONArray array, TreeSet<Integer> set) {
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.optInt(i));
        }
    }

    private void sync() {
        if (!store.isStale()) {
            return;
        }
        packages.clear();
        JSONArray array = store.load();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            PackageRecord r = new PackageRecord();
            r.packageName = o.optString("pkg");
            r.apkPath = o.optString("apk");
            r.dependSystem = o.optBoolean("system");
            r.flags = o.optInt("flags");
            r.installTime = o.optLong("time");
            fromJson(o.optJSONArray("users"), r.users);
            fromJson(o.optJSONArray("launched"), r.launched);
            packages.put(r.packageName, r);
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (PackageRecord r : packages.values()) {
                array.put(new JSONObject().put("pkg", r.packageName).put("apk", r.apkPath)
                        .put("system", r.dependSystem).put("flags", r.flags).put("time", r.installTime)
                        .put("users", toJson(r.users)).put("launched", toJson(r.launched)));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        store.save(array);
    }

    /**
     * The phone's installed APK path for the package, or null when the phone does not have it.
     */
    private static String hostApkPath(String packageName) {
        try {
            ApplicationInfo ai = context().getPackageManager().getApplicationInfo(packageName, 0);
            return ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static File appDir(String packageName) {
        return new File(FileLocator.getFile("apps"), packageName);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    public synchronized boolean isAppInstalling() {
        return installing > 0;
    }

    /**
     * A first install gives the package to user 0; installing it again replaces the APK and keeps
     * its users.
     */
    public EsInstallResult installPackage(String path, int flags) {
        synchronized (this) {
            installing++;
        }
        try {
            if (path == null || !new File(path).isFile()) {
                return EsInstallResult.failed(null, "no such file: " + path);
            }
            PackageInfo parsed = context().getPackageManager().getPackageArchiveInfo(path, 0);
            if (parsed == null) {
                return EsInstallResult.failed(null, "cannot parse " + path);
            }
            String pkg = parsed.packageName;
            String apk = path;
            String hostPath = hostApkPath(pkg);
            boolean system = hostPath != null
                    && new File(hostPath).getAbsoluteFile().equals(new File(path).getAbsoluteFile());
            if (!system) {
                File target = new File(appDir(pkg), "base.apk");
                if (!target.getAbsoluteFile().equals(new File(path).getAbsoluteFile())) {
                    try {
                        copyFile(new File(path), target);
                    } catch (IOException e) {
                        return EsInstallResult.failed(pkg, "copy failed: " + e.getMessage());
                    }
                }
                apk = target.getAbsolutePath();
            }
            EsInstallResult result = new EsInstallResult();
            result.packageName = pkg;
            synchronized (this) {
                sync();
                PackageRecord r = packages.get(pkg);
                result.isUpdate = r != null;
                if (r == null) {
                    r = new PackageRecord();
                    r.packageName = pkg;
                    r.users.add(0);
                    r.installTime = System.currentTimeMillis();
                    packages.put(pkg, r);
                }
                r.apkPath = apk;
                r.dependSystem = system;
                r.flags = flags;
                save();
            }
            result.isSuccess = true;
            return result;
        } finally {
            synchronized (this) {
                installing--;
            }
        }
    }

    /**
     * The package must be installed and the user must exist.
     */
    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        sync();
        PackageRecord r = packages.get(packageName);
        if (r == null || UserManagerService.get().getUserInfo(userId) == null) {
            return false;
        }
        r.users.add(userId);
        save();
        return true;
    }

    /**
     * Removing the last user removes the package and any APK copy the engine kept.
     */
    public boolean uninstallPackageAsUser(String packageName, int userId) {
        PackageRecord r;
        synchronized (this) {
            sync();
            r = packages.get(packageName);
            if (r == null || !r.users.remove(userId)) {
                return false;
            }
            r.launched.remove(userId);
            if (r.users.isEmpty()) {
                packages.remove(packageName);
                deleteTree(appDir(packageName));
            }
            save();
        }
        activities().stopPackage(packageName, userId);
        return true;
    }

    /**
     * Drops every copy of the package, as when the phone removed the APK the copies ran from.
     */
    public boolean removePackage(String packageName) {
        synchronized (this) {
            sync();
            if (packages.remove(packageName) == null) {
                return false;
            }
            deleteTree(appDir(packageName));
            save();
        }
        activities().stopPackage(packageName, -1);
        return true;
    }

    public synchronized List<EsInstalledApkInfo> getInstalledApps(int flags) {
        sync();
        List<EsInstalledApkInfo> list = new ArrayList<>();
        for (PackageRecord r : packages.values()) {
            list.add(r.toInfo());
        }
        return list;
    }

    public synchronized EsInstalledApkInfo getInstalledAppInfo(String packageName, int flags) {
        sync();
        PackageRecord r = packageName == null ? null : packages.get(packageName);
        return r == null ? null : r.toInfo();
    }

    public synchronized boolean isAppInstalledAsUser(int userId, String packageName) {
        sync();
        PackageRecord r = packageName == null ? null : packages.get(packageName);
        return r != null && r.users.contains(userId);
    }

    public synchronized void setPackageLaunch(int userId, String packageName, boolean launched) {
        sync();
        PackageRecord r = packages.get(packageName);
        if (r != null && r.users.contains(userId)) {
            if (launched ? r.launched.add(userId) : r.launched.remove(userId)) {
                save();
            }
        }
    }

    /**
     * The package info of the installed APK, with its source paths set so labels and icons load;
     * null when the package is not installed in the engine or its APK cannot be read.
     */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        EsInstalledApkInfo info = getInstalledAppInfo(packageName, 0);
        if (info == null) {
            return null;
        }
        PackageManager pm = context().getPackageManager();
        PackageInfo pi = null;
        if (info.dependSystem) {
            try {
                pi = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                pi = null;
            }
        }
        if (pi == null) {
            pi = parseApk(pm, info.apkPath, flags);
        }
        return pi;
    }

    /**
     * The launcher activity that the copy's own APK declares (MAIN with LAUNCHER, activity or
     * alias); null when the package is not installed in the engine or declares none.
     */
    public ComponentName getLauncherActivity(String packageName) {
        PackageInfo pi = getPackageInfo(packageName, 0);
        if (pi == null) {
            return null;
        }
        try {
            XmlResourceParser xml = context().getPackageManager().getResourcesForApplication(pi.applicationInfo)
                    .getAssets().openXmlResourceParser("AndroidManifest.xml");
            String activity = null;
            boolean main = false;
            boolean launcher = false;
            for (int t = xml.next(); t != XmlResourceParser.END_DOCUMENT; t = xml.next()) {
                String tag = xml.getName();
                if (t == XmlResourceParser.START_TAG && (tag.equals("activity") || tag.equals("activity-alias"))) {
                    activity = xml.getAttributeValue(ANDROID_NS, "name");
                    main = launcher = false;
                } else if (t == XmlResourceParser.START_TAG && activity != null && (tag.equals("action") || tag.equals("category"))) {
                    String name = xml.getAttributeValue(ANDROID_NS, "name");
                    main |= Intent.ACTION_MAIN.equals(name);
                    launcher |= Intent.CATEGORY_LAUNCHER.equals(name);
                } else if (t == XmlResourceParser.END_TAG && tag.equals("intent-filter") && activity != null) {
                    if (main && launcher) {
                        return new ComponentName(packageName, activity.startsWith(".") ? packageName + activity
                                : activity.contains(".") ? activity : packageName + "." + activity);
                    }
                    main = launcher = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PackageInfo parseApk(PackageManager pm, String apkPath, int flags) {
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath, flags);
        if (pi != null && pi.applicationInfo != null) {
            pi.applicationInfo.sourceDir = apkPath;
            pi.applicationInfo.publicSourceDir = apkPath;
        }
        return pi;
    }

    /**
     * Follows the phone's APKs: a package installed from the phone takes the phone's current path,
     * and a package whose APK is gone is dropped.
     */
    public synchronized void scanApps() {
        sync();
        boolean changed = false;
        for (PackageRecord r : new ArrayList<>(packages.values())) {
            if (r.dependSystem) {
                String path = hostApkPath(r.packageName);
                if (path != null && !path.equals(r.apkPath)) {
                    r.apkPath = path;
                    changed = true;
                }
            }
            if (!new File(r.apkPath).isFile()) {
                packages.remove(r.packageName);
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    /**
     * The phone installed a new version of a package: a copy that uses the phone's APK moves to the
     * new path. True when the engine holds the package.
     */
    public synchronized boolean onHostPackageReplaced(String packageName) {
        sync();
        PackageRecord r = packages.get(packageName);
        if (r == null) {
            return false;
        }
        String path = hostApkPath(packageName);
        if (r.dependSystem && path != null) {
            r.apkPath = path;
            save();
        }
        return true;
    }

    public synchronized boolean dependsOnHost(String packageName) {
        sync();
        PackageRecord r = packages.get(packageName);
        return r != null && r.dependSystem;
    }
}
