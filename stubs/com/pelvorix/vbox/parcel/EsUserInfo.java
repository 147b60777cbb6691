// Stand-in for the virtual-app engine's parcel EsUserInfo: one virtual user (id, name, flags,
// background colour index, advertising id, creation time).
package com.pelvorix.vbox.parcel;

public class EsUserInfo {
    public int id;
    public String name;
    public int flags;
    public int background;
    public String adid;
    public long creationTime;

    public EsUserInfo(int id, String name, int flags, int background) {
        this.id = id;
        this.name = name;
        this.flags = flags;
        this.background = background;
    }
}
