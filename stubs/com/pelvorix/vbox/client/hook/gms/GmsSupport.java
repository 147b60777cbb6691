// Stand-in for the virtual-app engine's GmsSupport: whether a package belongs to Google Play
// services and its companions.
package com.pelvorix.vbox.client.hook.gms;

import java.util.Arrays;
import java.util.List;

public class GmsSupport {
    private static final List<String> GMS_PKGS = Arrays.asList(
            "com.android.vending",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login",
            "com.google.android.backuptransport",
            "com.google.android.backup",
            "com.google.android.configupdater",
            "com.google.android.syncadapters.contacts",
            "com.google.android.feedback",
            "com.google.android.onetimeinitializer",
            "com.google.android.partnersetup",
            "com.google.android.setupwizard",
            "com.google.android.syncadapters.calendar");

    public static boolean isGmsFamilyPackage(String packageName) {
        return packageName != null && GMS_PKGS.contains(packageName);
    }
}
