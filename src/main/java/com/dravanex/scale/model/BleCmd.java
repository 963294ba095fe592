/*
 * A mutable holder that pairs a GATT characteristic with the bytes to write to it; both are null
 * until set, and the setter keeps the array reference it is given, so later changes to that array
 * change the queued write.
 */
package com.dravanex.scale.model;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One queued write: the characteristic and the bytes for it.
 */
public class BleCmd {

    private BluetoothGattCharacteristic characteristics;

    private byte[] data;

    public BleCmd() {
    }

    public BluetoothGattCharacteristic getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(BluetoothGattCharacteristic characteristics) {
        this.characteristics = characteristics;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
