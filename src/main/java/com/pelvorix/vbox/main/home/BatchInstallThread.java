/*
 * Installs a list of APKs off the calling thread. run builds an ordered map from path to install
 * flags and hands it to LibAppPluginOps.installPackages, along with a BatchInstallListener that
 * reports each package back through presenter.view.
 */
package com.pelvorix.vbox.main.home;

import com.pelvorix.vbox.main.home.models.ApkDataLite;
import com.bellevo.ui.inf.LibAppPluginOps;

import java.util.LinkedHashMap;
import java.util.List;

class BatchInstallThread extends Thread {

    final AppInstallPresenter presenter;
    final List apps;
    final int mode;

    BatchInstallThread(AppInstallPresenter presenter, List apps, int mode) {
        this.presenter = presenter;
        this.apps = apps;
        this.mode = mode;
    }

    @Override
    public void run() {
        super.run();
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        for (ApkDataLite apk : (List<ApkDataLite>) apps) {
            // Every entry gets the same flags, the mode with bit 0x80 set, so mode 2 gives 0x82. A
            // repeated path keeps one entry in the position where it was first inserted.
            map.put(apk.apkPath, mode | 0x80);
        }
        LibAppPluginOps.installPackages(map, new BatchInstallListener(this));
    }
}
