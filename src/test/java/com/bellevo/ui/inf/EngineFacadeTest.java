/*
 * Checks that users created through LibUserManager keep a changed name and background, that
 * getAllUsers lists user 0 first and then new users in creation order, and that the current user
 * id is 0.
 */
package com.bellevo.ui.inf;

import static org.junit.Assert.assertEquals;

import com.pelvorix.vbox.parcel.EsUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The facade's calls reach the engine stand-in and answer from its state and the host. */
@RunWith(RobolectricTestRunner.class)
public class EngineFacadeTest {

    @Test
    public void usersKeepNameBackgroundAndOrder() {
        EsUserInfo first = LibUserManager.createUser("Work", 0);
        EsUserInfo second = LibUserManager.createUser("Home", 0);
        LibUserManager.setUserName(first.id, "Office");
        LibUserManager.setUserBackground(second.id, 3);
        assertEquals("Office", LibUserManager.getUserNameById(first.id));
        assertEquals(3, LibUserManager.getUserBackground(second.id));
        List<EsUserInfo> all = LibUserManager.getAllUsers();
        // User 0 exists before the test creates any user, so it comes first and the two new users
        // follow in creation order.
        assertEquals(0, all.get(0).id);
        assertEquals(first.id, all.get(1).id);
        assertEquals(second.id, all.get(2).id);
        // The lookup is given the fetched list, so the rename must show in what getAllUsers
        // returned.
        assertEquals("Office", LibUserManager.getUserById(first.id, all).name);
        assertEquals(0, LibUserHandle.myUserId());
    }
}
