package com.pelvorix.vbox.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.bellevo.ui.statistics.StatisticsManager;
import com.pelvorix.vbox.main.ESApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Short statistics codes. Each code is counted in the "stat_codes" preferences file; a realtime
 * report sends all counted codes as one "stat_codes" event and starts the counts again.
 */
public class StatUtil {

    private static final String PREFS_FILE = "stat_codes";

    public static synchronized void report(boolean realtime, String code) {
        Context context = ESApplication.getInstance();
        if (context == null || code == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        prefs.edit().putInt(code, prefs.getInt(code, 0) + 1).commit();
        if (realtime) {
            JSONObject codes = new JSONObject();
            try {
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    codes.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            StatisticsManager.getInstance().reportEvent(PREFS_FILE, codes);
            prefs.edit().clear().commit();
        }
    }

    /**
     * Total and available memory in MB, as {total, available}.
     */
    public static String[] getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return new String[]{String.valueOf(info.totalMem >> 20), String.valueOf(info.availMem >> 20)};
    }
}
