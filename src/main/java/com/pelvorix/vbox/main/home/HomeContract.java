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
        void onLoadNothing();
        void onLoadError(Throwable throwable);
        void onAppsLoaded(List<AppItem> appItems);
        void launchItem(AppItem item);
        void openItem(AppItem item);
        void dismissInstallDialog();
        void refreshAndShowGuide();
        void refreshAdapter();
        void removeItem(AppItem item);
    }

    interface HomeView {
        void onAppSelected(ApkDataLite apkData);
        void onRefresh();
        void onBatchInstall(List<ApkDataLite> apkList, int userId);
        void onAppRemoved(AppItem item);
        void removeAppsByPackage(String packageName);
        void onAppAdded(AppItem item);
        void updateApp(AppItem item);
        void createShortcut(AppItem item);
    }
}
