/*
 * Static facade over VirtualUserManager for user records, names and backgrounds. It adds two list
 * helpers: getAllUsers fetches the users and sorts them by ascending id with EsUserInfoCompator,
 * and getUserById scans such a list for one id.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.os.VirtualUserManager;
import com.pelvorix.vbox.parcel.EsUserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LibUserManager {

    public static EsUserInfo getUserInfo(int userId) {
        return VirtualUserManager.get().getUserInfo(userId);
    }

    public static EsUserInfo createUser(String name, int flags) {
        return VirtualUserManager.get().createUser(name, flags);
    }

    public static String getUserNameById(int userId) {
        return VirtualUserManager.get().getUserName(userId);
    }

    public static void setUserName(int userId, String name) {
        VirtualUserManager.get().setUserName(userId, name);
    }

    public static int getUserBackground(int userId) {
        return VirtualUserManager.get().getUserBackground(userId);
    }

    public static void setUserBackground(int userId, int background) {
        VirtualUserManager.get().setUserBackground(userId, background);
    }

    public static List<EsUserInfo> getAllUsers() {
        // A null list is returned as is. Otherwise the list from VirtualUserManager is sorted in
        // place, so the caller gets the same object, reordered.
        List<EsUserInfo> users = VirtualUserManager.get().getUsers(true);
        if (users != null) {
            Collections.sort(users, new LibUserManager.EsUserInfoCompator());
        }
        return users;
    }

    /**
     * Linear scan that returns the first entry with a matching id; users must not be null. With no
     * match it returns a new EsUserInfo(0, "", 0, 0) rather than null. For example, id 7 in a list
     * with ids 0 and 3 yields that new object.
     */
    public static EsUserInfo getUserById(int id, List<EsUserInfo> users) {
        Iterator<EsUserInfo> iterator = users.iterator();

        EsUserInfo esUserInfo ;
        do {
            if (!iterator.hasNext()) {
                return new EsUserInfo(0, "", 0, 0);
            }
            esUserInfo = iterator.next();
        } while (id != esUserInfo.id);

        return esUserInfo;
    }

    public static class EsUserInfoCompator implements Comparator<EsUserInfo> {

        @Override
        public int compare(EsUserInfo lhs, EsUserInfo rhs) {
            // Never returns 0: a larger lhs id gives 1, otherwise -1. For example, ids 5 and 2
            // give 1, so 2 sorts first.
            return lhs.id > rhs.id ? 1 : -1;
        }
    }
}
