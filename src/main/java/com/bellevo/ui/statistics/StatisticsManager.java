package com.bellevo.ui.statistics;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's statistics entry point. Once initStatistic has run in a process, reports go to the
 * DianXin core; before that, events and active reports are relayed as broadcasts through
 * SpBroadCastReport to the process that has it.
 */
public class StatisticsManager {

    private static volatile StatisticsManager instance;

    private volatile DianXinStatistics dianXin;

    public static StatisticsManager getInstance() {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    public void initStatistic(Context context, boolean debug) {
        dianXin = DianXinStatistics.getInstance(context, debug);
    }

    public void reportEvent(String key) {
        reportEvent(key, new JSONObject());
    }

    public void reportEvent(String key, String value) {
        if (dianXin != null) {
            dianXin.reportEvent(key, value);
        }
    }

    public void reportEvent(String key, JSONObject value) {
        if (dianXin != null) {
            dianXin.reportEvent(key, value);
        } else {
            SpBroadCastReport.get().sendReportBroadcast(key, value);
        }
    }

    public void reportActive(String activeClass, String activeName) {
        if (dianXin != null) {
            dianXin.reportActive(activeClass);
        } else {
            SpBroadCastReport.get().sendReportActiveBroadcast(activeClass, activeName);
        }
    }

    public void reportAlive() {
        if (dianXin != null) {
            dianXin.reportAlive();
        }
    }
}
