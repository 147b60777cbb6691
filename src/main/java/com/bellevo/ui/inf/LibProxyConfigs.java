/*
 * Setters that write directly into StubConfig's static enableIoRedirect and enableInnerShortcut
 * flags, without synchronization or validation.
 */
package com.bellevo.ui.inf;

import com.pelvorix.vbox.client.stub.StubConfig;

public class LibProxyConfigs {

    public static void setEnableIoRedirect(boolean enable) {
        StubConfig.enableIoRedirect = enable;
    }

    public static void setEnableInnerShortcut(boolean enable) {
        StubConfig.enableInnerShortcut = enable;
    }
}
