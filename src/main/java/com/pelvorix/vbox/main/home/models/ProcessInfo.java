package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * A running (or white-listed) app as the task manager and white-list screens show it; memUsed sums
 * the memory of the app's processes.
 */
public class ProcessInfo {
    public String appName;
    public long memUsed;
    public Drawable icon;
    public String packageName;
    public boolean isInWhiteList;

    public ProcessInfo(String appName, Long memUsed, Drawable icon, String packageName, boolean isInWhiteList) {
        this.appName = appName;
        this.memUsed = memUsed == null ? 0 : memUsed;
        this.icon = icon;
        this.packageName = packageName;
        this.isInWhiteList = isInWhiteList;
    }

    public ProcessInfo(String appName, Drawable icon, String packageName) {
        this(appName, 0L, icon, packageName, false);
    }
}
