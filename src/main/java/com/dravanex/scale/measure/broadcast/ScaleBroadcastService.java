/*
 * Static entry points that forward start, stop and connection queries to the
 * ScaleBroadcastServiceManager obtained for the given context.
 */
package com.dravanex.scale.measure.broadcast;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public class ScaleBroadcastService {

    private static final String TAG = "ScaleBroadcastService";

    /**
     * 启动广播
     */
    public static void start(Context context, BleScale bleScale, BleUser bleUser, boolean isStartConnectGatt) {
        // A missing scale or user makes start do nothing and report no error.
        if (bleUser == null || bleScale == null) {
            return;
        }

        ScaleBroadcastServiceManager.getInstance(context).startConnect(bleScale, bleUser, isStartConnectGatt);

    }

    /**
     * 停止广播
     */
    public static void stop(Context context) {
        ScaleBroadcastServiceManager.getInstance(context).stopConnect();
    }

    /**
     * 是否已连接
     */
    public static boolean isConnected(Context context) {
        // Reads the manager's isConnected field directly.
        return ScaleBroadcastServiceManager.getInstance(context).isConnected;
    }
}
