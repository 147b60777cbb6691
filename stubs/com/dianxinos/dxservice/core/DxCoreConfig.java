// Stand-in for the dianxinos core configuration (com.dianxinos.dxservice.core.DxCoreConfig):
// keeps the channel, environment and server URL map in memory.
package com.dianxinos.dxservice.core;

import java.util.HashMap;
import java.util.Map;

public class DxCoreConfig {

    static volatile String channel;
    static volatile String environment = "prod";
    static final Map<String, String> urls = new HashMap<>();

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setEnvironment(String value) {
        if (!"prod".equals(value) && !"test".equals(value)) {
            throw new IllegalArgumentException("environment must be prod or test: " + value);
        }
        environment = value;
    }

    static void setUrls(Map<String, String> map) {
        synchronized (urls) {
            urls.clear();
            urls.putAll(map);
        }
    }
}
