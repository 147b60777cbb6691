// Stand-in for the virtual-app engine's device service: each user's own device identity (android
// id, device id, serial), made once at random and kept in <files>/vbox/devices.json.
package com.pelvorix.vbox.server.esservice.device;

import android.os.Binder;

import com.pelvorix.vbox.helper.utils.JsonFileStore;
import com.pelvorix.vbox.parcel.EsDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class DeviceService extends Binder {
    private static DeviceService instance;
    private final JsonFileStore store = new JsonFileStore("devices.json");
    private final SecureRandom random = new SecureRandom();

    public static synchronized DeviceService get() {
        if (instance == null) {
            instance = new DeviceService();
        }
        return instance;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format(Locale.US, "%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    public synchronized EsDeviceInfo getDeviceInfo(int userId) {
        JSONArray array = store.load();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                if (o.getInt("user") == userId) {
                    EsDeviceInfo info = new EsDeviceInfo();
                    info.androidId = o.getString("androidId");
                    info.deviceId = o.getString("deviceId");
                    info.serial = o.getString("serial");
                    return info;
                }
            }
            EsDeviceInfo info = new EsDeviceInfo();
            info.androidId = hex(8);
            info.deviceId = digits(15);
            info.serial = hex(6).toUpperCase(Locale.US);
            array.put(new JSONObject().put("user", userId).put("androidId", info.androidId)
                    .put("deviceId", info.deviceId).put("serial", info.serial));
            store.save(array);
            return info;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
