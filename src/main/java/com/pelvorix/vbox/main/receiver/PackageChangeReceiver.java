/*
 * Logs the action of every broadcast it receives under the PackageChangeReceiver tag, and does
 * nothing else.
 */
package com.pelvorix.vbox.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PackageChangeReceiver", "action=" + intent.getAction());
    }
}
