// Stand-in for the virtual-app engine's StubConfig switches.
package com.pelvorix.vbox.client.stub;

public class StubConfig {
    public static boolean enableIoRedirect;
    public static boolean enableInnerShortcut;
}
