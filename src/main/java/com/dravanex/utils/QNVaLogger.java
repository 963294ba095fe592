package com.dravanex.utils;

import android.util.Log;

import sdk.core.internal.util.LogUtils;

/**
 * The VA module's logger; the inner forms reach the app's listener too (see QNBleLogger).
 */
public class QNVaLogger {

    private static final String TAG = "VA";

    public static void d(String msg) {
        LogUtils.print(Log.DEBUG, TAG, msg);
    }

    public static void e(String msg) {
        LogUtils.print(Log.ERROR, TAG, msg);
    }

    /**
     * Same output as d: debug level, VA tag. innerE likewise matches e.
     */
    public static void innerD(String msg) {
        LogUtils.print(Log.DEBUG, TAG, msg);
    }

    public static void innerE(String msg) {
        LogUtils.print(Log.ERROR, TAG, msg);
    }
}
