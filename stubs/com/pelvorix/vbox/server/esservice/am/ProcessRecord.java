// Stand-in for the virtual-app engine's ProcessRecord: one running copy of a package for a user.
// vpid is the engine's own number for it; pid is the system's, or 0 while unknown.
package com.pelvorix.vbox.server.esservice.am;

public class ProcessRecord {
    public int vpid;
    public int pid;
    public int userId;
    public String packageName;
    public String processName;
    public long startTime;

    public ProcessRecord(int vpid, int pid, int userId, String packageName, String processName) {
        this.vpid = vpid;
        this.pid = pid;
        this.userId = userId;
        this.packageName = packageName;
        this.processName = processName;
        this.startTime = System.currentTimeMillis();
    }
}
