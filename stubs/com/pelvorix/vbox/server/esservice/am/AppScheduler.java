// Stand-in for the virtual-app engine's AppScheduler: what the host hands ClientCore.startup to be
// told that the engine has started.
package com.pelvorix.vbox.server.esservice.am;

public interface AppScheduler {
}
