/*
 * Forwards crash-reporting setup, exception uploads and crash uploads to a_2's static methods,
 * passing the Application and a fixed key at init.
 */
package com.bellevo.ui.inf;

import android.app.Application;

import com.baidu.a.a_2;

public class LibCrabSDK {

    public static void init(Application context) {
        a_2.a(context, "YOUR_CRAB_APP_KEY");
        a_2.a(-1);
        a_2.b(-1);
        a_2.a(true);
    }

    public static void uploadException(Throwable throwable) {
        a_2.a(throwable);
    }

    public static void uploadCrash(Throwable throwable) {
        a_2.b(throwable);
    }
}
