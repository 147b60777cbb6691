// Stand-in for the virtual-app engine's per-user device identity (android id, device id, serial)
// that a copy's process receives in its ClientConfig.
package com.pelvorix.vbox.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class EsDeviceInfo implements Parcelable {
    public String androidId;
    public String deviceId;
    public String serial;

    public EsDeviceInfo() {
    }

    protected EsDeviceInfo(Parcel in) {
        androidId = in.readString();
        deviceId = in.readString();
        serial = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(androidId);
        dest.writeString(deviceId);
        dest.writeString(serial);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EsDeviceInfo> CREATOR = new Creator<EsDeviceInfo>() {
        @Override
        public EsDeviceInfo createFromParcel(Parcel in) {
            return new EsDeviceInfo(in);
        }

        @Override
        public EsDeviceInfo[] newArray(int size) {
            return new EsDeviceInfo[size];
        }
    };
}
