// Stand-in for the Baidu report SDK's obfuscated logger com.baidu.mobula.reportsdk.c: a(tag, msg)
// writes to logcat while ReportSdkLog is enabled.
package com.baidu.mobula.reportsdk;

import android.util.Log;

public class c {

    public static void a(String tag, String msg) {
        if (ReportSdkLog.enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
