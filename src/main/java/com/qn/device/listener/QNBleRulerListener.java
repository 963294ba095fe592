/*
 * Callbacks for a ruler device: discovery, connecting, connected, a stream of real-time readings,
 * a final reading, disconnect and connect failure; each reading arrives as QNBleRulerData with the
 * device.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleRulerData;
import com.qn.device.out.QNBleRulerDevice;

public interface QNBleRulerListener {
    //获取广播的秤信息
    void onRulerDeviceDiscover(QNBleRulerDevice device);

    //连接中
    void onRulerConnecting(QNBleRulerDevice device);

    //连接成功
    void onRulerConnected(QNBleRulerDevice device);

    //获取最新的实时数据
    void onGetReceiveRealTimeData(QNBleRulerData data, QNBleRulerDevice device);

    //获取最终数据
    void onGetReceiveResultData(QNBleRulerData data, QNBleRulerDevice device);

    //已断开
    void onRulerDisconnected(QNBleRulerDevice device);

    //连接错误
    void onRulerConnectFail(QNBleRulerDevice device);
}
