/*
 * Static entry points that delegate connect, disconnect and status queries to the
 * TapeBleServiceManager singleton.
 */
package com.dravanex.tape.ble;

import static com.dravanex.tape.constant.TapeConst.EXTRA_TAPE_USER;

import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.tape.model.TapeUser;

/**
 * 功    能：TapeBleService
 */

public class TapeBleService extends BleProfileService {
    private static final String TAG = TapeBleService.class.getSimpleName();
    private static final int JOB_ID = 10006;
    private static final String ACTION_TAPE_BLE_START_CONNECT = "ACTION_TAPE_BLE_START_CONNECT";
    private static final String ACTION_TAPE_BLE_DISCONNECT = "ACTION_TAPE_BLE_DISCONNECT";

    /**
     * Passing a null tapeUser does not connect; the manager then disconnects or tears itself down.
     */
    public static void start(final Context context, TapeUser tapeUser) {
        final Intent intent = new Intent(ACTION_TAPE_BLE_START_CONNECT);
        intent.putExtra(EXTRA_TAPE_USER, tapeUser);
        TapeBleServiceManager.getInstance(context).startConnect(context, tapeUser);
    }

    /**
     * Tears down the manager entirely, so the next call gets a fresh instance.
     */
    public static void stop(final Context context) {
        final Intent intent = new Intent(ACTION_TAPE_BLE_DISCONNECT);
        TapeBleServiceManager.getInstance(context).stopConnect();
    }

    /**
     * May create a new manager instance just to answer.
     */
    public static boolean isConnected(Context context){
        return TapeBleServiceManager.getInstance(context).isConnected();
    }
}
