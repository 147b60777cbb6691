/*
 * Wraps an analytics core object behind null-checked report methods. The constructor first checks
 * whether the app may write system settings. Only when it may does it register four endpoint URLs
 * and an environment name through c, then obtain the core through a.a and call its a(). When the
 * check fails, or obtaining the core throws, dxCore stays null and every report method does
 * nothing. reportActive sends an event and then calls the core's b().
 */
package com.bellevo.ui.statistics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dianxinos.dxservice.core.a;
import com.dianxinos.dxservice.core.c;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点心统计
 */

public class DianXinStatistics {

    private static final String DEFAULT_SERVICE_URL = "http://stats.example/feedback";
    private static final String DEFAULT_APPINFO_URL = "http://stats.example/api/tokens";
    private static final String DEFAULT_UPLOAD_URL = "http://stats.example/api/data";
    private static final String DEFAULT_TOKEN_API_URL = "http://stats.example/api/tokens";
    /**
     * Created by the first getInstance call; the context and debug flag passed on any later call
     * are ignored.
     */
    private static DianXinStatistics sInstance = null;
    /**
     * Static, so every instance shares it; init fills it with four entries before handing it to
     * c.a.
     */
    private static Map<String, String> DEFAULT_URL_MAP = new HashMap<>();
    private Context mContext;
    /**
     * Null when the settings check fails or when a.a or a() throws; every report method tests for
     * this before use.
     */
    private a dxCore;
    private boolean mDebug;

    public static DianXinStatistics getInstance(Context context, boolean debug) {
        if (sInstance == null) {
            sInstance = new DianXinStatistics(context, debug);
        }
        return sInstance;
    }

    public DianXinStatistics(Context context, boolean debug) {
        mContext = context;
        mDebug = debug;
        if (!canWriteSettings()) {
            Log.i("", "");
        } else {
            init();
            try {
                dxCore = a.a(mContext);
                dxCore.a();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        DEFAULT_URL_MAP.put("feedback", DEFAULT_SERVICE_URL);
        DEFAULT_URL_MAP.put("appInfo", DEFAULT_APPINFO_URL);
        DEFAULT_URL_MAP.put("data", DEFAULT_UPLOAD_URL);
        DEFAULT_URL_MAP.put("token", DEFAULT_TOKEN_API_URL);
        c.a(DEFAULT_URL_MAP);
        // The debug flag picks the "test" or "prod" name passed to c.b.
        if (mDebug) {
            c.b("test");
        } else {
            c.b("prod");
        }
    }

    /**
     * 点心SDK开始上报
     */
    public void reportActive(String activeClass) {
        // The event is sent before b() is called on the core; both are skipped when dxCore is
        // null.
        reportEvent(StatisticsContants.KEY_ACTIVE, activeClass);
        reportStart();
    }

    private void reportStart() {
        if (dxCore != null) {
            dxCore.b();
        }
    }

    /**
     * 点心SDK发送alive
     */
    public void reportAlive() {
        if (dxCore != null) {
            dxCore.c();
        }
    }

    /**
     * 点心SDK发送event
     * @param key 事件key
     * @param value 事件值
     */
    public void reportEvent(String key, String value) {
        if (dxCore != null) {
            dxCore.a(key, value, 1);
        }
    }

    /**
     * 点心SDK发送JSONObject类型event
     * @param key 事件key
     * @param value 事件值
     */
    public void reportEvent(String key, JSONObject value) {
        if (dxCore != null) {
            // Unlike the String overload, the arguments go in the order key, 0, value.
            dxCore.a(key, 0, value);
        }
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Below Android 6.0 the result stays true. From 6.0 on, Settings.System.canWrite is called
        // through reflection, and any exception, including a missing method, yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method = Settings.System.class.getDeclaredMethod("canWrite",new Class[]{Context.class});
                // canWrite is static, so the receiver is ignored; the returned Boolean is turned
                // into a string and parsed back.
                canWrite = Boolean.parseBoolean(method.invoke(Settings.System.class,mContext).toString());
            } catch(Exception e) {
                e.printStackTrace();
                canWrite = false;
            }
        }
        return canWrite;
    }

}
