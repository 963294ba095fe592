package com.dravanex.tape.util;

import android.util.Log;

import sdk.core.internal.util.LogUtils;

/**
 * The TAPE module's logger; the inner forms reach the app's listener too (see QNBleLogger).
 */
public class QNTapeLogger {

    /**
     * Error lines carry this tag, as in the other module loggers.
     */
    private static final String TAG = "TAPE";

    public static void e(String msg) {
        LogUtils.print(Log.ERROR, TAG, msg);
    }
}
