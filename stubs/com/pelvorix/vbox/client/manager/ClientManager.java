// Stand-in for the virtual-app engine's ClientManager (com.pelvorix.vbox.client.manager): the
// client side of the activity and notification services — running copies and their memory,
// starting and stopping copies, badge counts and watchers (BadgeManager), crash
// observers and shortcuts.
package com.pelvorix.vbox.client.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Debug;
import android.os.IBinder;

import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.interfaces.Observer;
import com.pelvorix.vbox.interfaces.Watcher;
import com.pelvorix.vbox.parcel.ESProcessInfo;
import com.pelvorix.vbox.server.esservice.am.ActivityService;
import com.pelvorix.vbox.server.esservice.am.ProcessRecord;
import com.pelvorix.vbox.server.esservice.notification.NotificationService;

import java.util.ArrayList;
import java.util.List;

public class ClientManager {
    private static final ClientManager instance = new ClientManager();

    public static ClientManager getInstance() {
        return instance;
    }

    public void addObserver(Observer observer) {
        ActivityService.get().addObserver(observer);
    }

    public void registerCallback(Watcher watcher) {
        NotificationService.get().getBadgeManager().registerCallback(watcher);
    }

    public void unregisterCallback(Watcher watcher) {
        NotificationService.get().getBadgeManager().unregisterCallback(watcher);
    }

    public int getBadgeCount(int userId, String packageName) {
        return NotificationService.get().getBadgeManager().getBadgeCount(userId, packageName);
    }

    /**
     * The packages of the running copies, each once, in the order they started.
     */
    public List<String> getRunningApps() {
        List<String> list = new ArrayList<>();
        for (ProcessRecord r : ActivityService.get().getProcesses()) {
            if (!list.contains(r.packageName)) {
                list.add(r.packageName);
            }
        }
        return list;
    }

    /**
     * One entry per running copy. The memory is the copy's process's PSS when the system lets the
     * host see that process, else 0.
     */
    public List<ESProcessInfo> getRunningProcesses() {
        Context ctx = ClientCore.get().getContext();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> host = null;
        try {
            host = am.getRunningAppProcesses();
        } catch (Exception e) {
            host = null;
        }
        List<ESProcessInfo> list = new ArrayList<>();
        for (ProcessRecord r : ActivityService.get().getProcesses()) {
            ESProcessInfo info = new ESProcessInfo();
            info.userId = r.userId;
            info.packageName = r.packageName;
            info.processName = r.processName;
            info.pid = r.pid;
            if (info.pid <= 0 && host != null) {
                for (ActivityManager.RunningAppProcessInfo p : host) {
                    if (r.processName.equals(p.processName)) {
                        info.pid = p.pid;
                        break;
                    }
                }
            }
            if (info.pid > 0) {
                try {
                    Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[]{info.pid});
                    if (mem != null && mem.length > 0 && mem[0] != null) {
                        info.memUsed = mem[0].getTotalPss() * 1024L;
                    }
                } catch (Exception e) {
                    info.memUsed = 0;
                }
            }
            list.add(info);
        }
        return list;
    }

    /**
     * Stops the running copies of the listed packages for every user; null stops all of them.
     */
    public void killProcesses(List<String> packageNames) {
        for (String pkg : packageNames != null ? packageNames : getRunningApps()) {
            ActivityService.get().stopPackage(pkg, -1);
        }
    }

    /**
     * Pins a shortcut for the user's copy with this icon (the drawable resource iconResId of the
     * host when icon is null) and the copy's own name.
     */
    public boolean addShortcut(int userId, String packageName, Bitmap icon, int iconResId) {
        if (icon == null && iconResId != 0) {
            icon = BitmapFactory.decodeResource(ClientCore.get().getContext().getResources(), iconResId);
        }
        return ClientCore.get().addShortcut(userId, packageName, icon, null);
    }

    /**
     * Starts a copy's activity through the host and records the copy as running; a UI callback set
     * on this intent is told that the copy opened. Returns 0 on success, a negative code otherwise.
     */
    public int startActivity(Intent intent, int userId) {
        int result = ActivityService.get().startActivity(intent, userId);
        ClientCore.UiCallback callback = ClientCore.get().takeUiCallback(intent);
        if (result == ActivityService.START_SUCCESS && callback != null) {
            try {
                String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
                callback.onAppOpened(pkg, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The stand-in hosts no copy's activities, so it knows no activity token: always false.
     */
    public boolean onActivityDestroy(IBinder token) {
        return false;
    }
}
