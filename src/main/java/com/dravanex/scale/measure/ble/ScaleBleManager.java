/*
 * GATT manager for the standard scale. At discovery it chooses between two service layouts, looks
 * up the notify, write, battery and serial-number characteristics, and enables notifications.
 * Writes, battery reads and serial reads all go into one queue that runs one operation at a time.
 * The read, write and failure callbacks release the queue and start the next command.
 * Notifications and read results both reach onReceiveData. Disconnection drops the
 * characteristics, the queued commands and the busy flag.
 */
package com.dravanex.scale.measure.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleManagerCallbacks;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.model.BleCmd;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * 标准蓝牙秤 GATT: service ffe0 (notify ffe1, write ffe3) or fff0 (fff1/fff2), plus the battery
 * and serial number reads. GATT runs one operation at a time, so writes and reads share a queue.
 */
public class ScaleBleManager extends BleManager<ScaleBleManager.ScaleBleManagerCallback> {

    public interface ScaleBleManagerCallback extends BleManagerCallbacks {
        void onReceiveData(BluetoothGattCharacteristic characteristic);
    }

    private BluetoothGattCharacteristic readBgc;
    private BluetoothGattCharacteristic writeBgc;
    private BluetoothGattCharacteristic batteryBgc;
    private BluetoothGattCharacteristic snBgc;
    /**
     * Set at each discovery: true when the first service is absent and the alternative UUIDs are
     * used. Disconnection does not reset it.
     */
    private boolean isHoltek;

    /**
     * A command with no data is a read.
     */
    private final Queue<BleCmd> cmdQueue = new LinkedList<>();
    /**
     * True while a queued operation is in flight. next() starts nothing until done() clears it.
     */
    private boolean isBusy;

    ScaleBleManager(Context context) {
        super(context);
    }

    @Override
    protected void initTag() {
        TAG = "SCALE_BLE";
    }

    public boolean isHoltek() {
        return isHoltek;
    }

    public void writeData(byte[] data) {
        add(writeBgc, data);
    }

    /**
     * Battery and serial reads are queued with null data, which next() turns into a read.
     */
    public void readBattery() {
        add(batteryBgc, null);
    }

    public void readSn() {
        add(snBgc, null);
    }

    /**
     * Drops the command when its characteristic wasn't found or the link is down. This keeps a
     * null characteristic out of the queue, and reads of an optional characteristic the scale
     * lacks simply never happen.
     */
    private void add(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (characteristic == null) {
            return;
        }
        BleCmd cmd = new BleCmd();
        cmd.setCharacteristics(characteristic);
        cmd.setData(data);
        cmdQueue.add(cmd);
        next();
    }

    private void next() {
        // Loops so that a command that fails to start does not stall the queue. The busy flag is
        // reset and the next command is tried at once. For example, with a write and a read
        // queued, if the write is refused the read starts in the same call.
        while (!isBusy && !cmdQueue.isEmpty()) {
            BleCmd cmd = cmdQueue.poll();
            BluetoothGattCharacteristic characteristic = cmd.getCharacteristics();
            // Busy before the call: its callback may come back before the call returns
            isBusy = true;
            boolean started;
            if (cmd.getData() == null) {
                started = readCharacteristic(characteristic);
            } else {
                characteristic.setValue(cmd.getData());
                started = writeCharacteristic(characteristic);
            }
            if (!started) {
                isBusy = false;
            }
        }
    }

    private void done() {
        isBusy = false;
        next();
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return gattCallback;
    }

    private final BleManagerGattCallback gattCallback = new BleManagerGattCallback() {
        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // The first service is probed; if it is missing, every later lookup uses the
            // alternative service and characteristic UUIDs.
            isHoltek = gatt.getService(BleConst.UUID_IBT_SERVICES) == null;
            UUID service = isHoltek ? BleConst.UUID_IBT_SERVICES_1 : BleConst.UUID_IBT_SERVICES;
            readBgc = getCharacteristic(gatt, service, isHoltek ? BleConst.UUID_IBT_READ_1 : BleConst.UUID_IBT_READ);
            writeBgc = getCharacteristic(gatt, service, isHoltek ? BleConst.UUID_IBT_WRITE_1 : BleConst.UUID_IBT_WRITE);
            batteryBgc = getCharacteristic(gatt, BleConst.UUID_BATTERY_INFO_SERVICE, BleConst.UUID_BATTERY_INFO_READER);
            snBgc = getCharacteristic(gatt, UUID.fromString(BleConst.UUID_SN_SERVICES), UUID.fromString(BleConst.UUID_SN_READ));
            // The battery and serial-number characteristics are optional. Only read and write
            // decide whether the device is accepted.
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
            batteryBgc = null;
            snBgc = null;
            // Clearing the queue and the flag means commands from the lost link are never sent on
            // the next one, and an operation whose callback never arrives cannot keep the queue
            // blocked.
            cmdQueue.clear();
            isBusy = false;
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Read results go to the same handler as notifications, so the receiver tells them
            // apart by characteristic UUID. done() comes after the data has been delivered.
            mCallbacks.onReceiveData(characteristic);
            done();
        }

        @Override
        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            done();
        }

        @Override
        protected void onCharacteristicFailed(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A failure releases the queue just as a success does, so one failed operation does
            // not block the ones after it.
            done();
        }

        @Override
        protected void onDescribeWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            // Calls next() without clearing isBusy, so commands queued during notification setup
            // start only if no queued operation is in flight.
            next();
        }
    };
}
