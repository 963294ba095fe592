/*
 * Static entry points that send start, stop and the fat-measurement switch to the
 * ScaleBleServiceManager singleton.
 */
package com.dravanex.scale.measure.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * 标准蓝牙秤（含双模秤、孕妇秤）蓝牙服务
 */
public class ScaleBleService {

    public static void start(Context context, BleScale scale, BleUser user) {
        ScaleBleServiceManager.getInstance(context).startConnect(context, scale, user);
    }

    public static void stop(Context context) {
        // getInstance builds a manager if none exists, and stopConnect destroys it and clears the
        // singleton. The next start therefore always gets a fresh manager.
        ScaleBleServiceManager.getInstance(context).stopConnect();
    }

    /**
     * False when no scale is connected or it has not introduced itself yet.
     */
    public static boolean setMeasureFatMode(Context context, boolean enableFatMeasure) {
        return ScaleBleServiceManager.getInstance(context).setMeasureFatMode(enableFatMeasure);
    }
}
