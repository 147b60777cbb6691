// Stand-in for the virtual-app engine's NativeMethods: no native hooks are loaded; init() looks up
// the platform Camera.native_setup method by reflection.
package com.pelvorix.vbox.client.natives;

import android.hardware.Camera;

import java.lang.reflect.Method;

public class NativeMethods {
    public static Method gCameraNativeSetup;

    public static void init() {
        for (Method method : Camera.class.getDeclaredMethods()) {
            if ("native_setup".equals(method.getName())) {
                gCameraNativeSetup = method;
                break;
            }
        }
    }
}
