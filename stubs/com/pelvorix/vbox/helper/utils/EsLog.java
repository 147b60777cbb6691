// Stand-in for the virtual-app engine's log helper (com.pelvorix.vbox.helper.utils.EsLog): writes to
// android.util.Log; d() formats its arguments with String.format when any are given.
package com.pelvorix.vbox.helper.utils;

import android.util.Log;

public class EsLog {
    public static boolean OPEN_LOG = true;

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Object... args) {
        if (OPEN_LOG) {
            Log.d(tag, args == null || args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
        }
    }
}
