/*
 * Connects to a kitchen scale over GATT. At discovery it looks up the notify and write
 * characteristics of one service, and it accepts the device only if both exist. It then enables
 * notifications on the notify characteristic. Each notification goes straight to the callback.
 * Writes go to writeCharacteristic at once, with no queue in this class. Disconnection drops both
 * characteristics, so writes made after that are ignored.
 */
package com.dravanex.scale.measure.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleManagerCallbacks;
import com.dravanex.scale.constant.BleConst;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 蓝牙厨房秤 GATT. No kitchen UUID is in the tree: it uses the standard scale's ffe0 service
 * (notify ffe1, write ffe3).
 */
public class FoodietBleManager extends BleManager<FoodietBleManager.FoodBleCallBack> {

    public interface FoodBleCallBack extends BleManagerCallbacks {
        void onReceiveData(BluetoothGattCharacteristic characteristic);
    }

    private BluetoothGattCharacteristic readBgc;
    private BluetoothGattCharacteristic writeBgc;

    public FoodietBleManager(Context context) {
        super(context);
    }

    @Override
    protected void initTag() {
        TAG = "FOODIET";
    }

    /**
     * Does nothing before discovery or after disconnection, because writeBgc is null at those
     * times.
     */
    public void writeScaleData(byte[] data) {
        if (writeBgc != null) {
            writeBgc.setValue(data);
            writeCharacteristic(writeBgc);
        }
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return gattCallback;
    }

    private final BleManagerGattCallback gattCallback = new BleManagerGattCallback() {
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            readBgc = getCharacteristic(gatt, BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ);
            writeBgc = getCharacteristic(gatt, BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_WRITE);
            // Returning false rejects the device when either characteristic is missing, and
            // initGatt then never enables notifications on a null characteristic.
            return readBgc != null && writeBgc != null;
        }

        @Override
        protected Queue<Request> initGatt(BluetoothGatt gatt) {
            LinkedList<Request> requests = new LinkedList<>();
            requests.add(Request.newEnableNotificationsRequest(readBgc));
            return requests;
        }

        @Override
        protected void onDeviceDisconnected() {
            readBgc = null;
            writeBgc = null;
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only notifications reach the callback; this class never reads a characteristic.
            mCallbacks.onReceiveData(characteristic);
        }
    };
}
