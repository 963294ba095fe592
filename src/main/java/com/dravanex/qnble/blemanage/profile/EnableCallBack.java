package com.dravanex.qnble.blemanage.profile;

import android.bluetooth.BluetoothGatt;

/**
 * Registered through BleCallbackManager.
 */
public interface EnableCallBack {
    /**
     * Called when enabling a notification fails
     * @param bluetoothGatt the gatt on which enabling failed
     */
    void onEnableNotificationFailure(BluetoothGatt bluetoothGatt);
}
