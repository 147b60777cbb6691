// Stand-in for the virtual-app engine's parcel ESProcessInfo: one running copy's process with the
// memory it uses, in bytes.
package com.pelvorix.vbox.parcel;

public class ESProcessInfo {
    public int pid;
    public int userId;
    public String packageName;
    public String processName;
    public long memUsed;
}
