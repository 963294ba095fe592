/*
 * Callbacks that follow a device's connection from connecting through service search and
 * interaction to disconnect, each naming the device; a connection error also carries an int code.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

public interface QNBleConnectionChangeListener {
    //正在连接
    void onConnecting(QNBleDevice device);

    //已连接
    void onConnected(QNBleDevice device);

    //服务查找完成
    void onServiceSearchComplete(QNBleDevice device);

    //开始交互
    void onStartInteracting(QNBleDevice device);

    //正在断开连接
    void onDisconnecting(QNBleDevice device);

    //已断开连接
    void onDisconnected(QNBleDevice device);

    //连接错误
    void onConnectError(QNBleDevice device, int errorCode);

}
