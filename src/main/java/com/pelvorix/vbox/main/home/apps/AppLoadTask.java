package com.pelvorix.vbox.main.home.apps;

import java.util.concurrent.Callable;

/**
 * Callable that returns host.loadAppList(), letting the load run on an executor.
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
		return host.loadAppList();
	}
}
