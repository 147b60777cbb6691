// Stand-in for the virtual-app engine's ClientInfo: what a copy's process tells the server when it
// starts (its pid and uid).
package com.pelvorix.vbox.client;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientInfo implements Parcelable {
    public int pid;
    public int uid;

    public ClientInfo(int pid, int uid) {
        this.pid = pid;
        this.uid = uid;
    }

    protected ClientInfo(Parcel in) {
        pid = in.readInt();
        uid = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel in) {
            return new ClientInfo(in);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };
}
