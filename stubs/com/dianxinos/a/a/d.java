// Stand-in for the obfuscated dianxinos token getter com.dianxinos.a.a.d: a(Context) is the same
// device token as DeviceTokens.getToken.
package com.dianxinos.a.a;

import android.content.Context;

import com.dianxinos.common.device.DeviceTokens;

public class d {

    public static String a(Context context) {
        return DeviceTokens.getToken(context);
    }
}
