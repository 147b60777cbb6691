package com.pelvorix.vbox.main.util;

import java.util.Locale;

/**
 * Functions and conditions related to locale.
 */
public class LocaleUtil {
    public static boolean isChina() {
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry());
    }
}
