// Stand-in for the virtual-app engine's activity service: the running copies. A copy is started
// through the host (its launcher intent with the host context), recorded as running until it is
// stopped or crashes; crash observers are told of crashes.
package com.pelvorix.vbox.server.esservice.am;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.pelvorix.vbox.client.ClientInfo;
import com.pelvorix.vbox.client.core.ClientCore;
import com.pelvorix.vbox.interfaces.Observer;
import com.pelvorix.vbox.server.esservice.pm.AppManagerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityService extends Binder {
    /** ActivityManager's START_SUCCESS. */
    public static final int START_SUCCESS = 0;
    public static final int START_NOT_INSTALLED = -1;
    public static final int START_FAILED = -2;

    private static ActivityService instance;
    private Context context;
    private AppManagerService appManagerService;
    private final List<ProcessRecord> processes = new ArrayList<>();
    private final RemoteCallbackList<Observer> observers = new RemoteCallbackList<>();
    private int nextVpid = 1;

    /**
     * In the server process: also starts CrashReporter, which reports the
     * copies' native crashes here.
     */
    public static synchronized void init(Context context) {
        get().context = context;
        CrashReporter.getInstance(context).setListener(get());
    }

    public static synchronized ActivityService get() {
        if (instance == null) {
            instance = new ActivityService();
        }
        return instance;
    }

    void setAppManagerService(AppManagerService appManagerService) {
        this.appManagerService = appManagerService;
    }

    private AppManagerService packages() {
        return appManagerService != null ? appManagerService : AppManagerService.get();
    }

    private Context context() {
        return context != null ? context : ClientCore.get().getContext();
    }

    private static String packageOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        return component != null ? component.getPackageName() : intent.getPackage();
    }

    private synchronized ProcessRecord find(String packageName, int userId) {
        for (ProcessRecord r : processes) {
            if (r.packageName.equals(packageName) && r.userId == userId) {
                return r;
            }
        }
        return null;
    }

    private ProcessRecord addRecord(int vpid, int pid, int userId, String packageName, String processName) {
        ProcessRecord r;
        synchronized (this) {
            if (vpid <= 0) {
                vpid = nextVpid++;
            } else {
                nextVpid = Math.max(nextVpid, vpid + 1);
            }
            r = new ProcessRecord(vpid, pid, userId, packageName, processName);
            processes.add(r);
        }
        ClientCore.get().notifyProcessStarted(r.vpid, packageName);
        return r;
    }

    /**
     * A copy's process announces itself. Null when its user holds no copy of the package.
     */
    public ClientConfig initProcess(int vpid, int userId, ClientInfo info, String packageName, String processName) {
        if (!packages().isAppInstalledAsUser(userId, packageName)) {
            return null;
        }
        ProcessRecord r = null;
        synchronized (this) {
            for (ProcessRecord p : processes) {
                if (p.vpid == vpid || (p.userId == userId && p.packageName.equals(packageName)
                        && (processName == null || processName.equals(p.processName)))) {
                    r = p;
                    break;
                }
            }
            if (r != null && info != null) {
                r.pid = info.pid;
            }
        }
        if (r == null) {
            r = addRecord(vpid, info != null ? info.pid : 0, userId, packageName,
                    processName != null ? processName : packageName);
        }
        return new ClientConfig(r.vpid, userId, packageName, r.processName);
    }

    /**
     * Starts the copy's activity through the host and records the copy as running.
     */
    public int startActivity(Intent intent, int userId) {
        String packageName = packageOf(intent);
        if (packageName == null || !packages().isAppInstalledAsUser(userId, packageName)) {
            return START_NOT_INSTALLED;
        }
        Intent launch = new Intent(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context().startActivity(launch);
        } catch (Exception e) {
            return START_FAILED;
        }
        if (find(packageName, userId) == null) {
            android.content.pm.PackageInfo pi = packages().getPackageInfo(packageName, 0);
            String processName = pi != null && pi.applicationInfo != null && pi.applicationInfo.processName != null
                    ? pi.applicationInfo.processName : packageName;
            addRecord(0, 0, userId, packageName, processName);
        }
        return START_SUCCESS;
    }

    public void startService(int userId, Intent intent) {
        String packageName = packageOf(intent);
        if (packageName != null && packages().isAppInstalledAsUser(userId, packageName)) {
            try {
                context().startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The copy whose system pid this is, or null.
     */
    public synchronized ProcessRecord findProcess(int pid) {
        for (ProcessRecord r : processes) {
            if (pid > 0 && r.pid == pid) {
                return r;
            }
        }
        return null;
    }

    public synchronized boolean isAppRunning(String packageName, int userId) {
        return find(packageName, userId) != null;
    }

    public synchronized List<ProcessRecord> getProcesses() {
        return new ArrayList<>(processes);
    }

    /**
     * Stops the copies of a package for one user, or for every user when userId is -1. When no copy
     * of it is left running, the host's own process of the package is killed too (where allowed).
     */
    public int stopPackage(String packageName, int userId) {
        List<ProcessRecord> stopped = new ArrayList<>();
        boolean anyLeft = false;
        synchronized (this) {
            Iterator<ProcessRecord> it = processes.iterator();
            while (it.hasNext()) {
                ProcessRecord r = it.next();
                if (r.packageName.equals(packageName)) {
                    if (userId == -1 || r.userId == userId) {
                        it.remove();
                        stopped.add(r);
                    } else {
                        anyLeft = true;
                    }
                }
            }
        }
        if (!stopped.isEmpty() && !anyLeft) {
            try {
                ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (ProcessRecord r : stopped) {
            ClientCore.get().notifyProcessDied(r.vpid, r.packageName);
        }
        return stopped.size();
    }

    /**
     * A copy crashed: its process is no longer running and the observers are told.
     */
    public void onAppCrashed(String packageName, String processName) {
        List<ProcessRecord> dead = new ArrayList<>();
        synchronized (this) {
            Iterator<ProcessRecord> it = processes.iterator();
            while (it.hasNext()) {
                ProcessRecord r = it.next();
                if (r.packageName.equals(packageName) && (processName == null || processName.equals(r.processName))) {
                    it.remove();
                    dead.add(r);
                }
            }
        }
        for (ProcessRecord r : dead) {
            ClientCore.get().notifyProcessDied(r.vpid, r.packageName);
        }
        synchronized (observers) {
            int n = observers.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    observers.getBroadcastItem(i).onCrashReported(packageName, processName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            observers.finishBroadcast();
        }
    }

    /**
     * Drops the records of copies whose package or user copy has been removed.
     */
    public void refresh() {
        List<ProcessRecord> gone = new ArrayList<>();
        for (ProcessRecord r : getProcesses()) {
            if (!packages().isAppInstalledAsUser(r.userId, r.packageName)) {
                gone.add(r);
            }
        }
        synchronized (this) {
            processes.removeAll(gone);
        }
        for (ProcessRecord r : gone) {
            ClientCore.get().notifyProcessDied(r.vpid, r.packageName);
        }
    }

    public void addObserver(Observer observer) {
        if (observer != null) {
            synchronized (observers) {
                observers.register(observer);
            }
        }
    }
}
