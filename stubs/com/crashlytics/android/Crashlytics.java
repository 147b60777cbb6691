// Stand-in for com.crashlytics.android.Crashlytics: custom keys are kept in memory only; no
// report leaves the device.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {

    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        if (key != null) {
            KEYS.put(key, value == null ? "" : value);
        }
    }
}
