/*
 * Defines the base type of every home-grid tile. Subclasses supply the package, name, icon and
 * flags. The shared state lives here: customName, colorIndex and the new and installing markers.
 */
package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * One tile of the home grid: an installed app, one of its copies, or the add tile.
 */
public abstract class AppItem {
    /**
     * Protected so that the subclass constructors can set it directly. AppInfo.getName doesn't
     * read it, but CloneAppItem.getName does.
     */
    protected String customName;
    protected int colorIndex;
    public boolean isNew;
    public boolean isInstalling;

    public abstract String getPackageName();

    public abstract String getName();

    public abstract Drawable getIcon();

    public abstract int getFlags();

    public CharSequence getTitle() {
        return getName();
    }

    public boolean isInstalling() {
        return isInstalling;
    }

    /**
     * The red point simply mirrors isNew.
     */
    public boolean hasRedPoint() {
        return isNew;
    }

    /**
     * Returns null by default, as for the add tile. AppInfo and CloneAppItem return the APK path
     * of their package.
     */
    public String getApkPath() {
        return null;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }
}
