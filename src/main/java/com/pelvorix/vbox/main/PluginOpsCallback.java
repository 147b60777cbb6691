/*
 * Passed to LibAppPluginOps.startup in attachBaseContext; on plugin startup it calls
 * PluginLauncher.launch with the application and 1.
 */
package com.pelvorix.vbox.main;

import com.pelvorix.vbox.main.util.PluginLauncher;
import com.pelvorix.vbox.server.esservice.am.PluginStartupCallback;

public class PluginOpsCallback implements PluginStartupCallback {
    @Override
    public void onPluginStartup() {
        PluginLauncher.getInstance().launch(ESApplication.getInstance(), 1);
    }
}
