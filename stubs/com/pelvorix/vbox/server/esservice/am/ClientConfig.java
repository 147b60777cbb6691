// Stand-in for the virtual-app engine's ClientConfig: what the server tells a copy's process at
// start (its vpid, user, package, process name and device identity).
package com.pelvorix.vbox.server.esservice.am;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvorix.vbox.parcel.EsDeviceInfo;

public class ClientConfig implements Parcelable {
    public int vpid;
    public int userId;
    public String packageName;
    public String processName;
    public EsDeviceInfo deviceInfo;

    public ClientConfig(int vpid, int userId, String packageName, String processName) {
        this.vpid = vpid;
        this.userId = userId;
        this.packageName = packageName;
        this.processName = processName;
    }

    protected ClientConfig(Parcel in) {
        vpid = in.readInt();
        userId = in.readInt();
        packageName = in.readString();
        processName = in.readString();
        deviceInfo = in.readParcelable(EsDeviceInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vpid);
        dest.writeInt(userId);
        dest.writeString(packageName);
        dest.writeString(processName);
        dest.writeParcelable(deviceInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClientConfig> CREATOR = new Creator<ClientConfig>() {
        @Override
        public ClientConfig createFromParcel(Parcel in) {
            return new ClientConfig(in);
        }

        @Override
        public ClientConfig[] newArray(int size) {
            return new ClientConfig[size];
        }
    };
}
