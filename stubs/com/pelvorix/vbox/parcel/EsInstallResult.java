// Stand-in for the virtual-app engine's parcel EsInstallResult: the outcome of installing an APK.
package com.pelvorix.vbox.parcel;

public class EsInstallResult {
    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;

    public static EsInstallResult failed(String packageName, String error) {
        EsInstallResult result = new EsInstallResult();
        result.packageName = packageName;
        result.error = error;
        return result;
    }
}
