/*
 * Builds AppInfo objects for installed plugin packages on first request and keeps them in a map
 * keyed by package, so later lookups return the same instance until remove drops it. Lookups and
 * inserts both lock the map. createAppInfo takes the same lock again inside getAppInfo, which
 * works because Java monitors are reentrant.
 */
package com.pelvorix.vbox.main.home.apps;

import android.text.TextUtils;

import com.pelvorix.vbox.main.ESApplication;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.HashMap;
import java.util.Map;

public class AppInfoCache {

	private static final AppInfoCache INSTANCE = new AppInfoCache();
	private final Map<String, AppInfo> cache = new HashMap<>();

	public static AppInfoCache getInstance() {
		return INSTANCE;
	}

	public AppInfo getAppInfo(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		AppInfo appInfo;
		synchronized (cache) {
			appInfo = cache.get(key);
			if (appInfo == null) {
				// A lookup that finds no installed package returns null and caches nothing, so the
				// next call queries again.
				appInfo = createAppInfo(key);
			}
		}
		return appInfo;
	}

	public void remove(String key) {
		synchronized (cache) {
			cache.remove(key);
		}
	}

	private AppInfo createAppInfo(String key) {
		EsInstalledApkInfo installedAppInfo = LibAppPluginOps.getInstalledAppInfo(key, 0);
		if (installedAppInfo != null) {
			AppInfo info = new AppInfo(ESApplication.getInstance(), installedAppInfo,
					AppInfoHelper.getWhatsAppLabel(ESApplication.getInstance()) + " " + 0, 0);
			synchronized (cache) {
				cache.put(key, info);
			}
			return info;
		}
		return null;
	}
}
