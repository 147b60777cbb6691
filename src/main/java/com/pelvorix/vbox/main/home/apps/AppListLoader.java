package com.pelvorix.vbox.main.home.apps;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.vbox.main.abs.ui.TaskManager;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.CloneAppItem;
import com.pelvorix.vbox.main.util.ConfigManager;
import com.pelvorix.vbox.parcel.EsInstallResult;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibUserManager;

import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the grid's items from the engine: for each installed package its first copy (user 0) and
 * one CloneAppItem per further user, each with the user's name and background.
 */
public class AppListLoader {
    private final Context context;

    public AppListLoader(Activity activity) {
        context = activity;
    }

    /**
     * Loads in the background; the promise's callbacks run on the main thread.
     */
    @SuppressWarnings("unchecked")
    public Promise<List<AppItem>, Throwable, Void> getAppList() {
        return (Promise) TaskManager.getDeferredManager().when(AppLoadTask.create(this));
    }

    List<AppItem> loadAppList() {
        List<AppItem> items = new ArrayList<>();
        List<EsInstalledApkInfo> installed = LibAppPluginOps.getInstalledApps(0);
        if (installed == null) {
            return items;
        }
        installed = new ArrayList<>(installed);
        Collections.sort(installed, AppInfoComparator.getInstance());
        for (EsInstalledApkInfo info : installed) {
            AppInfo app = AppInfoCache.getInstance().getAppInfo(info.packageName);
            if (app == null) {
                continue;
            }
            for (int userId : info.getInstalledUsers()) {
                String name = LibUserManager.getUserNameById(userId);
                int background = LibUserManager.getUserBackground(userId);
                if (userId == 0) {
                    if (!TextUtils.isEmpty(name)) {
                        app.setCustomName(name);
                    }
                    app.setColorIndex(background);
                    items.add(app);
                } else {
                    items.add(new CloneAppItem(app, userId, name, background));
                }
            }
        }
        return items;
    }

    /**
     * In the order the packages were installed, then by package name.
     */
    static int compareApps(EsInstalledApkInfo a, EsInstalledApkInfo b) {
        if (a.installTime != b.installTime) {
            return a.installTime < b.installTime ? -1 : 1;
        }
        return String.valueOf(a.packageName).compareTo(String.valueOf(b.packageName));
    }

    /**
     * First install of a package into the engine, in the install mode the user chose.
     */
    public EsInstallResult installApk(ApkDataLite lite) {
        int mode = ConfigManager.getInstance().getInt("installMode", 32);
        return LibAppPluginOps.installPackage(lite.apkPath, mode);
    }

    public void removeApp(AppItem item, int userId) {
        LibAppPluginOps.uninstallPackageAsUser(item.getPackageName(), userId);
        if (userId == 0) {
            AppInfoCache.getInstance().remove(item.getPackageName());
        }
    }
}
