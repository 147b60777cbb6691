// Stand-in for the virtual-app engine's startup callback: the AppScheduler that ClientCore.startup
// calls once the engine has started.
package com.pelvorix.vbox.server.esservice.am;

public interface PluginStartupCallback extends AppScheduler {
    void onPluginStartup();
}
