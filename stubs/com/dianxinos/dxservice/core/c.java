// Stand-in for the obfuscated dianxinos core configuration com.dianxinos.dxservice.core.c:
// a(Map) sets the server URL map, b(String) the "prod"/"test" environment (as DxCoreConfig).
package com.dianxinos.dxservice.core;

import java.util.Map;

public class c {

    public static void a(Map<String, String> urls) {
        DxCoreConfig.setUrls(urls);
    }

    public static void b(String environment) {
        DxCoreConfig.setEnvironment(environment);
    }
}
