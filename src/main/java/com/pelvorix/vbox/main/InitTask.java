/*
 * A single shared Runnable, scheduled from ESApplication.initStatistics, whose run creates the
 * PackageMonitor by calling its getInstance.
 */
package com.pelvorix.vbox.main;

import com.pelvorix.vbox.main.home.apps.PackageMonitor;

final class InitTask implements Runnable {

	private static final InitTask INSTANCE = new InitTask();

	private InitTask() {
	}

	public static Runnable getInstance() {
		return INSTANCE;
	}

	public void run() {
		PackageMonitor.getInstance();
	}

}
