// Stand-in for the obfuscated dianxinos statistics core com.dianxinos.dxservice.core.a: records
// start, active, alive and event reports in the "dx_core_stats" preferences file (a count per
// kind and the last value per event key) and sends nothing.
package com.dianxinos.dxservice.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class a {

    private static volatile a instance;

    private final SharedPreferences prefs;
    private volatile boolean started;

    private a(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences("dx_core_stats", Context.MODE_PRIVATE);
    }

    public static a a(Context context) {
        if (instance == null) {
            synchronized (a.class) {
                if (instance == null) {
                    instance = new a(context);
                }
            }
        }
        return instance;
    }

    /** Starts the core. */
    public void a() {
        if (!started) {
            started = true;
            count("start");
        }
    }

    /** Active (start) report. */
    public void b() {
        count("active");
    }

    /** Alive report. */
    public void c() {
        count("alive");
    }

    /** Event with a string value, counted count times. */
    public void a(String key, String value, int count) {
        record(key, value, count);
    }

    /** Event with a JSON value. */
    public void a(String key, int flags, JSONObject value) {
        record(key, value == null ? "{}" : value.toString(), 1);
    }

    private synchronized void count(String kind) {
        prefs.edit().putInt("count_" + kind, prefs.getInt("count_" + kind, 0) + 1).commit();
    }

    private synchronized void record(String key, String value, int count) {
        if (key == null) {
            return;
        }
        prefs.edit()
                .putString("event_" + key, value)
                .putInt("count_event_" + key, prefs.getInt("count_event_" + key, 0) + Math.max(count, 1))
                .commit();
    }
}
