// Stand-in for the virtual-app engine's VirtualUserManager: the client side of the user service.
package com.pelvorix.vbox.os;

import com.pelvorix.vbox.parcel.EsUserInfo;
import com.pelvorix.vbox.server.esservice.pm.UserManagerService;

import java.util.List;

public class VirtualUserManager {
    private static final VirtualUserManager instance = new VirtualUserManager();

    public static VirtualUserManager get() {
        return instance;
    }

    public EsUserInfo getUserInfo(int userId) {
        return UserManagerService.get().getUserInfo(userId);
    }

    public EsUserInfo createUser(String name, int flags) {
        return UserManagerService.get().createUser(name, flags);
    }

    public String getUserName(int userId) {
        EsUserInfo user = getUserInfo(userId);
        return user == null ? null : user.name;
    }

    public void setUserName(int userId, String name) {
        UserManagerService.get().setUserName(userId, name);
    }

    public int getUserBackground(int userId) {
        EsUserInfo user = getUserInfo(userId);
        return user == null ? 0 : user.background;
    }

    public void setUserBackground(int userId, int background) {
        UserManagerService.get().setUserBackground(userId, background);
    }

    /**
     * A new mutable list. No user is ever partly removed in the stand-in, so excludeDying changes
     * nothing.
     */
    public List<EsUserInfo> getUsers(boolean excludeDying) {
        return UserManagerService.get().getUsers();
    }
}
