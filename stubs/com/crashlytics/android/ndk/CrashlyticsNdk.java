// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk, the native-crash kit of Crashlytics;
// it installs no native handler.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
