// Stand-in for the virtual-app engine's user service: the virtual users (id, name, flags,
// background, advertising id), kept in <files>/vbox/users.json. User 0 (no name of its own) always
// exists.
package com.pelvorix.vbox.server.esservice.pm;

import android.os.Binder;

import com.pelvorix.vbox.helper.utils.JsonFileStore;
import com.pelvorix.vbox.parcel.EsUserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserManagerService extends Binder {
    private static UserManagerService instance;
    private final JsonFileStore store = new JsonFileStore("users.json");
    private final List<EsUserInfo> users = new ArrayList<>();

    public static synchronized UserManagerService get() {
        if (instance == null) {
            instance = new UserManagerService();
        }
        return instance;
    }

    private void sync() {
        if (!store.isStale()) {
            return;
        }
        users.clear();
        JSONArray array = store.load();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            EsUserInfo user = new EsUserInfo(o.optInt("id"), o.optString("name"), o.optInt("flags"), o.optInt("background"));
            user.adid = o.optString("adid", null);
            user.creationTime = o.optLong("created");
            users.add(user);
        }
        if (find(0) == null) {
            addUser(0, "", 0);
            save();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (EsUserInfo user : users) {
                array.put(new JSONObject().put("id", user.id).put("name", user.name).put("flags", user.flags)
                        .put("background", user.background).put("adid", user.adid).put("created", user.creationTime));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        store.save(array);
    }

    private EsUserInfo find(int id) {
        for (EsUserInfo user : users) {
            if (user.id == id) {
                return user;
            }
        }
        return null;
    }

    private EsUserInfo addUser(int id, String name, int flags) {
        EsUserInfo user = new EsUserInfo(id, name, flags, 0);
        user.adid = UUID.randomUUID().toString();
        user.creationTime = System.currentTimeMillis();
        users.add(user);
        return user;
    }

    private static EsUserInfo copy(EsUserInfo user) {
        if (user == null) {
            return null;
        }
        EsUserInfo c = new EsUserInfo(user.id, user.name, user.flags, user.background);
        c.adid = user.adid;
        c.creationTime = user.creationTime;
        return c;
    }

    public synchronized EsUserInfo getUserInfo(int userId) {
        sync();
        return copy(find(userId));
    }

    /**
     * The new user takes the lowest free id above 0.
     */
    public synchronized EsUserInfo createUser(String name, int flags) {
        sync();
        int id = 1;
        while (find(id) != null) {
            id++;
        }
        EsUserInfo user = addUser(id, name, flags);
        save();
        return copy(user);
    }

    public synchronized void setUserName(int userId, String name) {
        sync();
        EsUserInfo user = find(userId);
        if (user != null) {
            user.name = name;
            save();
        }
    }

    public synchronized void setUserBackground(int userId, int background) {
        sync();
        EsUserInfo user = find(userId);
        if (user != null) {
            user.background = background;
            save();
        }
    }

    public synchronized List<EsUserInfo> getUsers() {
        sync();
        List<EsUserInfo> list = new ArrayList<>();
        for (EsUserInfo user : users) {
            list.add(copy(user));
        }
        return list;
    }
}
