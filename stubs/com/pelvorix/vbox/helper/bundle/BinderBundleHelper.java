// Stand-in for the virtual-app engine's BinderBundleHelper: puts and reads a binder in a Bundle.
package com.pelvorix.vbox.helper.bundle;

import android.os.Bundle;
import android.os.IBinder;

public class BinderBundleHelper {

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getBinder(key);
    }
}
