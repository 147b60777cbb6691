/*
 * Callback for choosing one APK resource or asking for a batch install with an int flag.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.ApkDataLite;

import java.util.List;

public interface AppInstallCallback {
    void onAppSelected(ApkDataLite apkResource);

    void onBatchInstall(List<ApkDataLite> apps, int flag);
}
