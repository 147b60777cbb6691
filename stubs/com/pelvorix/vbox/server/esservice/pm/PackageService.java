// Stand-in for the virtual-app engine's package service: package queries for a user's copies,
// answered from the app service's records.
package com.pelvorix.vbox.server.esservice.pm;

import android.content.pm.PackageInfo;
import android.os.Binder;

public class PackageService extends Binder {
    private static PackageService instance;

    public static synchronized void init() {
        get();
    }

    public static synchronized PackageService get() {
        if (instance == null) {
            instance = new PackageService();
        }
        return instance;
    }

    /**
     * Null when the user holds no copy of the package.
     */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        if (!AppManagerService.get().isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        return AppManagerService.get().getPackageInfo(packageName, flags);
    }
}
