/*
 * Bluetooth LE profile for the tape device: on connection it looks up the tape service and its
 * measurement characteristic, queues a single request to enable notifications on it, and hands
 * every read, notification or indication to the registered callback. The cached characteristic is
 * the only state, set during service discovery and cleared on disconnect.
 */
package com.dravanex.tape.ble;

import static com.dravanex.tape.constant.TapeConst.UUID_TAPE_MEASURE_READ;
import static com.dravanex.tape.constant.TapeConst.UUID_TAPE_SERVICE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleManagerCallbacks;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * 功    能：软尺
 */

public class TapeBleManager extends BleManager<TapeBleManager.BleManagerCallback> {

    /**
     * Implemented by TapeBleServiceManager, which passes each characteristic's UUID and value to
     * its decoder.
     */
    public interface BleManagerCallback extends BleManagerCallbacks {
        void onReceiveData(BluetoothGattCharacteristic characteristic);
    }

    /**
     * Found in isRequiredServiceSupported and used by initGatt, so discovery must run first; null
     * after a disconnect.
     */
    private BluetoothGattCharacteristic measureRead;

    TapeBleManager(final Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return tapeBleManagerGattCallback;
    }

    @Override
    protected void initTag() {
        TAG = "TAPE";
    }

    private final BleManagerGattCallback tapeBleManagerGattCallback = new BleManagerGattCallback() {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // Support is judged by whether the measurement characteristic was found, so a service
            // without it also counts as unsupported.
            final BluetoothGattService serviceMeasure = gatt.getService(UUID.fromString(UUID_TAPE_SERVICE));
            logFindService(serviceMeasure);
            if (null != serviceMeasure){
                measureRead = serviceMeasure.getCharacteristic(UUID.fromString(UUID_TAPE_MEASURE_READ));
            }
            return (measureRead != null);
        }

        @Override
        protected Queue<Request> initGatt(final BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            // With no characteristic the queue is empty and no notifications are enabled.
            if (measureRead != null){
                requests.add(Request.newEnableNotificationsRequest(measureRead));
            }
            return requests;
        }

        @Override
        protected void onDeviceDisconnected() {
            measureRead = null;
        }

        @Override
        protected void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Each handler lets the base class run first, then forwards the characteristic
            // unchanged; the callback cannot tell a read from a notification or an indication.
            super.onCharacteristicRead(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicIndicated(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }
    };

}
