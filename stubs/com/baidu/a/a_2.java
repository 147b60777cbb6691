// Stand-in for the obfuscated Baidu Crab crash SDK entry com.baidu.a.a_2 (CrabSDK): keeps the app
// key and settings, and records uploaded exceptions and crashes in memory within the daily
// limits (-1 = unlimited); nothing is sent.
package com.baidu.a;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private static volatile Application application;
    private static volatile String appKey;
    private static volatile int sameCrashLimit = -1;
    private static volatile int crashLimit = -1;
    private static volatile boolean logEnabled;
    private static final List<String> reports = new ArrayList<>();

    /** init(Application, appKey) */
    public static void a(Application app, String key) {
        application = app;
        appKey = key;
    }

    /** Upload limit for the same crash in one day. */
    public static void a(int limit) {
        sameCrashLimit = limit;
    }

    /** Upload limit for all crashes in one day. */
    public static void b(int limit) {
        crashLimit = limit;
    }

    /** Log switch. */
    public static void a(boolean enabled) {
        logEnabled = enabled;
    }

    /** uploadException */
    public static void a(Throwable throwable) {
        record("exception", throwable);
    }

    /** uploadCrash */
    public static void b(Throwable throwable) {
        record("crash", throwable);
    }

    private static void record(String kind, Throwable throwable) {
        if (application == null || throwable == null) {
            return;
        }
        String report = kind + ":" + Log.getStackTraceString(throwable);
        synchronized (reports) {
            int same = 0;
            for (String r : reports) {
                if (r.equals(report)) {
                    same++;
                }
            }
            if ((crashLimit >= 0 && reports.size() >= crashLimit) || (sameCrashLimit >= 0 && same >= sameCrashLimit)) {
                return;
            }
            reports.add(report);
        }
        if (logEnabled) {
            Log.d("CrabSDK", report);
        }
    }
}
