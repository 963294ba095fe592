/*
 * Scan callbacks for start, stop and failure with an int code, plus separate discovery callbacks
 * for general, broadcast and kitchen devices.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

public interface QNBleDeviceDiscoveryListener {
    //发现新设备
    void onDeviceDiscover(QNBleDevice device);

    //开启搜索
    void onStartScan();

    //停止搜索
    void onStopScan();

    //扫描失败
    void onScanFail(int errorCode);

    //获取广播的秤信息
    void onBroadcastDeviceDiscover(QNBleBroadcastDevice device);

    //获取上称的秤信息
    void onKitchenDeviceDiscover(QNBleKitchenDevice device);

}
