// Stand-in for the virtual-app engine's PackageInfoUtils: the version name of a package, from the
// engine's record of the copy's APK, else from the host PackageManager.
package com.pelvorix.vbox.helper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.pelvorix.vbox.server.esservice.pm.AppManagerService;

public class PackageInfoUtils {

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = AppManagerService.get().getPackageInfo(packageName, 0);
        if (info == null) {
            try {
                info = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                return null;
            }
        }
        return info.versionName;
    }
}
