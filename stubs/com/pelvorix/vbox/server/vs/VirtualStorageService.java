// Stand-in for the virtual-app engine's virtual storage service. The stand-in redirects no copy's
// storage, so it is only registered.
package com.pelvorix.vbox.server.vs;

import android.os.Binder;

public class VirtualStorageService extends Binder {
    private static VirtualStorageService instance;

    public static synchronized VirtualStorageService get() {
        if (instance == null) {
            instance = new VirtualStorageService();
        }
        return instance;
    }
}
