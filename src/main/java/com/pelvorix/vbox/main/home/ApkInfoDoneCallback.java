/*
 * Fills the shared InstallState with the installed app once the install promise resolves.
 * AppInstallPresenter.installApk registers it before InstallResultDoneCallback on the same
 * promise, which reads state.app; the promise result itself is ignored.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.ApkDataLite;

import org.jdeferred.DoneCallback;

final class ApkInfoDoneCallback implements DoneCallback {

    private final AppInstallPresenter.InstallState state;
    private final ApkDataLite lite;

    private ApkInfoDoneCallback(AppInstallPresenter.InstallState state,
                                ApkDataLite lite) {
        this.state = state;
        this.lite = lite;
    }

    public static DoneCallback create(AppInstallPresenter.InstallState state, ApkDataLite lite) {
        return new ApkInfoDoneCallback(state, lite);
    }

    @Override
    public void onDone(Object result) {
        // Left null when the cache has no entry for the package, and for a first install
        // InstallResultDoneCallback then returns without touching the view.
        state.app = AppInfoCache.getInstance().getAppInfo(lite.packageName);
    }
}
