/*
 * Callbacks for a kitchen scale: weight readings as a double, connection progress, disconnect, and
 * errors with an int code, each naming the kitchen device.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

public interface QNBleKitchenDataListener {

    //重量
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight);

    //连接中
    void onBleKitchenConnecting(QNBleKitchenDevice device);

    //连接成功
    void onBleKitchenConnected(QNBleKitchenDevice device);

    //已断开
    void onBleKitchenDisconnected(QNBleKitchenDevice device);

    //错误信息
    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);
}
