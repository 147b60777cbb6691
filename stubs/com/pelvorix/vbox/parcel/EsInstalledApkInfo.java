// Stand-in for the virtual-app engine's parcel EsInstalledApkInfo: a package installed in the
// engine, its APK, install flags and the users holding a copy of it.
package com.pelvorix.vbox.parcel;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Arrays;

public class EsInstalledApkInfo {
    public String packageName;
    public String apkPath;
    /**
     * True when the APK is the one the phone has installed (not a copy kept by the engine).
     */
    public boolean dependSystem;
    public int flags;
    public long installTime;
    int[] installedUsers;

    public EsInstalledApkInfo(String packageName, String apkPath, boolean dependSystem, int flags,
                              long installTime, int[] installedUsers) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.dependSystem = dependSystem;
        this.flags = flags;
        this.installTime = installTime;
        this.installedUsers = installedUsers.clone();
        Arrays.sort(this.installedUsers);
    }

    /**
     * Ascending user ids.
     */
    public int[] getInstalledUsers() {
        return installedUsers.clone();
    }

    /**
     * The application info read from the APK, with its paths set so labels and icons load; null
     * when the APK can no longer be read.
     */
    public ApplicationInfo getApplicationInfo(int userId) {
        PackageInfo info = getPackageInfo(0);
        return info == null ? null : info.applicationInfo;
    }

    public PackageInfo getPackageInfo(int flags) {
        return com.pelvorix.vbox.server.esservice.pm.AppManagerService.get().getPackageInfo(packageName, flags);
    }
}
