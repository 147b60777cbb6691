/*
 * Initializes NativeMethods and exposes its gCameraNativeSetup Method field, which is read at each
 * call rather than cached here.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.natives.NativeMethods;

import java.lang.reflect.Method;

public class LibNativeMethods {

    public static void init() {
        NativeMethods.init();
    }

    public static Method gCameraNativeSetup() {
        return NativeMethods.gCameraNativeSetup;
    }
}
