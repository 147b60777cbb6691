/*
 * Carries the package name, APK path and clone flag of an ApkData as a Parcelable. The constructor
 * that reads a Parcel and writeToParcel must handle the fields in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.pelvorix.vbox.main.home.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcelable part of an ApkData: enough to install the APK.
 */
public class ApkDataLite implements Parcelable {
    public String packageName;
    public String apkPath;
    public boolean isCloneApp;

    public ApkDataLite(String packageName, String apkPath, boolean isCloneApp) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.isCloneApp = isCloneApp;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: two strings, then one byte. Any
     * change to one side must be matched on the other.
     */
    protected ApkDataLite(Parcel in) {
        packageName = in.readString();
        apkPath = in.readString();
        isCloneApp = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(apkPath);
        // The boolean is written as one byte, 1 or 0, because the reader treats any non-zero byte
        // as true.
        dest.writeByte((byte) (isCloneApp ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the class.
     */
    public static final Creator<ApkDataLite> CREATOR = new Creator<ApkDataLite>() {
        @Override
        public ApkDataLite createFromParcel(Parcel in) {
            return new ApkDataLite(in);
        }

        @Override
        public ApkDataLite[] newArray(int size) {
            return new ApkDataLite[size];
        }
    };
}
