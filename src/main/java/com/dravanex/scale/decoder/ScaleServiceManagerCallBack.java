package com.dravanex.scale.decoder;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * Describe: Function of service manager
 */

public interface ScaleServiceManagerCallBack {
    /**
     * Start Bluetooth Service
     *
     * @param context
     * @param bleScaleBean  Scale parameters
     * @param bleUser Personal parameters,
     */
    void startConnect(Context context, BleScale bleScaleBean, BleUser bleUser);

    /**
     * Stop Bluetooth Service
     */
    void stopConnect();
}
