package com.bellevo.ui.inf;

/**
 * Broadcast actions and extras shared between the engine and the UI.
 */
public class LibAction {

    /**
     * A package was added to or removed from the engine; the package name is in ACTION_KEY_PKG.
     */
    public static class Receiver {
        public static final String ACTION_APPCHANGED_ADD = "com.pelvorix.vbox.action.APPCHANGED_ADD";
        public static final String ACTION_APPCHANGED_REMOVE = "com.pelvorix.vbox.action.APPCHANGED_REMOVE";
        public static final String ACTION_KEY_PKG = "pkg";
    }
}
