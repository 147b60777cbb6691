/*
 * Presenter for the home app list, created with its view and registering itself through
 * view.setPresenter. It loads the list through AppListLoader with deferred done and fail
 * callbacks. A single install runs InstallAppRunnable on the deferred manager, followed by
 * ApkInfoDoneCallback and InstallResultDoneCallback, all three sharing one InstallState. A batch
 * install runs on a BatchInstallThread, and launching, shortcut creation and install calls go
 * through LibAppPluginOps, with user 0 for plain apps and the clone's userId for clones.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.os.Build;

import com.pelvorix.vbox.client.manager.ClientManager;
import com.pelvorix.vbox.main.abs.ui.TaskManager;
import com.pelvorix.vbox.main.cloud.TaskScheduler;
import com.pelvorix.vbox.main.home.HomeContract.HomePresenter;
import com.pelvorix.vbox.main.home.HomeContract.HomeView;
import com.pelvorix.vbox.main.home.apps.AppInfoCache;
import com.pelvorix.vbox.main.home.apps.AppListLoader;
import com.pelvorix.vbox.main.home.apps.ShortcutIconCreator;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppInfo;
import com.pelvorix.vbox.main.home.models.AppItem;
import com.pelvorix.vbox.main.home.models.CloneAppItem;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.List;

import jonathanfinerty.once.Once;

class AppInstallPresenter implements HomePresenter {

    HomeView view;
    AppListLoader appLoader;
    Activity activity;

    AppInstallPresenter(HomeView homeView) {
        view = homeView;
        // The view must already return its host activity here, because the loader and all later
        // launches and shortcuts use it.
        activity = view.getHostActivity();
        appLoader = new AppListLoader(activity);
        view.setPresenter(this);
    }

    public void refreshAndShowGuide() {
        loadApps();

        // Once keeps the tag across runs, so onLoadNothing is shown only the first time the tag is
        // checked, even though loadApps runs on every call.
        if (!Once.beenDone("Should show add app guide")) {
            view.onLoadNothing();
            Once.markDone("Should show add app guide");
        }
    }

    @Override
    public void launchItem(AppItem item) {
        try {
            String pkg = item.getPackageName();
            // Plain AppInfo items always run as user 0, and CloneAppItem items as their own
            // userId; any other AppItem type is ignored.
            if (item instanceof AppInfo) {
                ((AppInfo) item).isNew = false;
                LoadingActivity.launch(activity, ((AppInfo) item), 0);
                LibAppPluginOps.setPackageLaunch(0, pkg, true);
                addXiaomiShortcut(0, pkg, 0);
            } else if (item instanceof CloneAppItem) {
                ((CloneAppItem) item).isNew = false;
                LoadingActivity.launch(activity, ((CloneAppItem) item), ((CloneAppItem) item).userId);
                LibAppPluginOps.setPackageLaunch(((CloneAppItem) item).userId, pkg, true);
                addXiaomiShortcut(((CloneAppItem) item).userId, pkg, 0);
            }
        } catch (Throwable e) {
            // Any failure during launch is only printed, so the caller never sees it.
            e.printStackTrace();
        }
    }

    @Override
    public void loadApps() {
        // The loading state is shown before the asynchronous load. Exactly one of onAppsLoaded or
        // onLoadError follows.
        view.showLoading();

        appLoader.getAppList()
                .done(AppListDoneCallback.create(view))
                .fail(ErrorFailCallback.create(view));
    }

    @Override
    public void installPackages(List<ApkDataLite> apks, int flag) {
        // The install runs on its own thread so the caller is not blocked; results come back
        // through BatchInstallListener.
        BatchInstallThread thread = new BatchInstallThread(this, apks, flag);
        thread.start();
    }

    @Override
    public void showPackage(String pkg) {
        AppInfo app = AppInfoCache.getInstance().getAppInfo(pkg);
        // A package missing from the cache is skipped; the add is posted through TaskScheduler,
        // not done on the calling thread.
        if (app != null) {
            TaskScheduler.getInstance().post(ShowItemRunnable.create(this, app));
        }
    }

    @Override
    public void installApk(ApkDataLite lite) {
        // One InstallState per call carries installed, userId and app from the install step to the
        // two done callbacks.
        InstallState state = new InstallState();
        TaskManager.getDeferredManager()
                .when(InstallAppRunnable.create(this, lite, state))
                .then(ApkInfoDoneCallback.create(state, lite))
                .done(InstallResultDoneCallback.create(this, state));
    }

    @Override
    public void uninstallItem(AppItem item) {
        try {
            // The view drops the item before the loader removes it. Any item that is not an
            // AppInfo is cast to CloneAppItem, and a failed cast is caught and printed.
            view.onAppRemoved(item);
            if (item instanceof AppInfo) {
                appLoader.removeApp(item, 0);
            } else {
                appLoader.removeApp(item, ((CloneAppItem) item).userId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeItem(AppItem item) {
        // Only the view and the cache entry are cleared; the app itself is not uninstalled here.
        view.onAppRemoved(item);

        AppInfoCache.getInstance().remove(item.getPackageName());
    }

    @Override
    public void createShortcut(AppItem item) {
        // The icon creator takes the item's flags and name; items that are neither AppInfo nor
        // CloneAppItem get no shortcut.
        ShortcutIconCreator creator = new ShortcutIconCreator(activity, item.getFlags(), item.getName());

        if (item instanceof AppInfo) {
            LibAppPluginOps.createShortcut(0, ((AppInfo) item).packageName, creator);
        } else if (item instanceof CloneAppItem) {
            CloneAppItem clone = (CloneAppItem) item;
            LibAppPluginOps.createShortcut(clone.userId, clone.appInfo.packageName, creator);
        }
    }
    private void addXiaomiShortcut(int userId, final String packageName, final int shortcutResId) {
        // Runs only when the device manufacturer matches this string, ignoring case; every caller
        // passes 0 as shortcutResId.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            ClientManager.getInstance().addShortcut(userId,packageName, null, shortcutResId);
        }
    }

    /**
     * Written by InstallAppRunnable and ApkInfoDoneCallback, read by InstallResultDoneCallback;
     * userId is only set when the package was already installed.
     */
    public static class InstallState {
        boolean installed;
        int userId;
        AppInfo app;
    }
}
