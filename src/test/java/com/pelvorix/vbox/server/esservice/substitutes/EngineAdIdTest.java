/*
 * Binds EsAdvertisingIdService under Robolectric and calls it through the Google advertising id
 * AIDL interface. The service returns user 0's adid from LibUserManager and reports tracking as
 * not limited. It throws SecurityException when asked to generate a new id or change the limit
 * flag, and the id stays the same afterwards.
 */
package com.pelvorix.vbox.server.esservice.substitutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.text.TextUtils;

import com.bellevo.ui.inf.LibUserManager;
import com.google.android.gms.ads.identifier.internal.IAdvertisingIdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advertising id service that the copies bind to. */
@RunWith(RobolectricTestRunner.class)
public class EngineAdIdTest {

    @Test
    public void boundServiceGivesUserZerosIdAndRefusesChanges() throws Exception {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), EsAdvertisingIdService.class);
        // The binder from onBind is wrapped as IAdvertisingIdService, so calls go through the
        // interface the copies use.
        IAdvertisingIdService ids = IAdvertisingIdService.Stub.asInterface(
                Robolectric.buildService(EsAdvertisingIdService.class, bind).create().get().onBind(bind));
        String adid = LibUserManager.getUserInfo(0).adid;
        assertFalse(TextUtils.isEmpty(adid));
        // A newly created user gets a different id, so the value checked below belongs to user 0.
        assertNotEquals(adid, LibUserManager.createUser("second", 0).adid);
        assertEquals(adid, ids.getAdvertisingId());
        assertFalse(ids.isAdTrackingLimited(true));
        try {
            ids.generateAdvertisingId("x");
            fail();
        } catch (SecurityException expected) {
        }
        try {
            ids.setAdTrackingLimited("x", true);
            fail();
        } catch (SecurityException expected) {
        }
        // Read again after both refusals, to show they changed nothing.
        assertEquals(adid, ids.getAdvertisingId());
    }
}
