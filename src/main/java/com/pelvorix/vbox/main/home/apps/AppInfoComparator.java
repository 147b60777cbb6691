/*
 * Stateless singleton Comparator that casts both arguments to EsInstalledApkInfo and leaves the
 * ordering to AppListLoader.compareApps.
 */
package com.pelvorix.vbox.main.home.apps;

import com.pelvorix.vbox.parcel.EsInstalledApkInfo;

import java.util.Comparator;

final class AppInfoComparator implements Comparator {
	private static final AppInfoComparator INSTANCE = new AppInfoComparator();

	private AppInfoComparator() {
	}

	public static Comparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(Object a, Object b) {
		return AppListLoader.compareApps((EsInstalledApkInfo) a, (EsInstalledApkInfo) b);
	}
}
