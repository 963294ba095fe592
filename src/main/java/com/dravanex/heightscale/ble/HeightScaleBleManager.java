/*
 * Connects to a height scale over BLE, picks either the CP30A or the standard service with its
 * read and write characteristics, and passes every read, notified or indicated value to the
 * callback's onReceiveData. Outgoing commands go through a queue: addCmd enqueues a BleCmd, and
 * continueWrite sends one only while latestCmdUUID is null, which acts as a one-write-in-flight
 * lock. The lock is released by the write callback after 50 ms, by a descriptor write, by a failed
 * write, or by a 2 s timeout, and each of these then tries the next command. setCp30A has to be
 * called before service discovery, because the GATT callback reads the flag to choose the service
 * and whether to enable indications or notifications.
 */
package com.dravanex.heightscale.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleManagerCallbacks;
import com.dravanex.qnble.utils.TransUtil;
import com.dravanex.scale.model.BleCmd;
import com.dravanex.utils.QNHeightScaleLogger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 功能：用户身高仪 蓝牙连接
 */
public class HeightScaleBleManager extends BleManager<HeightScaleBleManager.ScaleBleManagerCallback> implements AddCmd {
    /**
     * Set during service discovery and cleared on disconnect; while null, readCmd returns false
     * and addCmd drops the data.
     */
    private BluetoothGattCharacteristic yolandaReadBgc;
    private BluetoothGattCharacteristic yolandaWriteBgc;

    /**
     * Gets every incoming value from the device, whether it was read, notified or indicated.
     */
    public interface ScaleBleManagerCallback extends BleManagerCallbacks {
        void onReceiveData(BluetoothGattCharacteristic bgc);
    }

    HeightScaleBleManager(Context context) {
        super(context);
    }

    /**
     * 命令队列
     */
    private ConcurrentLinkedQueue<BleCmd> cmdQueue = new ConcurrentLinkedQueue<>();

    @Override
    protected void initTag() {
        TAG = "HEIGHT_SCALE";
    }

    /**
     * UUID string of the write in flight; while it is non-null, continueWrite sends nothing. It is
     * volatile so that changes made from other threads are seen.
     */
    private volatile String latestCmdUUID;

    /**
     * 继续写指令队列
     */
    private synchronized void continueWrite() {
        // At most one write may be outstanding; a pending one has to finish through its callback
        // or the timeout before the next is polled.
        if (latestCmdUUID == null) {
            if (!cmdQueue.isEmpty()) {
                BleCmd cmd = cmdQueue.poll();
                writeData(cmd.getCharacteristics(), cmd.getData());
            } else {
                latestCmdUUID = null;
            }
        } else {
            QNHeightScaleLogger.innerD("latestCmdUUID不为空 等待任务完成");
        }
    }

    /**
     * Runs 2 s after a successful write starts unless the write callback removes it first. It
     * drops the lock and logs the unsent commands, then resumes the queue if the service manager
     * reports a connection, or discards the queue if not.
     */
    private Runnable writeDataTimeout = new Runnable() {
        @Override
        public void run() { /*写数据时间超时*/
            latestCmdUUID = null;
            QNHeightScaleLogger.innerD("特征值写入数据超时");
            if (!cmdQueue.isEmpty()) {
                QNHeightScaleLogger.innerD("------------------------剩余待发送命令 start------------------------");
                for (BleCmd cmd : cmdQueue) {
                    QNHeightScaleLogger.innerD(TransUtil.bytes2HexString(cmd.getData()));
                }
                QNHeightScaleLogger.innerD("------------------------剩余待发送命令 end------------------------");
            }
            if (HeightScaleBleServiceManager.getInstance(getContext()).isConnected()) {
                QNHeightScaleLogger.innerD("超时，继续队列");
                continueWrite();
            } else {
                QNHeightScaleLogger.innerD("已断开，清除队列");
                cmdQueue.clear();
            }
        }
    };


    private void writeData(BluetoothGattCharacteristic bgc, byte[] data) {
        // The lock is taken before the write starts, so any continueWrite call made meanwhile
        // waits.
        latestCmdUUID = bgc.getUuid().toString();
        bgc.setValue(data);
        if (!writeCharacteristic(bgc)) {
            // Failed writes release the lock at once; no timeout is scheduled, so the queue moves
            // on to the next command.
            latestCmdUUID = null;
            continueWrite();
        } else {//写入数据后，若写数据超时2s，执行writeDataTimeout
            // The same Runnable instance is posted each time, so removeCallbacks in
            // onCharacteristicWrite cancels exactly this pending timeout.
            mHandler.postDelayed(writeDataTimeout, 2 * 1000);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void writeScaleData(byte[] data) {
        if (yolandaWriteBgc != null) {
            yolandaWriteBgc.setValue(data);
            writeCharacteristic(yolandaWriteBgc);
        }
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return bleManagerGattCallback;
    }

    private final BleManagerGattCallback bleManagerGattCallback = new BleManagerGattCallback() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
            // The flag picks which service and characteristic UUID set is looked up; the device
            // counts as supported only if both characteristics are found.
            if (isCp30A) {
                final BluetoothGattService service = gatt.getService(HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_SERVICES);
                logFindService(service);
                if (service != null) {
                    yolandaReadBgc = getCharacteristic(gatt, HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_READ);
                    yolandaWriteBgc = getCharacteristic(gatt, HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_WRITE);
                }
            } else {
                final BluetoothGattService service = gatt.getService(HeightScaleConstant.UUID_HEIGHT_SCALE_SERVICES);
                logFindService(service);
                if (service != null) {
                    yolandaReadBgc = getCharacteristic(gatt, HeightScaleConstant.UUID_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_HEIGHT_SCALE_READ);
                    yolandaWriteBgc = getCharacteristic(gatt, HeightScaleConstant.UUID_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_HEIGHT_SCALE_WRITE);
                }
            }
            return yolandaReadBgc != null && yolandaWriteBgc != null;
        }

        @Override
        protected Queue<Request> initGatt(final BluetoothGatt gatt) {
            // CP30A reports through indications and other models through notifications; the
            // resulting descriptor write arrives in onDescribeWrite, which clears the lock and
            // starts the queue.
            final LinkedList<Request> requests = new LinkedList<>();
            if (isCp30A){
                requests.add(Request.newEnableIndicationsRequest(yolandaReadBgc));
            }else {
                requests.add(Request.newEnableNotificationsRequest(yolandaReadBgc));
            }
            return requests;
        }

        @Override
        protected void onDeviceDisconnected() {
            // Once these are cleared, addCmd and readCmd refuse to act until the next discovery;
            // commands already queued are left in place.
            yolandaReadBgc = null;
            yolandaWriteBgc = null;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The status is not checked, so success and failure alike clear the lock after 50 ms,
            // cancel the timeout and send the next command, which spaces consecutive writes at
            // least 50 ms apart.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    latestCmdUUID = null;
                    QNHeightScaleLogger.innerD("特征值写入数据成功，继续队列");
                    mHandler.removeCallbacks(writeDataTimeout);
                    continueWrite();
                }
            }, 50);
        }

        @Override
        protected void onDescribeWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            // Enabling notifications or indications also releases the lock, which lets commands
            // queued during setup go out.
            latestCmdUUID = null;
            QNHeightScaleLogger.innerD("特征值使能成功，继续队列");
            continueWrite();
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Read values go to the same onReceiveData as notifications; continueWrite here only
            // sends if the lock is already free.
            super.onCharacteristicRead(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
            continueWrite();
        }

        @Override
        protected void onCharacteristicNotified(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }

        @Override
        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic);
        }
    };

    /**
     * Returns false when no read characteristic is resolved; otherwise returns the base class's
     * result for starting the read.
     */
    public boolean readCmd() {
        if (yolandaReadBgc != null) {
            return readCharacteristic(yolandaReadBgc);
        }
        return false;
    }


    @Override
    public void addCmd(byte[] data) {
        // Each command is bound to the write characteristic when it is queued; with no
        // characteristic resolved, the data is logged as an error and dropped.
        if (yolandaWriteBgc != null) {
            BleCmd cmd = new BleCmd();
            cmd.setCharacteristics(yolandaWriteBgc);
            cmd.setData(data);
            cmdQueue.add(cmd);
            continueWrite();
        } else {
            QNHeightScaleLogger.e("writeBleData发送命令时yolandaWriteBgc为null");
        }
    }

    /**
     * Defaults to false, which selects the standard service and notifications.
     */
    private boolean isCp30A;

    public void setCp30A(boolean cp30A) {
        isCp30A = cp30A;
    }
}
