/*
 * Holds the engine's first copy (user 0) of a package. The label and icon are resolved once, in
 * the constructor, and the getters then return those stored values. Equality and hashing use the
 * package name alone.
 */
package com.pelvorix.vbox.main.home.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

/**
 * The engine's first copy (user 0) of an installed package, with the label and icon read from its
 * APK.
 */
public class AppInfo extends AppItem {
    public String packageName;
    public String name;
    public Drawable icon;
    public String apkPath;
    public int flags;

    /**
     * customName and colorIndex are stored as given. The name and icon come from an
     * ApplicationInfo resolved through the host PackageManager.
     */
    public AppInfo(Context context, EsInstalledApkInfo info, String customName, int colorIndex) {
        this.packageName = info.packageName;
        this.apkPath = info.apkPath;
        this.flags = info.flags;
        this.customName = customName;
        this.colorIndex = colorIndex;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        // The host's own install of the package is tried first. If the host doesn't know the
        // package, the lookup falls back to info.getApplicationInfo(0).
        try {
            appInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = info.getApplicationInfo(0);
        }
        // Even the fallback ApplicationInfo is read through the host PackageManager. When neither
        // lookup gives an ApplicationInfo, the tile shows the package name and the default
        // activity icon.
        if (appInfo != null) {
            name = appInfo.loadLabel(pm).toString();
            icon = appInfo.loadIcon(pm);
        } else {
            name = packageName;
            icon = pm.getDefaultActivityIcon();
        }
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public String getApkPath() {
        return apkPath;
    }

    /**
     * Two AppInfo objects for the same package are equal even if their names, icons or colours
     * differ. TextUtils.equals also treats two null package names as equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && TextUtils.equals(packageName, ((AppInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        // A null package name hashes to 0, which keeps hashCode consistent with equals.
        return packageName == null ? 0 : packageName.hashCode();
    }
}
