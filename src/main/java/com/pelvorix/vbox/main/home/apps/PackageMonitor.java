/*
 * Tracks the device's installed packages in a shared static list, plus a soft-referenced ApkData
 * cache, from the first getInstance call onward. That first call registers one receiver for
 * package removed, added and replaced broadcasts and takes a snapshot from PackageManager. The
 * receiver skips the host package and packages LibAppPluginOps marks as ignored. Removals drop the
 * package from the list and the cache; additions append it and cache freshly built ApkData. No
 * events are tracked before getInstance runs, because the receiver is registered only there.
 */
package com.pelvorix.vbox.main.home.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.models.ApkData;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibGmsSupport;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps installedPackages and apkDataCache in step with package add, replace and remove
 * broadcasts.
 */
public class PackageMonitor {
	private static PackageMonitor instance;
	public static List<PackageInfo> installedPackages;
	private static Map<String, SoftReference<ApkData>> apkDataCache;
	private static BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getData() == null) {
				return;
			}
			// For a "package:" data URI, the scheme-specific part is the bare package name.
			String pkg = intent.getData().getSchemeSpecificPart();
			if (LibAppPluginOps.getHostPkg().equals(pkg) || LibAppPluginOps.isIgnorePkg(pkg)) {
				return;
			}
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				removePackage(pkg);
			} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				addPackage(pkg);
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
				// A replace goes through the same path as an add. addPackage leaves a package that
				// is already listed unchanged.
				addPackage(pkg);
			}
		}
	};

	private PackageMonitor() {
	}

	public static PackageMonitor getInstance() {
		// installedPackages is public, so if a caller sets it to null, the next call rebuilds the
		// snapshot and starts a new empty cache. The receiver stays registered only once.
		if (instance == null || installedPackages == null) {
			synchronized (PackageMonitor.class) {
				if (instance == null) {
					instance = new PackageMonitor();
					IntentFilter filter = new IntentFilter();
					filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
					filter.addAction(Intent.ACTION_PACKAGE_ADDED);
					filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
					filter.addDataScheme("package");
					ESApplication.getInstance().registerReceiver(packageReceiver, filter);
				}
				if (installedPackages == null) {
					installedPackages = new ArrayList<>(ESApplication.getInstance().getPackageManager().getInstalledPackages(0));
					apkDataCache = new HashMap<>();
				}
			}
		}
		return instance;
	}


	/**
	 * Returns null for the host package, for system apps, and when neither source dir is set.
	 */
	private static ApkData buildApkData(PackageInfo pkgInfo, PackageManager pm) {
		if (LibAppPluginOps.getHostPkg().equals(pkgInfo.packageName)) {
			return null;
		}
		ApkData apkData = null;
		if (!isSystemApp(pkgInfo)) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			// publicSourceDir is preferred; sourceDir is used only when it is null.
			String sourceDir = appInfo.publicSourceDir != null ? appInfo.publicSourceDir : appInfo.sourceDir;
			if (sourceDir != null) {
				apkData = new ApkData();

				apkData.packageName = pkgInfo.packageName;
				apkData.installed = true;
				apkData.sourceDir = sourceDir;
				apkData.icon = appInfo.loadIcon(pm);
				apkData.label = appInfo.loadLabel(pm);
				EsInstalledApkInfo installedApkInfo = LibAppPluginOps.getInstalledAppInfo(pkgInfo.packageName, 0);
				if (installedApkInfo != null) {
					// Left at its default when the plugin layer has no record of the package.
					apkData.installedUserCount = installedApkInfo.getInstalledUsers().length;
				}
			}
		}
		return apkData;
	}

	private static boolean isSystemApp(PackageInfo pkgInfo) {
		// A package counts as a system app only if FLAG_SYSTEM is set and it is not in the GMS
		// family, so GMS packages are treated as user apps.
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && !LibGmsSupport.isGmsFamilyPackage(pkgInfo.packageName);
	}

	private static void removePackage(String pkg) {
		if (installedPackages != null) {
			synchronized (installedPackages) {
				for (PackageInfo info : installedPackages) {
					if (info.packageName.equals(pkg)) {
						// The break is required: removing from the list and then continuing the
						// for-each would throw ConcurrentModificationException.
						installedPackages.remove(info);
						break;
					}
				}
			}
			if (apkDataCache != null) {
				apkDataCache.remove(pkg);
			}
		}
	}

	private static void addPackage(String pkg) {
		try {
			// getPackageInfo throws NameNotFoundException if the package has already gone; the
			// exception is printed and nothing changes.
			PackageInfo packageInfo = ESApplication.getInstance().getPackageManager()
					.getPackageInfo(pkg, 0);
			if (installedPackages != null) {
				for (PackageInfo info : installedPackages) {
					if (info.packageName.equals(pkg)) {
						// An early return here also skips rebuilding the cached ApkData.
						return;
					}
				}
				installedPackages.add(packageInfo);
			}
			ApkData apkData = buildApkData(packageInfo, ESApplication.getInstance().getPackageManager());
			if (apkDataCache != null && apkData != null) {
				apkDataCache.put(pkg, new SoftReference<ApkData>(apkData));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
