/*
 * Keeps a GATT link to the scale: it looks up one service and five characteristics, enables
 * indications on three of them, and passes every read, notified or indicated value to the
 * callback's onReceiveData. Writes to 8A81 go through a FIFO queue. writeBleData enqueues a
 * command and calls continueWrite, which starts the next queued write only while latestCmd is
 * null. writeData sets latestCmd to a non-null payload, and onCharacteristicWrite clears it and
 * pulls the next command. On disconnect the queue and characteristic fields are emptied, so
 * service discovery must run again before reads or writes do anything.
 */
package com.dravanex.scale.other.medisans.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleManagerCallbacks;
import com.dravanex.scale.model.BleCmd;
import com.dravanex.scale.other.medisans.constant.MedisansConst;
import com.dravanex.utils.QNMedisansLogger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MedisansBleManager extends BleManager<MedisansBleManager.BleManagerCallback> {
    private BluetoothGattCharacteristic indicate8A21;
    private BluetoothGattCharacteristic indicate8A22;
    private BluetoothGattCharacteristic read8A20;
    private BluetoothGattCharacteristic write8A81;
    private BluetoothGattCharacteristic indicate8A82;

    /**
     * Pending writes in arrival order; poll takes the head, so commands reach 8A81 in the order
     * writeBleData received them.
     */
    private ConcurrentLinkedQueue<BleCmd> cmdQueue = new ConcurrentLinkedQueue<>();
    /**
     * Payload of the write awaiting onCharacteristicWrite; while non-null, continueWrite starts
     * nothing new.
     */
    private byte[] latestCmd;

    MedisansBleManager(final Context context) {
        super(context);
    }

    @Override
    protected void initTag() {
        TAG = "MEDISANS";
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return medisansBleManagerGattCallback;
    }

    private final BleManagerGattCallback medisansBleManagerGattCallback = new BleManagerGattCallback() {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(MedisansConst.UUID_MEDISANS_SERVICE);
            logFindService(service);
            if (service != null) {
                // 接收数据的通道
                indicate8A21 = service.getCharacteristic(UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A21));
                indicate8A22 = service.getCharacteristic(UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A22));
                read8A20 = service.getCharacteristic(UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A20));

                // 写入通道与8A82指示通道
                write8A81 = service.getCharacteristic(UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A81));
                indicate8A82 = service.getCharacteristic(UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A82));
            }
            // The service is accepted only when all five characteristics resolved; one missing
            // makes the whole profile unsupported.
            return indicate8A21 != null && indicate8A22 != null && read8A20 != null && write8A81 != null && indicate8A82 != null;
        }

        @Override
        protected Queue<Request> initGatt(final BluetoothGatt gatt) {
            // Indication requests are added in the order 8A21, 8A22, 8A82, each only for a
            // characteristic that was found, and the queue is returned in that order.
            final LinkedList<Request> requests = new LinkedList<>();
            if (indicate8A21 != null) {
                requests.add(Request.newEnableIndicationsRequest(indicate8A21));
            }
            if (indicate8A22 != null) {
                requests.add(Request.newEnableIndicationsRequest(indicate8A22));
            }
            if (indicate8A82 != null) {
                requests.add(Request.newEnableIndicationsRequest(indicate8A82));
            }
            return requests;
        }

        @Override
        protected void onDeviceDisconnected() {
            // Clearing on disconnect makes read8A20 and writeBleData log and skip until services
            // are found again; a write left in flight and the queued ones end with the link.
            latestCmd = null;
            cmdQueue.clear();
            indicate8A21 = null;
            indicate8A22 = null;
            read8A20 = null;
            write8A81 = null;
            indicate8A82 = null;
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicRead(gatt, characteristic);
            // Reads, notifications and indications all funnel into the same onReceiveData, so the
            // receiver must tell sources apart by the characteristic's UUID.
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }


        @Override
        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }

        // latestCmd must be cleared before continueWrite, since continueWrite returns at once
        // while it is non-null and the queue would stall.
        @Override
        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // 清空发送成功的数据
            latestCmd = null;
            // 发送下一条数据
            continueWrite();
        }
    };

    // 发送数据的方法
    private void continueWrite() {
        // Example: writeBleData(A) then writeBleData(B) before A's callback: A is polled and sent,
        // and latestCmd becomes A. B is queued and continueWrite returns. A's write callback
        // clears latestCmd, and B is polled and sent.
        if (latestCmd == null) {
            if (!cmdQueue.isEmpty()) {
                BleCmd poll = cmdQueue.poll();
                writeData(poll.getCharacteristics(), poll.getData());
            } else {
                latestCmd = null;
            }
        }
    }

    // 发送数据的方法
    private void writeData(final BluetoothGattCharacteristic writeCharacteristic, byte[] data) {
        if (data != null) {
            // Setting latestCmd before the write starts blocks further sends until this write's
            // callback arrives.
            latestCmd = data;
        }
        writeCharacteristic.setValue(data);
        writeCharacteristic(writeCharacteristic);
    }

    /**
     * 读取8A20特征
     */
    public void read8A20() {
        // Null before services are found or after a disconnect; the read is logged and skipped
        // rather than queued.
        if (read8A20 == null) {
            QNMedisansLogger.e("read8A20\u4e3anull");
            return;
        }
        readCharacteristic(read8A20);
    }


    /**
     * 写入8A81的蓝牙数据
     *
     * @param data 要写入的蓝牙字节码
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeBleData(byte[] data) {
        // Without 8A81 the command is logged and dropped, not kept for a later connection.
        if (write8A81 != null) {
            BleCmd bleCmd = new BleCmd();
            bleCmd.setCharacteristics(write8A81);
            bleCmd.setData(data);
            cmdQueue.add(bleCmd);
            continueWrite();
        } else {
            QNMedisansLogger.e("writeBleData\u53d1\u9001\u547d\u4ee4\u65f6write8A81\u4e3anull");
        }
    }

    public interface BleManagerCallback extends BleManagerCallbacks {
        void onReceiveData(BluetoothGattCharacteristic characteristic);
    }
}
