/*
 * Static entry points for the scale connection. Each one fetches the ScaleNewWspServiceManager
 * instance for the given Context and forwards the call, returning its result unchanged. start
 * passes the scale and user to connect with, and stop ends the connection.
 */
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.model.fuction.ScaleUserGoal;

import java.util.List;

public class ScaleNewWspService {
    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        ScaleNewWspServiceManager.getInstance(context).startConnect(context, bleScale, bleUser);
    }

    public static void stop(Context context) {
        ScaleNewWspServiceManager.getInstance(context).stopConnect();
    }

    public static void searchWifi(Context context) {
        ScaleNewWspServiceManager.getInstance(context).searchWifi();
    }

    /**
     * The index list is handed over as given, and the boolean comes straight from the manager.
     */
    public static boolean deleteUser(Context context, List<Integer> indexList) {
        return ScaleNewWspServiceManager.getInstance(context).deleteUser(indexList);
    }

    public static boolean switchHoldBabyMode(Context context, boolean enable) {
        return ScaleNewWspServiceManager.getInstance(context).switchHoldBabyMode(enable);
    }

    public static boolean setGoal(Context context, ScaleUserGoal userGoal) {
        return ScaleNewWspServiceManager.getInstance(context).setGoal(userGoal);
    }

    public static boolean isConnected(Context context) {
        return ScaleNewWspServiceManager.getInstance(context).isConnected();
    }



    /**
     * The weight is passed on as the boxed Double it arrives as.
     */
    public static boolean identifyWeight(Context context,Double weight) {
        return ScaleNewWspServiceManager.getInstance(context).identifyWeight(weight);
    }


}
