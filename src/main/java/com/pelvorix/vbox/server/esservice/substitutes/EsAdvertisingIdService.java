/*
 * Serves the advertising-ID binder interface from a bound service. ID queries are answered with
 * the ad ID stored on virtual user 0, and any request to create or change an ID or a tracking
 * setting is refused.
 */
package com.pelvorix.vbox.server.esservice.substitutes;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.os.VirtualUserManager;
import com.pelvorix.vbox.parcel.EsUserInfo;
import com.google.android.gms.ads.identifier.internal.IAdvertisingIdService;

public class EsAdvertisingIdService extends Service {
    public static boolean enabled = true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a fresh stub, which holds no state of its own.
        return new AdvertisingIdStub();
    }

    private static class AdvertisingIdStub extends IAdvertisingIdService.Stub {

        @Override
        public String getAdvertisingId() {
            String ret = null;
            // User 0 is fixed, so every caller gets the same ID, and null comes back when that
            // user has no info record.
            EsUserInfo info =VirtualUserManager.get().getUserInfo(0);
            if(info != null){
                EsLog.e("uuid_ad", " ret  " + info.adid);

                ret = info.adid;
            }
            return ret;
        }

        @Override
        public boolean isAdTrackingLimited(boolean defaultHint) {
            return false;
        }

        @Override
        public String generateAdvertisingId(String packageName)
        {
            throw new SecurityException("Permission Denied");
        }

        @Override
        public void setAdTrackingLimited(String packageName, boolean limited)
        {
            throw new SecurityException("Permission Denied");
        }
    }

}
