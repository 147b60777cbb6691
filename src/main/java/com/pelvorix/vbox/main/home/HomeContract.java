package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.abs.ActivityAware;
import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.pelvorix.vbox.main.home.models.AppItem;

import java.util.List;

/**
 * Pairs the home screen's presenter and view interfaces. The presenter receives load results and
 * item actions, and the view receives app list changes to display.
 */
class HomeContract {
    interface HomePresenter extends ActivityAware<HomeView> {
        void showLoading();
        void onLoadNothing();
        void onLoadError(Throwable throwable);
        void onAppsLoaded(List<AppItem> appItems);
        void onAppAdded(AppItem item);
        void onAppRemoved(AppItem item);
        void updateApp(AppItem item);
        void dismissInstallDialog();
        void refreshAdapter();
    }

    interface HomeView {
        void loadApps();
        void refreshAndShowGuide();
        void launchItem(AppItem item);
        void openItem(AppItem item);
        void removeItem(AppItem item);
        void createShortcut(AppItem item);
        void openPackage(String packageName);
        void installApk(ApkDataLite apkData);
        void installPackages(List<ApkDataLite> apkList, int flag);
    }
}
