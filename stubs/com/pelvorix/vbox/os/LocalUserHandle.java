// Stand-in for the virtual-app engine's LocalUserHandle. The stand-in runs no copy in a sandboxed
// process, so the calling process is always the host, which belongs to user 0.
package com.pelvorix.vbox.os;

public class LocalUserHandle {
    public static final int USER_OWNER = 0;

    public static int myUserId() {
        return USER_OWNER;
    }
}
