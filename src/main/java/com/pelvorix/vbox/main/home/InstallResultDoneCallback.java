/*
 * Adds the newly installed item to the home view once the install promise resolves, reading the
 * InstallState filled by InstallAppRunnable and ApkInfoDoneCallback. After a clone or plain add,
 * it posts dismissal of the install dialog and enabling of the launch guide through TaskScheduler.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.cloud.TaskScheduler;
import com.pelvorix.vbox.main.home.models.CloneAppItem;

import org.jdeferred.DoneCallback;

final class InstallResultDoneCallback implements DoneCallback {

    private final AppInstallPresenter presenter;
    private final AppInstallPresenter.InstallState state;

    private InstallResultDoneCallback(AppInstallPresenter presenter,
                                      AppInstallPresenter.InstallState state) {
        this.presenter = presenter;
        this.state = state;
    }

    public static DoneCallback create(AppInstallPresenter presenter,
                               AppInstallPresenter.InstallState state) {
        return new InstallResultDoneCallback(presenter, state);
    }

    @Override
    public void onDone(Object result) {
        // A package that was already installed and went to user 3 becomes a clone named with the
        // app name plus " 3"; a first install keeps userId 0 and takes the plain branch.
        boolean clone = (state.installed && (state.userId != 0));
        if (clone) {
            CloneAppItem item = new CloneAppItem(state.app, state.userId,
                    state.app.name + " " + state.userId, 0);
            // The item is added while marked installing, then updated as no longer installing and
            // new, so the view gets two calls for the same item.
            item.isInstalling = true;
            presenter.view.onAppAdded(item);
            item.isInstalling = false;
            item.isNew = true;
            presenter.view.updateApp(item);
        } else if (state.app != null) {
            state.app.isInstalling = true;
            presenter.view.onAppAdded(state.app);
            state.app.isInstalling = false;
            state.app.isNew = true;
            presenter.view.updateApp(state.app);
        } else {
            // With nothing in the cache, the dialog is not dismissed and the launch guide is
            // not enabled.
            return;
        }

        TaskScheduler.getInstance().post(DismissInstallDialogRunnable.create(presenter.view));
        TaskScheduler.getInstance().post(EnableLaunchGuideRunnable.create(presenter.view));
    }
}
