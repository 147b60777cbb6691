/*
 * Static pass-through that fetches a package's PackageInfo for a given user id from the shared
 * PackageManagerClient instance.
 */
package com.bellevo.ui.inf;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.client.managers.PackageManagerClient;

public class LibPackageManager {

    public static PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        return PackageManagerClient.get().getPackageInfo(packageName, flags, userId);
    }

}
