/*
 * Does the blocking install work behind AppInstallPresenter.installApk on the deferred manager. If
 * user 0 has no copy of the package, it installs the APK through the presenter's AppListLoader.
 * Otherwise it picks a free user id, creates or renames that user and installs the package for it.
 * Each failure throws IllegalStateException, which rejects the promise, so the presenter's done
 * callbacks do not run.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.parcel.EsInstalledApkInfo;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.inf.LibUserManager;

final class InstallAppRunnable implements Runnable {

    private final AppInstallPresenter presenter;
    private final ApkDataLite lite;

    private final AppInstallPresenter.InstallState state;

    private InstallAppRunnable(AppInstallPresenter presenter, ApkDataLite lite,
                               AppInstallPresenter.InstallState state) {
        this.presenter = presenter;
        this.lite = lite;
        this.state = state;
    }

    public static Runnable create(AppInstallPresenter presenter, ApkDataLite lite,
                           AppInstallPresenter.InstallState state) {
        return new InstallAppRunnable(presenter, lite, state);
    }

    @Override
    public void run() {
        EsInstalledApkInfo info = LibAppPluginOps.getInstalledAppInfo(lite.packageName, 0);
        state.installed = (info != null);

        if (state.installed) {
            // Pick the first user id that is not taken yet
            int[] ids = info.getInstalledUsers();
            // Defaults to the array length, so [0,1,2] gives 3 and an empty array gives 0; for
            // [0,1,3] the loop stops at index 2 and picks 2.
            int id = ids.length;
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != i) {
                    id = i;
                    break;
                }
            }

            state.userId = id;
            // A missing user is created with the label from AppInfoHelper plus the id, such as
            // label followed by " 2"; an existing user only gets that name.
            if (LibUserManager.getUserInfo(id) == null) {
                if (LibUserManager.createUser(AppInfoHelper.getWhatsAppLabel(
                        presenter.activity) + " " + id, 2) == null) {
                    throw new IllegalStateException();
                }
            } else {
                LibUserManager.setUserName(id, AppInfoHelper.getWhatsAppLabel(
                        presenter.activity) + " " + id);
            }
            // Installs the existing package for the chosen user; state.userId is already set, so
            // the result callback builds a clone item.
            if (!LibAppPluginOps.installPackageAsUser(id, lite.packageName)) {
                throw new IllegalStateException();
            }
        } else {
            // A first install leaves state.userId at 0, so the result callback treats it as a
            // plain app.
            if (!presenter.appLoader.installApk(lite).isSuccess) {
                throw new IllegalStateException();
            }
        }
    }
}
