/*
 * Static entry points that forward connect, disconnect and QR-code URL sending to the
 * HeightScaleBleServiceManager instance obtained from the context. The class holds no state
 * itself, so the result of each call, including the boolean from sendQrCodeUrl, comes from that
 * manager.
 */
package com.dravanex.heightscale.ble;

import android.content.Context;

import com.dravanex.heightscale.constant.UserMode;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * 功能：用户身高仪 蓝牙服务
 */

public class HeightScaleBleService {

    public static void start(Context context, BleScale scale, BleUser user) {
        HeightScaleBleServiceManager.getInstance(context).startConnect(context, scale, user);
    }

    public static void stop(Context context) {
        HeightScaleBleServiceManager.getInstance(context).stopConnect();
    }

    public static boolean sendQrCodeUrl(Context context, UserMode userMode, String qrCodeUrl) {
        return HeightScaleBleServiceManager.getInstance(context).sendQrCodeUrl(userMode, qrCodeUrl);
    }
}
