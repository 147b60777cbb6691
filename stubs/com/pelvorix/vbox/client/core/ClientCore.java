// Stand-in for the virtual-app engine's ClientCore (com.pelvorix.vbox.client.core.ClientCore): the
// engine's entry point in every process. It runs no copy inside a sandbox: it tells the process
// roles apart by process name, keeps the copies installed per package and user (AppManagerService),
// starts and stops copies through the host (ActivityService), makes shortcuts through the host's
// launcher and answers host-app queries from the host PackageManager.
package com.pelvorix.vbox.client.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.client.hook.delegate.ComponentDelegate;
import com.pelvorix.vbox.client.hook.delegate.PhoneInfoDelegate;
import com.pelvorix.vbox.client.hook.delegate.TaskDescriptionDelegate;
import com.pelvorix.vbox.client.hook.gms.GmsSupport;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.am.ActivityService;
import com.pelvorix.vbox.server.esservice.am.AppScheduler;
import com.pelvorix.vbox.server.esservice.am.PluginStartupCallback;
import com.pelvorix.vbox.server.esservice.pm.AppManagerService;
import com.pelvorix.vbox.server.esservice.pm.UserManagerService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ClientCore {
    /** The user id a copy's launch intent carries. */
    public static final String EXTRA_USER_ID = "_VBOX_|_user_id_";

    private static final ClientCore instance = new ClientCore();

    private Context context;
    private int homeAppPid;
    private AppRequestListener appRequestListener;
    private ComponentDelegate componentDelegate;
    private PhoneInfoDelegate phoneInfoDelegate;
    private TaskDescriptionDelegate taskDescriptionDelegate;
    private final List<ClientCallback> listeners = new CopyOnWriteArrayList<>();
    private final Map<Intent, UiCallback> uiCallbacks = Collections.synchronizedMap(new WeakHashMap<Intent, UiCallback>());

    public interface ProcessCallback {
        void onMainProcess();

        void onVirtualProcess();

        void onServerProcess();

        void onChildProcess();

        void onLocalProcess();
    }

    public interface ShortcutCallback {
        Bitmap getIcon(Bitmap original);

        String getName(String original);
    }

    public interface AppRequestListener {
        void onRequestInstall(String pkg, String existedOrSharedPkg, boolean flag);

        void onRequestUninstall(String pkg);
    }

    /**
     * Told when a copy started through ClientManager.startActivity with this callback set on its
     * intent has been opened.
     */
    public abstract static class UiCallback {
        public void onAppOpened(String packageName, int userId) throws RemoteException {
        }

        public void onActivityResume(String source, ComponentName target) {
        }
    }

    /**
     * Package and process events of the engine.
     */
    public abstract static class ClientCallback {
        public void onPackageInstalled(String packageName, boolean firstInstall) throws RemoteException {
        }

        public void onPackageChanged(String packageName) throws RemoteException {
        }

        public void onPackageUpdated(String packageName) throws RemoteException {
        }

        public void onPackageRemoved(String packageName) throws RemoteException {
        }

        public void onProcessStarted(int pid, String packageName) throws RemoteException {
        }

        public void onProcessDied(int pid, String packageName) throws RemoteException {
        }

        public void onTaskStarted(int token, String taskName, boolean coldStart) throws RemoteException {
        }

        public void onProcessRestarted(int pid, String packageName) throws RemoteException {
        }

        public void onTaskChanged(int token, String taskName, boolean coldStart) throws RemoteException {
        }

        public void onPackageRestored(String packageName) throws RemoteException {
        }

        public void onPackageDeleted(String packageName) throws RemoteException {
        }

        public void onPackageCleared(String packageName) throws RemoteException {
        }

        public void onTaskRemoved(int token, String taskName) throws RemoteException {
        }
    }

    public static ClientCore get() {
        return instance;
    }

    // ---- lifecycle and process roles ----

    public void startup(Context context, AppScheduler scheduler) {
        this.context = context;
        if (scheduler instanceof PluginStartupCallback) {
            ((PluginStartupCallback) scheduler).onPluginStartup();
        }
    }

    /**
     * The UI process is named after the host package, the server process is that name plus ":SP";
     * any other process of the app counts as a copy's process.
     */
    public void initialize(ProcessCallback callback) {
        if (callback == null) {
            return;
        }
        if (isMainProcess()) {
            callback.onMainProcess();
        } else if (isServerProcess()) {
            callback.onServerProcess();
        } else {
            callback.onVirtualProcess();
        }
    }

    private String processName() {
        return ClientUtils.getCurrentProcessName();
    }

    public boolean isMainProcess() {
        return TextUtils.equals(processName(), getHostPkg());
    }

    public boolean isServerProcess() {
        return TextUtils.equals(processName(), getHostPkg() + ":SP");
    }

    /**
     * The context given to startup; before that, the process's Application if there is one yet.
     */
    public Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("engine not started", e);
            }
        }
        return context;
    }

    public PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public PackageManager getHostPackageManager() {
        return getContext().getPackageManager();
    }

    public String getHostPkg() {
        return getContext().getPackageName();
    }

    /**
     * Brings up the server process through its provider (authority: host package + ".sp") and
     * loads the engine's records of users and packages, so later calls do not wait on disk.
     */
    public void waitForEngine() {
        getContext().getContentResolver().call(Uri.parse("content://" + getHostPkg() + ".sp"), "@", null, null);
        UserManagerService.get().getUsers();
        AppManagerService.init();
    }

    public void setHomeAppPid(int pid) {
        homeAppPid = pid;
    }

    public void setAppRequestListener(AppRequestListener listener) {
        appRequestListener = listener;
    }

    public void setComponentDelegate(ComponentDelegate delegate) {
        componentDelegate = delegate;
    }

    public void setPhoneInfoDelegate(PhoneInfoDelegate delegate) {
        phoneInfoDelegate = delegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        taskDescriptionDelegate = delegate;
    }

    // ---- install and uninstall ----

    public EsInstallResult installPackage(String path, int flags) {
        EsInstallResult result = AppManagerService.get().installPackage(path, flags);
        if (result.isSuccess) {
            for (ClientCallback cb : listeners) {
                try {
                    cb.onPackageInstalled(result.packageName, !result.isUpdate);
                    if (result.isUpdate) {
                        cb.onPackageUpdated(result.packageName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppRequestListener listener = appRequestListener;
            if (listener != null) {
                listener.onRequestInstall(result.packageName, null, true);
            }
        }
        return result;
    }

    /**
     * Installs each APK path with its flags, in map order, and tells the listener
     * (package, null, success) for each.
     */
    public void installPackages(LinkedHashMap<String, Integer> apks, AppRequestListener listener) {
        for (Map.Entry<String, Integer> entry : apks.entrySet()) {
            EsInstallResult result = installPackage(entry.getKey(), entry.getValue() == null ? 0 : entry.getValue());
            if (listener != null) {
                listener.onRequestInstall(result.packageName, null, result.isSuccess);
            }
        }
    }

    public boolean installPackageAsUser(int userId, String packageName) {
        boolean ok = AppManagerService.get().installPackageAsUser(userId, packageName);
        if (ok) {
            for (ClientCallback cb : listeners) {
                try {
                    cb.onPackageInstalled(packageName, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ok;
    }

    public boolean uninstallPackageAsUser(String packageName, int userId) {
        boolean ok = AppManagerService.get().uninstallPackageAsUser(packageName, userId);
        if (ok && AppManagerService.get().getInstalledAppInfo(packageName, 0) == null) {
            notifyPackageRemoved(packageName);
        }
        return ok;
    }

    /**
     * Checks that the copy's APK is in place and holds code; throws IOException when it does not.
     */
    public void preApkOpt(String packageName) throws IOException {
        EsInstalledApkInfo info = getInstalledAppInfo(packageName, 0);
        if (info == null) {
            throw new IOException("not installed: " + packageName);
        }
        ZipFile zip = new ZipFile(info.apkPath);
        try {
            if (zip.getEntry("classes.dex") == null) {
                throw new IOException("no code in " + info.apkPath);
            }
        } finally {
            zip.close();
        }
    }

    public boolean isAppInstalling() {
        return AppManagerService.get().isAppInstalling();
    }

    // ---- queries ----

    public List<EsInstalledApkInfo> getInstalledApps(int flags) {
        return AppManagerService.get().getInstalledApps(flags);
    }

    public EsInstalledApkInfo getInstalledAppInfo(String packageName, int flags) {
        return AppManagerService.get().getInstalledAppInfo(packageName, flags);
    }

    public boolean isAppInstalledAsUser(int userId, String packageName) {
        return AppManagerService.get().isAppInstalledAsUser(userId, packageName);
    }

    /**
     * The host package and the framework itself can not be copied.
     */
    public boolean isIgnorePkg(String packageName) {
        return packageName == null || packageName.equals(getHostPkg()) || "android".equals(packageName);
    }

    public boolean isPackageLaunchable(String packageName) {
        return packageName != null && getHostPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    public List<PackageInfo> getOutsideInstalledApps() {
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo pi : getHostPackageManager().getInstalledPackages(0)) {
            if (!isIgnorePkg(pi.packageName)) {
                list.add(pi);
            }
        }
        return list;
    }

    /**
     * The phone's apps that the user installed (updated system apps and the Google Play services
     * family count too).
     */
    public List<PackageInfo> getOutsideRealInstalledApps() {
        List<PackageInfo> list = new ArrayList<>();
        for (PackageInfo pi : getOutsideInstalledApps()) {
            ApplicationInfo ai = pi.applicationInfo;
            boolean system = ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
            if (!system || GmsSupport.isGmsFamilyPackage(pi.packageName)) {
                list.add(pi);
            }
        }
        return list;
    }

    /**
     * The APKs in a directory (and its sub-directories), parsed, leaving out the listed packages.
     */
    public List<PackageInfo> findAndParseAPKsByPath(File dir, List<String> blacklist) {
        List<PackageInfo> list = new ArrayList<>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                list.addAll(findAndParseAPKsByPath(file, blacklist));
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                PackageInfo pi = AppManagerService.parseApk(getHostPackageManager(), file.getAbsolutePath(), 0);
                if (pi != null && (blacklist == null || !blacklist.contains(pi.packageName))) {
                    list.add(pi);
                }
            }
        }
        return list;
    }

    /**
     * True when the APK carries native code for 64-bit ABIs only, which the engine can not run.
     */
    public boolean is64BitsApp(String packageName) {
        String apk = null;
        EsInstalledApkInfo info = getInstalledAppInfo(packageName, 0);
        if (info != null) {
            apk = info.apkPath;
        } else {
            try {
                apk = getHostPackageManager().getApplicationInfo(packageName, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        boolean has64 = false;
        boolean has32 = false;
        try {
            ZipFile zip = new ZipFile(apk);
            try {
                java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/")) {
                        has64 = true;
                    } else if (name.startsWith("lib/armeabi") || name.startsWith("lib/x86/")) {
                        has32 = true;
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return false;
        }
        return has64 && !has32;
    }

    public String[] getPkgPermission(String packageName) {
        PackageInfo pi = AppManagerService.get().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        if (pi == null) {
            try {
                pi = getHostPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return pi.requestedPermissions;
    }

    // ---- launching ----

    /**
     * The copy's launcher intent, carrying its user id; null when the user holds no copy or
     * neither the phone nor the copy's own APK names a launcher activity.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        if (!isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        Intent intent = getHostPackageManager().getLaunchIntentForPackage(packageName);
        ComponentName own = intent == null ? AppManagerService.get().getLauncherActivity(packageName) : null;
        if (own != null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(own)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent != null) {
            intent.putExtra(EXTRA_USER_ID, userId);
        }
        return intent;
    }

    public Intent getNotificationIntent(int userId, String packageName) {
        Intent intent = getLaunchIntent(packageName, userId);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void setUiCallback(Intent intent, UiCallback callback) {
        if (intent != null) {
            uiCallbacks.put(intent, callback);
        }
    }

    /**
     * The UI callback set on this very intent, taken off it.
     */
    public UiCallback takeUiCallback(Intent intent) {
        return intent == null ? null : uiCallbacks.remove(intent);
    }

    public void setPackageLaunch(int userId, String packageName, boolean launched) {
        AppManagerService.get().setPackageLaunch(userId, packageName, launched);
    }

    public void forceStopApp(String packageName, int userId) {
        ActivityService.get().stopPackage(packageName, userId);
    }

    public boolean isAppRunning(String packageName, int userId) {
        return ActivityService.get().isAppRunning(packageName, userId);
    }

    // ---- shortcuts ----

    private static String shortcutId(int userId, String packageName) {
        return "vbox_" + userId + "_" + packageName;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The copy's label and icon as its APK gives them, or null when the user holds no copy.
     */
    private Object[] labelAndIcon(int userId, String packageName) {
        PackageInfo pi = isAppInstalledAsUser(userId, packageName)
                ? AppManagerService.get().getPackageInfo(packageName, 0) : null;
        if (pi == null || pi.applicationInfo == null) {
            return null;
        }
        PackageManager pm = getHostPackageManager();
        return new Object[]{String.valueOf(pi.applicationInfo.loadLabel(pm)), toBitmap(pi.applicationInfo.loadIcon(pm))};
    }

    /**
     * Pins a launcher shortcut that opens the user's copy; the callback may replace the icon and
     * name. False when there is no copy to open.
     */
    public boolean createShortcut(int userId, String packageName, ShortcutCallback callback) {
        Object[] li = labelAndIcon(userId, packageName);
        if (li == null) {
            return false;
        }
        String name = (String) li[0];
        Bitmap icon = (Bitmap) li[1];
        if (callback != null) {
            Bitmap b = callback.getIcon(icon);
            String n = callback.getName(name);
            icon = b != null ? b : icon;
            name = n != null ? n : name;
        }
        return addShortcut(userId, packageName, icon, name);
    }

    /**
     * Pins a shortcut for the copy with this icon and name (each falls back to the copy's own).
     */
    public boolean addShortcut(int userId, String packageName, Bitmap icon, String name) {
        Intent target = getLaunchIntent(packageName, userId);
        if (target == null) {
            return false;
        }
        if (icon == null || name == null) {
            Object[] li = labelAndIcon(userId, packageName);
            name = name != null ? name : (String) li[0];
            icon = icon != null ? icon : (Bitmap) li[1];
        }
        Context ctx = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
            if (sm != null && sm.isRequestPinShortcutSupported()) {
                ShortcutInfo info = new ShortcutInfo.Builder(ctx, shortcutId(userId, packageName))
                        .setShortLabel(name)
                        .setIcon(Icon.createWithBitmap(icon))
                        .setIntent(target)
                        .build();
                return sm.requestPinShortcut(info, null);
            }
        }
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        install.putExtra("duplicate", false);
        ctx.sendBroadcast(install);
        return true;
    }

    /**
     * Takes the copy's shortcut off the launcher; shortcut is the intent it was made with (the
     * copy's launch intent when null).
     */
    public boolean removeShortcut(int userId, String packageName, Intent shortcut, ShortcutCallback callback) {
        Intent target = shortcut != null ? shortcut : getLaunchIntent(packageName, userId);
        Object[] li = labelAndIcon(userId, packageName);
        if (target == null || li == null) {
            return false;
        }
        String name = (String) li[0];
        if (callback != null && callback.getName(name) != null) {
            name = callback.getName(name);
        }
        Context ctx = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
            if (sm != null) {
                sm.disableShortcuts(Collections.singletonList(shortcutId(userId, packageName)));
            }
        }
        Intent uninstall = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        uninstall.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        ctx.sendBroadcast(uninstall);
        return true;
    }

    // ---- package and process events ----

    public void registerListener(ClientCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void unregisterListener(ClientCallback callback) {
        listeners.remove(callback);
    }

    public void notifyPackageChanged(String packageName) {
        for (ClientCallback cb : listeners) {
            try {
                cb.onPackageChanged(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyPackageRemoved(String packageName) {
        for (ClientCallback cb : listeners) {
            try {
                cb.onPackageRemoved(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyProcessStarted(int pid, String packageName) {
        for (ClientCallback cb : listeners) {
            try {
                cb.onProcessStarted(pid, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void notifyProcessDied(int pid, String packageName) {
        for (ClientCallback cb : listeners) {
            try {
                cb.onProcessDied(pid, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
