/*
 * Static entry points for the old WSP scales, each forwarding to the ScaleWspBleServiceManager
 * singleton. After stop, the next call builds a new, unconnected manager.
 */
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.List;

/**
 * 老WSP秤蓝牙服务; each call answers false while no scale is connected.
 */
public class ScaleWspBleService {

    public static void start(Context context, BleScale scale, BleUser user) {
        // A null scale or user makes the manager tear itself down instead of connecting.
        ScaleWspBleServiceManager.getInstance(context).startConnect(context, scale, user);
    }

    public static void stop(Context context) {
        ScaleWspBleServiceManager.getInstance(context).stopConnect();
    }

    public static boolean reset(Context context) {
        return ScaleWspBleServiceManager.getInstance(context).reset();
    }

    public static boolean deleteUser(Context context, List<Integer> indexes) {
        // A null or empty index list also gives false.
        return ScaleWspBleServiceManager.getInstance(context).deleteUser(indexes);
    }

    public static boolean identifyWeight(Context context, double weight) {
        // The weight is in kg; it also gives false unless the scale supports weight identification
        // and the user's index is above 0.
        return ScaleWspBleServiceManager.getInstance(context).identifyWeight(weight);
    }

    public static boolean setFatMeasurementSwitch(Context context, boolean isSinglePerson, boolean isFatMeasuresOpen) {
        // Sent as 0xB4 with the fat flag first, then the single-person flag.
        return ScaleWspBleServiceManager.getInstance(context).setFatMeasurementSwitch(isSinglePerson, isFatMeasuresOpen);
    }
}
