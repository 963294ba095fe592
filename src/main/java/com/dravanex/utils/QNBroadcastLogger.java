package com.dravanex.utils;

import android.util.Log;

import sdk.core.internal.util.LogUtils;

/**
 * The BROADCAST module's logger; the inner forms reach the app's listener too (see QNBleLogger).
 */
public class QNBroadcastLogger {

    /**
     * Every method uses this one tag, so the module's lines can be filtered by it.
     */
    private static final String TAG = "BROADCAST";

    public static void e(String msg) {
        LogUtils.print(Log.ERROR, TAG, msg);
    }

    /**
     * Prints at debug level under the same tag; innerI does the same at info level.
     */
    public static void innerD(String msg) {
        LogUtils.print(Log.DEBUG, TAG, msg);
    }

    public static void innerI(String msg) {
        LogUtils.print(Log.INFO, TAG, msg);
    }
}
