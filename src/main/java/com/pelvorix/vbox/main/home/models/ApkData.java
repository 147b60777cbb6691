package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * An APK found on the phone: where it lives, how it looks and how many engine users have it.
 */
public class ApkData {
    public String packageName;
    public String sourceDir;
    public boolean isCloneApp;
    public boolean installed;
    public Drawable icon;
    public CharSequence label;
    public int installedUserCount;
}
