/*
 * Contract for turning a raw BLE characteristic value into events, given the current measure unit.
 */
package com.dravanex.scale.wsp.decoder;

import android.bluetooth.BluetoothGattCharacteristic;

public interface WspDecoder {
    /**
     * 解析BluetoothGattCharacteristic返回的数据
     */
    void decode(BluetoothGattCharacteristic characteristic, int mMeasureUnit);
}
