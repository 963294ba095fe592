/*
 * Performs characteristic writes of raw bytes and characteristic reads, each addressed by service
 * and characteristic UUID strings for a device.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

public interface QNBleProtocolDelegate {

    //特征写入命令
    void writeCharacteristicValue(String serviceUUID,String characteristicUUID, byte[] bytes,QNBleDevice device);

    void readCharacteristic(String serviceUUID,String characteristicUUID,QNBleDevice device);
}
