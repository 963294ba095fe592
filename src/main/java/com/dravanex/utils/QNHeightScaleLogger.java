package com.dravanex.utils;

import android.util.Log;

import sdk.core.internal.util.LogUtils;

/**
 * The HEIGHT_SCALE module's logger; the inner forms reach the app's listener too (see QNBleLogger).
 */
public class QNHeightScaleLogger {

    private static final String TAG = "HEIGHT_SCALE";

    public static void e(String msg) {
        LogUtils.print(Log.ERROR, TAG, msg);
    }

    /**
     * Prints exactly as a debug line under the HEIGHT_SCALE tag.
     */
    public static void innerD(String msg) {
        LogUtils.print(Log.DEBUG, TAG, msg);
    }
}
