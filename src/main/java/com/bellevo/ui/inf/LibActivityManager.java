/*
 * Static pass-throughs to the ClientManager singleton: start an activity for a given user id, and
 * report an activity's destruction by its binder token, returning the manager's result.
 */
package com.bellevo.ui.inf;

import android.content.Intent;
import android.os.IBinder;

import com.pelvorix.vbox.client.manager.ClientManager;

public class LibActivityManager {

    public static int startActivity(Intent in, int userId) {
        return ClientManager.getInstance().startActivity(in, userId);
    }

    public static boolean onActivityDestroy(IBinder activityToken) {
        return ClientManager.getInstance().onActivityDestroy(activityToken);
    }
}
