/*
 * Handles an install-referrer broadcast by URL-decoding its "referrer" extra and looking for a
 * top-level utm_source=value pair. If that pair is found, the whole decoded string becomes the
 * reported code; otherwise the code is empty. The installed_referrer event is sent only when
 * AliveUtil.isNewUser() is true.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.vbox.main.util.AliveUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.StatisticsManager;

import java.net.URLDecoder;

import org.json.JSONObject;

public class CampaignReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        String KEY_UTM_SOURCE = "utm_source";
        String code = "";
        if (referrer != null) {
            try {
                // A malformed escape makes decode throw, and then the method returns before
                // anything is reported. The single-argument decode uses the platform default
                // charset.
                referrer = URLDecoder.decode(referrer);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String[] params = referrer.split("&");
            boolean isContainUTM = false;
            for (String param : params) {
                String[] pair = param.split("=");
                // Requiring exactly two parts skips values that contain '='. For example,
                // "utm_source=a=b" splits into 3 parts. "utm_source=" splits into 1 part, because
                // split drops trailing empty strings.
                if (pair != null && pair.length == 2 && pair[0].equals(KEY_UTM_SOURCE)) {
                    // the whole decoded referrer is reported once it carries a utm_source
                    code = referrer;
                    isContainUTM = true;
                    break;
                }
            }
            if (!isContainUTM) {
                code = "";
            }
        }
        try {
            if (AliveUtil.isNewUser()) {
                JSONObject obj = new JSONObject();
                obj.put("referrer", code);
                StatisticsManager.getInstance().reportEvent("installed_referrer", obj);
                // The trace logs the decoded referrer rather than code, so it shows null when the
                // extra is missing.
                TraceHelper.logMessage("installed_referrer-" + referrer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
