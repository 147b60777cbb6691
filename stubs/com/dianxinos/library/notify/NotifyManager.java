// Stand-in for the dianxinos push library (com.dianxinos.library.notify.NotifyManager): keeps the
// configuration it is given; it connects to no push server.
package com.dianxinos.library.notify;

import android.content.Context;

public class NotifyManager {

    private static volatile Config config;

    public static class Config {
        public Context context;
        public boolean debug;
        public String channel;
    }

    public static void init(Config value) {
        if (value == null || value.context == null) {
            throw new IllegalArgumentException("config and its context are required");
        }
        config = value;
    }
}
