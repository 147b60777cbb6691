// Stand-in for the virtual-app engine's download service. The stand-in runs no copy in a sandbox,
// so no copy downloads through it; it is only registered.
package com.pelvorix.vbox.server.esservice.download;

import android.os.Binder;

public class DownloadService extends Binder {
    private static DownloadService instance;

    public static synchronized void init() {
        get();
    }

    public static synchronized DownloadService get() {
        if (instance == null) {
            instance = new DownloadService();
        }
        return instance;
    }
}
