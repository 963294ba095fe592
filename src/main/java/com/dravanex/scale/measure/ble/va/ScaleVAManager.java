/*
 * Handles the GATT side of a VA scale. It finds the main read and write characteristics plus
 * optional extra and battery ones, enables notifications, and passes every read, notified or
 * indicated value to the callback's onReceiveData. Outgoing data goes through a queue so that only
 * one write is pending at a time. latestCmdUUID serves as the busy flag: it is set when a write
 * starts and cleared by the write callback after 50 ms, by a failed start, by a descriptor write
 * or by a 2-second timeout, and each of these then sends the next queued command. A disconnect
 * empties the queue and releases every characteristic.
 */
package com.dravanex.scale.measure.ble.va;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleManagerCallbacks;
import com.dravanex.qnble.utils.TransUtil;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.model.BleCmd;
import com.dravanex.utils.QNVaLogger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ScaleVAManager extends BleManager<ScaleVAManager.ScaleVAManagerCallback> {
    private BluetoothGattCharacteristic yolandaReadBgc, yolandaWriteBgc, batteryBgc;
    private BluetoothGattCharacteristic vaExtraNotifyBgc, vaExtraWriteBgc;
    /**
     * Commands wait here until the write in progress finishes. It is a concurrent queue because
     * callers, GATT callbacks and handler runnables all touch it.
     */
    private ConcurrentLinkedQueue<BleCmd> cmdQueue = new ConcurrentLinkedQueue<>();
    /**
     * Non-null means a write is pending and continueWrite must wait; only whether it is null is
     * ever checked.
     */
    private volatile String latestCmdUUID;
    /**
     * Armed for 2000 ms after each write that starts. If no write callback arrives in that time,
     * it frees the queue and moves on to the next command, or empties the queue when the service
     * reports the link is down.
     */
    private Runnable writeDataTimeout = new Runnable() {
        @Override
        public void run() {
            latestCmdUUID = null;
            QNVaLogger.innerD("特征值写入数据超时");
            if (!cmdQueue.isEmpty()) {
                QNVaLogger.innerD("------------------------剩余待发送命令 start------------------------");
                for (BleCmd data : cmdQueue) {
                    QNVaLogger.innerD(TransUtil.bytes2HexString(data.getData()));
                }
                QNVaLogger.innerD("------------------------剩余待发送命令 end------------------------");
            }
            if (ScaleVAManagerService.getInstance(getContext()).isConnected()) {
                QNVaLogger.innerD("超时，继续队列");
                continueWrite();
            } else {
                QNVaLogger.innerD("已断开，清除队列");
                cmdQueue.clear();
            }
        }
    };



    ScaleVAManager(@NonNull Context context) {
        super(context);
    }


    /**
     * read battery info
     */

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean readBattery() {
        // Returns false when the battery service was not found during discovery or the device has
        // disconnected.
        if (batteryBgc != null) {
            return readCharacteristic(batteryBgc);
        }
        return false;
    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return bleManagerGattCallback;
    }

    private BleManagerGattCallback bleManagerGattCallback = new BleManagerGattCallback() {

        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // The service object is only logged; each characteristic is looked up again by its
            // service and characteristic UUIDs.
            final BluetoothGattService yolandaService = gatt.getService(BleConst.UUID_IBT_SERVICES_1);
            logFindService(yolandaService);
            yolandaReadBgc = getCharacteristic(gatt, BleConst.UUID_IBT_SERVICES_1, BleConst.UUID_IBT_READ_1);
            yolandaWriteBgc = getCharacteristic(gatt, BleConst.UUID_IBT_SERVICES_1, BleConst.UUID_IBT_WRITE_1);
            vaExtraNotifyBgc = getCharacteristic(gatt, BleConst.UUID_IBT_SERVICES_1, BleConst.UUID_VA_FFF3);
            vaExtraWriteBgc = getCharacteristic(gatt, BleConst.UUID_IBT_SERVICES_1, BleConst.UUID_VA_FFF4);
            batteryBgc = getCharacteristic(gatt, BleConst.UUID_BATTERY_INFO_SERVICE, BleConst.UUID_BATTERY_INFO_READER);
            // Only the main read and write characteristics are required; the extra notify/write
            // pair and the battery characteristic may be missing, and they then stay null.
            return yolandaReadBgc != null && yolandaWriteBgc != null;
        }


        @Override
        protected Queue<Request> initGatt(final BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            // The main read characteristic is always subscribed; the extra one only when the
            // device has it.
            requests.add(Request.newEnableNotificationsRequest(yolandaReadBgc));
            if (vaExtraNotifyBgc != null) {
                requests.add(Request.newEnableNotificationsRequest(vaExtraNotifyBgc));
            }
            return requests;
        }


        @Override
        protected void onDeviceDisconnected() {
            // Cleared so writeBleData refuses to queue and readBattery returns false until the
            // next connection; queued commands hold this connection's characteristics, so they go.
            cmdQueue.clear();
            yolandaReadBgc = null;
            yolandaWriteBgc = null;
            vaExtraWriteBgc = null;
            vaExtraNotifyBgc = null;
            batteryBgc = null;
        }


        @Override
        protected void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicRead(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicNotified(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicIndicated(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Waits 50 ms before clearing the busy flag, cancelling this write's timeout and
            // sending the next command, so writes reach the device with a short gap between them.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    latestCmdUUID = null;
                    QNVaLogger.innerD("特征值写入数据成功，继续队列");
                    mHandler.removeCallbacks(writeDataTimeout);
                    continueWrite();
                }
            }, 50);
        }

        @Override
        protected void onDescribeWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            // A finished descriptor write, such as a notification enable, also clears the busy
            // flag and lets queued commands start.
            latestCmdUUID = null;
            QNVaLogger.innerD("特征值使能成功，继续队列");
            continueWrite();
        }

    };

    /**
     * Synchronized so that a caller thread and handler callbacks cannot both see the flag as clear
     * and send two commands at once.
     */
    private synchronized void continueWrite() {
        if (latestCmdUUID == null) {
            if (!cmdQueue.isEmpty()) {
                BleCmd bleCmd = cmdQueue.poll();
                writeData(bleCmd.getCharacteristics(), bleCmd.getData());
            } else {
                latestCmdUUID = null;
            }
        } else {
            QNVaLogger.innerD("latestCmdUUID不为空 等待任务完成");
        }
    }


    /**
     * 写入数据
     */
    private void writeData(BluetoothGattCharacteristic characteristics, byte[] data) {
        // The busy flag is set before the write starts, so commands queued in the meantime wait
        // for this one.
        latestCmdUUID = characteristics.getUuid().toString();
        characteristics.setValue(data);
        // If the write cannot be started, the busy flag is cleared and no timeout is armed. The
        // command is not retried, and the queue moves on to the next one.
        if (!writeCharacteristic(characteristics)) {
            latestCmdUUID = null;
            continueWrite();
        } else {
            mHandler.postDelayed(writeDataTimeout, 2000);
        }
    }

    /**
     * 写入数据
     *
     * @param characteristicUUID 需要写入对应特征值的uuid
     * @param data               需要发送的数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeBleData(UUID characteristicUUID, byte[] data) {
        if (yolandaWriteBgc != null) {
            BleCmd bleCmd = new BleCmd();
            // Commands for the FFF4 UUID go to the extra write characteristic; every other UUID
            // goes to the main one. A device without the extra one can't take the command.
            if (BleConst.UUID_VA_FFF4.equals(characteristicUUID)) {
                if (vaExtraWriteBgc == null) {
                    QNVaLogger.e("writeBleData发送命令时vaExtraWriteBgc为null");
                    return;
                }
                bleCmd.setCharacteristics(vaExtraWriteBgc);
            } else {
                bleCmd.setCharacteristics(yolandaWriteBgc);
            }
            bleCmd.setData(data);
            // If no write is pending, the command is sent right away; otherwise it waits for the
            // current write's callback or timeout.
            cmdQueue.add(bleCmd);
            continueWrite();
        } else {
            QNVaLogger.e("writeBleData发送命令时yolandaWriteBgc为null");
        }
    }


    /**
     * 设置日志TAG
     */
    @Override
    protected void initTag() {
        // Short tag used by the base manager's logging.
        TAG = "VA";
    }


    /**
     * Callback that notifies about response from the device.
     */
    public interface ScaleVAManagerCallback extends BleManagerCallbacks {

        /**
         * 系统蓝牙回调数据
         *
         * @param characteristic 特征值
         */
        void onReceiveData(BluetoothGattCharacteristic characteristic);

    }

}
