package com.dravanex.utils;

import java.util.Locale;

public class NumberUtils {

    /**
     * Two decimals, with a dot whatever the locale, so that Double.valueOf reads it back.
     */
    public static String format(float v) {
        // 3.14159f gives "3.14" even where the locale writes a comma.
        return String.format(Locale.US, "%.2f", v);
    }
}
