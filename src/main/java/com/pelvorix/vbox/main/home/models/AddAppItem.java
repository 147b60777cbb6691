package com.pelvorix.vbox.main.home.models;

import android.graphics.drawable.Drawable;

/**
 * The "+" tile at the end of the grid; it stands for no package.
 */
public class AddAppItem extends AppItem {

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public String getName() {
        return "+";
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public int getFlags() {
        return 0;
    }
}
