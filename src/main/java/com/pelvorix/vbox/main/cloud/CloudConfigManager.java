/*
 * Each init call starts a new thread named "cloud-config" that downloads a JSON config once. The
 * thread then copies the fields that are present into ConfigManager and PackageRecords and asks
 * UpdateManager to refresh its new-version state. getInstance hands out one shared instance,
 * created on first use under the class lock. The request goes to the URL stored under
 * "cloud_config_url", with a built-in default when none is stored.
 */
package com.pelvorix.vbox.main.cloud;

import android.content.Context;

import com.pelvorix.vbox.main.database.PackageRecords;
import com.pelvorix.vbox.main.update.UpdateManager;
import com.pelvorix.vbox.main.util.ConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the cloud config, a JSON object, from the URL in the "cloud_config_url" setting, on a
 * worker thread. The fields it carries are kept: "cms_apk_version" and "cms_apk_url" (strings),
 * "cloudrateCount" and "cloudlaunchAppCount" (ints) in ConfigManager, and with "version" (int)
 * the package lists "freq" and "other" (string arrays) in PackageRecords. Without an answer, or
 * for a field that is absent, the stored value stays.
 */
public class CloudConfigManager {

    private static final String KEY_CONFIG_URL = "cloud_config_url";
    private static final String DEFAULT_CONFIG_URL = "http://127.0.0.1:8765/config";

    private static CloudConfigManager instance;

    public static synchronized CloudConfigManager getInstance() {
        if (instance == null) {
            instance = new CloudConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the application context reaches the worker thread, so a slow request keeps no
        // activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                refresh(appContext);
            }
        }, "cloud-config").start();
    }

    private void refresh(Context context) {
        String url = ConfigManager.getInstance().getString(KEY_CONFIG_URL, DEFAULT_CONFIG_URL);
        JSONObject config;
        // Any failure ends the refresh with nothing stored and no version refresh: a bad URL, a
        // timeout, a non-200 status, or a body that is not a JSON object.
        try {
            config = new JSONObject(fetch(url));
        } catch (Exception e) {
            return;
        }
        ConfigManager configManager = ConfigManager.getInstance();
        if (config.has("cms_apk_version")) {
            configManager.putString("cms_apk_version", config.optString("cms_apk_version"));
        }
        if (config.has("cms_apk_url")) {
            configManager.putString("cms_apk_url", config.optString("cms_apk_url"));
        }
        if (config.has("cloudrateCount")) {
            configManager.putInt("cloudrateCount", config.optInt("cloudrateCount"));
        }
        if (config.has("cloudlaunchAppCount")) {
            configManager.putInt("cloudlaunchAppCount", config.optInt("cloudlaunchAppCount"));
        }
        // The package lists are refreshed only when "version" is present; a missing "freq" or
        // "other" array is then passed as an empty list.
        if (config.has("version")) {
            PackageRecords.refreshRecords(context, toList(config.optJSONArray("freq")),
                    toList(config.optJSONArray("other")), config.optInt("version"));
        }
        // Reached only after a successful fetch and parse, and only after every present field has
        // been stored.
        UpdateManager.getInstance().refreshNewVersion();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each wait at most 10 seconds (10 * 1000 ms); a timeout surfaces
        // as an exception in refresh.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies the body 1024 bytes at a time until end of stream, then decodes the whole of
            // it as UTF-8.
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            is.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns each element into text instead of failing, so the list has one
                // entry per array element; a null array yields an empty list.
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
