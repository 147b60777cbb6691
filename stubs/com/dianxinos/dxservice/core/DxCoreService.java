// Stand-in for the dianxinos core service (com.dianxinos.dxservice.core.DxCoreService): start()
// starts the local statistics core (com.dianxinos.dxservice.core.a).
package com.dianxinos.dxservice.core;

import android.content.Context;

public class DxCoreService {

    private static volatile DxCoreService instance;

    private final a core;

    private DxCoreService(Context context) {
        core = a.a(context);
    }

    public static DxCoreService getInstance(Context context) {
        if (instance == null) {
            synchronized (DxCoreService.class) {
                if (instance == null) {
                    instance = new DxCoreService(context);
                }
            }
        }
        return instance;
    }

    public void start(int flags) {
        core.a();
    }
}
