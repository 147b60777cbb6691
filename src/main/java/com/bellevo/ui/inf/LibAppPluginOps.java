/*
 * Static facade over the ClientCore singleton covering process-role setup, startup, package
 * install and removal, shortcuts, installed-app queries and delegate registration. Most methods
 * forward their arguments and return ClientCore's result unchanged. The rest adapt this package's
 * listener and init types into ClientCore's callback interfaces, turning a null listener into
 * callbacks that do nothing or return null. initialize registers the process-role callback, and
 * startup boots the core with a Context and an AppScheduler.
 */
package com.bellevo.ui.inf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.pelvorix.vbox.server.esservice.am.AppScheduler;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

public class LibAppPluginOps {

    /**
     * Adapts VboxInit to ClientCore.ProcessCallback. Each callback checks vboxInit for null, so
     * passing null still initializes ClientCore but runs no role code.
     */
    public static void initialize(final VboxInit vboxInit) {
        ClientCore.get().initialize(new ClientCore.ProcessCallback() {
            @Override
            public void onMainProcess() {
                if (vboxInit != null) {
                    vboxInit.onMainProcess();
                }
            }

            @Override
            public void onVirtualProcess() {
                if (vboxInit != null) {
                    // ClientCore's virtual-process role maps to onVboxProcess; the other four
                    // roles keep the same name on both sides.
                    vboxInit.onVboxProcess();
                }
            }

            @Override
            public void onServerProcess() {
                if (vboxInit != null) {
                    vboxInit.onServerProcess();
                }
            }

            @Override
            public void onChildProcess() {
                if (vboxInit != null) {
                    vboxInit.onChildProcess();
                }
            }

            @Override
            public void onLocalProcess() {
                if (vboxInit != null) {
                    vboxInit.onLocalProcess();
                }
            }
        });
    }

    /**
     * Any Throwable from startup, Errors included, is printed and passed on to the caller.
     */
    public static void startup(Context context, AppScheduler appScheduler) {
        try {
            ClientCore.get().startup(context, appScheduler);
        } catch (Throwable e) {
            e.printStackTrace();
            // startup declares no checked exceptions, so this catch-all rethrow compiles and can
            // only pass on unchecked exceptions or Errors.
            throw e;
        }
    }

    public static boolean isMainProcess() {
        return ClientCore.get().isMainProcess();
    }

    public static EsInstallResult installPackage(String filePath, int flag) {
        return ClientCore.get().installPackage(filePath, flag);
    }

    public static boolean uninstallPackageAsUser(String pkgName, int userId) {
        return ClientCore.get().uninstallPackageAsUser(pkgName, userId);
    }

    /**
     * Wraps the optional listener into a ShortcutCallback. With a null listener, getIcon and
     * getName both return null, and ClientCore receives those nulls. Returns ClientCore's removal
     * result.
     */
    public static boolean removeShortcut(int userId, String pkgName, Intent shortcut, final LibAppPluginOps.OnCreateShortcutListener listener) {
        ClientCore.ShortcutCallback shortcutCallback = new ClientCore.ShortcutCallback() {
            @Override
            public Bitmap getIcon(Bitmap original) {
                return listener != null ? listener.getIcon(original) : null;
            }

            @Override
            public String getName(String original) {
                return listener != null ? listener.getName(original) : null;
            }
        };

        return ClientCore.get().removeShortcut(userId, pkgName, shortcut, shortcutCallback);
    }

    public static void preApkOpt(String packageName) throws IOException {
        ClientCore.get().preApkOpt(packageName);
    }

    /**
     * A LinkedHashMap keeps the entries in insertion order for ClientCore. Install and uninstall
     * requests raised during the batch go to requestListener, and are dropped when it is null.
     */
    public static void installPackages(LinkedHashMap<String, Integer> appMap, final ApkRequestListener requestListener) {
        ClientCore.get().installPackages(appMap, new ClientCore.AppRequestListener() {
            @Override
            public void onRequestInstall(String pkgName, String existedPkgName, boolean isChildApp) {
                if (requestListener != null) {
                    requestListener.onRequestInstall(pkgName, existedPkgName, isChildApp);
                }
            }

            @Override
            public void onRequestUninstall(String packageName) {
                if (requestListener != null) {
                    requestListener.onRequestUninstall(packageName);
                }
            }
        });
    }

    public static boolean installPackageAsUser(int userId, String pkgName) {
        return ClientCore.get().installPackageAsUser(userId, pkgName);
    }

    /**
     * Uses the same adapter as removeShortcut: a null listener makes both the icon and name
     * callbacks return null.
     */
    public static void createShortcut(int userId, String pkgName, final LibAppPluginOps.OnCreateShortcutListener listener) {
        ClientCore.get().createShortcut(userId, pkgName, new ClientCore.ShortcutCallback() {
            @Override
            public Bitmap getIcon(Bitmap original) {
                return listener != null ? listener.getIcon(original) : null;
            }

            @Override
            public String getName(String original) {
                return listener != null ? listener.getName(original) : null;
            }
        });
    }

    public static Intent getNotificationIntent(int userId, String pkg) {
        return ClientCore.get().getNotificationIntent(userId, pkg);
    }

    public static boolean isIgnorePkg(String pkgName) {
        return ClientCore.get().isIgnorePkg(pkgName);
    }

    public static List<PackageInfo> getOutsideInstalledApps() {
        return ClientCore.get().getOutsideInstalledApps();
    }

    public static List<PackageInfo> getOutsideRealInstalledApps() {
        return ClientCore.get().getOutsideRealInstalledApps();
    }

    public static List<EsInstalledApkInfo> getInstalledApps(int flags) {
        return ClientCore.get().getInstalledApps(flags);
    }

    public static boolean isPackageLaunchable(String pkgName) {
        return ClientCore.get().isPackageLaunchable(pkgName);
    }

    public static boolean isAppInstalledAsUser(int userId, String pkgName) {
        return ClientCore.get().isAppInstalledAsUser(userId, pkgName);
    }

    public static boolean isAppInstalling() {
        return ClientCore.get().isAppInstalling();
    }

    public static String getHostPkg() {
        return ClientCore.get().getHostPkg();
    }

    public static EsInstalledApkInfo getInstalledAppInfo(String pkgName, int flags) {
        return ClientCore.get().getInstalledAppInfo(pkgName, flags);
    }

    public static List<PackageInfo> findAndParseAPKsByPath(File file, List<String> blacklist) {
        return ClientCore.get().findAndParseAPKsByPath(file, blacklist);
    }

    public static boolean is64BitsApp(String pkg) {
        return ClientCore.get().is64BitsApp(pkg);
    }

    public static String[] getPkgPermission(String pkg) {
        return ClientCore.get().getPkgPermission(pkg);
    }

    public static Intent getLaunchIntent(String mainAct, int userId) {
        return ClientCore.get().getLaunchIntent(mainAct, userId);
    }

    /**
     * LibUiCallback extends ClientCore.UiCallback, so the callback is handed over as is, without
     * wrapping.
     */
    public static void setUiCallback(Intent intent, final LibUiCallback callback) {
        ClientCore.get().setUiCallback(intent, callback);
    }

    public static void setPackageLaunch(int userId, String pkgName, boolean enabled) {
        ClientCore.get().setPackageLaunch(userId, pkgName, enabled);
    }

    public static void setComponentDelegate(LibComponentProxy libComponentProxy) {
            ClientCore.get().setComponentDelegate(libComponentProxy);
    }

    public static void setPhoneInfoDelegate(LibPhoneInfoProxy libPhoneInfoProxy) {
        ClientCore.get().setPhoneInfoDelegate(libPhoneInfoProxy);
    }

    public static void setTaskDescriptionDelegate(LibTaskDescriptionProxy libTaskDescriptionProxy) {
        ClientCore.get().setTaskDescriptionDelegate(libTaskDescriptionProxy);
    }

    public static void forceStopApp(String pkgName, int userId) {
        ClientCore.get().forceStopApp(pkgName, userId);
    }

    public static void setHomeAppPid(int pid) {
        ClientCore.get().setHomeAppPid(pid);
    }

    public static void waitForEngine() {
        ClientCore.get().waitForEngine();
    }

    /**
     * The two AppRequestListener adapters name the same positions differently:
     * existedPkgName/isChildApp in installPackages, sharedPkg/needOpt here. The values pass
     * through unchanged by position. A null listener makes both requests no-ops.
     */
    public static void setAppRequestListener(final ApkRequestListener listener) {
        ClientCore.get().setAppRequestListener(new ClientCore.AppRequestListener() {
            @Override
            public void onRequestInstall(String pkg, String sharedPkg, boolean needOpt) {
                if (listener != null) {
                    listener.onRequestInstall(pkg, sharedPkg, needOpt);
                }
            }

            @Override
            public void onRequestUninstall(String pkg) {
                if (listener != null) {
                    listener.onRequestUninstall(pkg);
                }
            }
        });
    }

    /**
     * Asks the host PackageManager obtained from ClientCore. An unknown package prints the
     * NameNotFoundException and returns null, so callers must null-check the result.
     */
    public static PackageInfo getOutsidePackageInfo(String pkg, int flags) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ClientCore.get().getHostPackageManager().getPackageInfo(pkg, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Receives the install and uninstall requests forwarded by installPackages and
     * setAppRequestListener.
     */
    public interface ApkRequestListener {
        void onRequestInstall(String pkg, String sharedPkg, boolean needOpt);

        void onRequestUninstall(String pkg);
    }

    public interface OnCreateShortcutListener {
        /**
         * 获取创建快捷方式时, 外部创建快捷方式的应用图标
         *
         * @param original 系统传进来的图标
         * @return 显示的快捷方式图标
         */
        Bitmap getIcon(Bitmap original);

        /**
         * 获取创建快捷方式时, 外部创建快捷方式的应用名称
         *
         * @param original 系统传进来的名称
         * @return 显示的快捷方式名称
         */
        String getName(String original);
    }


    /**
     * Declared abstract so it must be subclassed, yet every hook has an empty body. A subclass
     * overrides just the process roles it handles.
     */
    public abstract static class VboxInit {

        public void onMainProcess() {
        }

        public void onVboxProcess() {
        }

        public void onServerProcess() {

        }

        public void onChildProcess() {

        }

        public void onLocalProcess() {

        }

    }

    /**
     * Adds no members; it lets callers pass a ClientCore.UiCallback subtype to setUiCallback
     * through this package's own type.
     */
    public abstract static class LibUiCallback extends ClientCore.UiCallback {
    }

}
