// Stand-in for the virtual-app engine's job scheduler service. The stand-in runs no copy in a
// sandbox, so no copy schedules jobs through it; it is only registered.
package com.pelvorix.vbox.server.esservice.job;

import android.os.Binder;

public class EsJobSchedulerService extends Binder {
    private static EsJobSchedulerService instance;

    public static synchronized EsJobSchedulerService get() {
        if (instance == null) {
            instance = new EsJobSchedulerService();
        }
        return instance;
    }
}
