package com.dravanex.qnble.utils;

import android.util.Log;

import sdk.core.internal.util.LogUtils;

/**
 * The BLE module's logger. The inner forms are the SDK's own trace; they reach the app's listener
 * too, so that it sees the whole exchange with a device.
 */
public class QNBleLogger {

    /**
     * Tag used by the one-argument forms.
     */
    private static final String TAG = "BLE";

    public static void d(String msg) {
        LogUtils.print(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.print(Log.DEBUG, tag, msg);
    }

    public static void i(String msg) {
        LogUtils.print(Log.INFO, TAG, msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.print(Log.INFO, tag, msg);
    }

    public static void e(String msg) {
        LogUtils.print(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.print(Log.ERROR, tag, msg);
    }

    /**
     * Logs exactly as d(String) does, at the same level and under the same tag.
     */
    public static void innerD(String msg) {
        LogUtils.print(Log.DEBUG, TAG, msg);
    }
}
