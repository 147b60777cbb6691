package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.abs.ActivityAware;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;

import java.util.List;

/**
 * Pairs the home screen's view and presenter interfaces. The view receives load results and app
 * list changes to display, and the presenter receives item actions.
 */
class HomeContract {
    interface HomeView extends ActivityAware<HomePresenter> {
        void showLoading();
        void onLoadNothing();
        void onLoadError(Throwable throwable);
        void onAppsLoaded(List<AppItem> appItems);
        void onAppAdded(AppItem item);
        void onAppRemoved(AppItem item);
        void updateApp(AppItem item);
        void dismissInstallDialog();
        void enableLaunchGuide();
    }

    interface HomePresenter {
        void loadApps();
        void refreshAndShowGuide();
        void launchItem(AppItem item);
        void uninstallItem(AppItem item);
        void removeItem(AppItem item);
        void createShortcut(AppItem item);
        void showPackage(String packageName);
        void installApk(ApkDataLite apkData);
        void installPackages(List<ApkDataLite> apkList, int flag);
    }
}
