package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.cloud.TaskScheduler;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.bellevo.ui.inf.LibAppPluginOps;

/**
 * Per-package install callbacks for a batch. UI changes are posted through TaskScheduler rather
 * than made here.
 */
class BatchInstallListener implements LibAppPluginOps.ApkRequestListener {

    final BatchInstallThread thread;

    BatchInstallListener(BatchInstallThread thread) {
        this.thread = thread;
    }

    @Override
    public void onRequestInstall(String pkg, String existedPkg, boolean isChildApp) {
        // The item is shown once the engine has the package installed.
        AppInfo app = AppInfoCache.getInstance().getAppInfo(pkg);
        if (app != null) {
            TaskScheduler.getInstance().post(ListenerItemRunnable.create(this, app));
        }

        // Every successful package posts another dismiss and guide switch, so the dialog is dismissed
        // after the first success.
        if (app != null) {
            TaskScheduler.getInstance().post(DismissInstallDialogRunnable.create(thread.presenter.view));
            TaskScheduler.getInstance().post(EnableLaunchGuideRunnable.create(thread.presenter.view));
        }
    }

    @Override
    public void onRequestUninstall(String pkg) {

    }
}
