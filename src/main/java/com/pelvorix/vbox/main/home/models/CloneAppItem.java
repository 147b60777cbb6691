/*
 * Represents a copy of an app under another engine user. It shares one AppInfo with the first copy
 * and forwards the package name, icon, flags and APK path to it. Only its user id, custom name and
 * colour are its own.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A further copy of an installed app, running as its own engine user.
 */
public class CloneAppItem extends AppItem {
    public AppInfo appInfo;
    public int userId;

    public CloneAppItem(AppInfo appInfo, int userId, String customName, int colorIndex) {
        this.appInfo = appInfo;
        this.userId = userId;
        this.customName = customName;
        this.colorIndex = colorIndex;
    }

    @Override
    public String getPackageName() {
        return appInfo.packageName;
    }

    @Override
    public String getName() {
        // An empty or null custom name falls back to the shared AppInfo's label.
        return TextUtils.isEmpty(customName) ? appInfo.name : customName;
    }

    @Override
    public Drawable getIcon() {
        return appInfo.icon;
    }

    @Override
    public int getFlags() {
        return appInfo.flags;
    }

    @Override
    public String getApkPath() {
        return appInfo.apkPath;
    }

    /**
     * The class and the user id are compared as well as the package. So an app's copies differ
     * from one another, and a CloneAppItem never equals the AppInfo it wraps.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CloneAppItem && ((CloneAppItem) o).userId == userId
                && TextUtils.equals(getPackageName(), ((CloneAppItem) o).getPackageName());
    }

    @Override
    public int hashCode() {
        // Combines the package hash and the user id, matching the two fields that equals compares.
        return getPackageName().hashCode() * 31 + userId;
    }
}
