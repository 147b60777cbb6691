/*
 * True when flags and checkFlag share any bit, e.g. 6 and 2 give true.
 */
package com.pelvorix.vbox.main.util;

public class FlagUtil {

    public static boolean hasFlag(int flags, int checkFlag) {
        return (flags & checkFlag) != 0;
    }
}
