// Stand-in for the dianxinos device-token SDK (com.dianxinos.common.device.DeviceTokens): makes a
// device token locally, from ANDROID_ID and a random UUID, and keeps it in a preferences file.
package com.dianxinos.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceTokens {

    private static final String PREFS_FILE = "dx_device_tokens";
    private static final String KEY_TOKEN = "token";

    public static synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            token = hex(sha1(androidId + ":" + UUID.randomUUID()));
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static byte[] sha1(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
