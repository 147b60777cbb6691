// Stand-in for the virtual-app engine's PackageManagerClient: the client side of the package service.
package com.pelvorix.vbox.client.managers;

import android.content.pm.PackageInfo;

import com.pelvorix.vbox.server.esservice.pm.PackageService;

public class PackageManagerClient {
    private static final PackageManagerClient instance = new PackageManagerClient();

    public static PackageManagerClient get() {
        return instance;
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        return PackageService.get().getPackageInfo(packageName, flags, userId);
    }
}
