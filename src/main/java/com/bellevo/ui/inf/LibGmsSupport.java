/*
 * Static pass-through asking GmsSupport whether a package name belongs to its GMS family.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.hook.gms.GmsSupport;

public class LibGmsSupport  {

    public static boolean isGmsFamilyPackage(String packageName) {
        return GmsSupport.isGmsFamilyPackage(packageName);
    }
}
