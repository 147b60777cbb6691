package com.pelvorix.vbox.main.home.apps;

import java.util.concurrent.Callable;

/**
 * Callable that returns AppListLoader.access$1700(host), letting the load run on an executor.
 */
final class AppLoadTask implements Callable {
	private final AppListLoader host;

	private AppLoadTask(AppListLoader host) {
		this.host = host;
	}

	public static Callable create(AppListLoader host) {
		return new AppLoadTask(host);
	}

	@Override
	public Object call() throws Exception {
		return AppListLoader.access$1700(host);
	}
}
