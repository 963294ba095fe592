/*
 * Drives a BLE link to a scale through the ffa0 service and an optional OTA service, on top of the
 * BleManager base class. Discovery caches the ffa characteristics and the four OTA
 * characteristics, reports whether OTA is supported, and setup enables notifications on those
 * found. WSP commands pass through cmdQueue one at a time: latestCmd marks one in flight, and each
 * read, write or descriptor-write completion calls continueWrite to issue the next. OTA packets
 * use their own otaQueue, gated by latestOTACmd in the same way. Notifications, indications and
 * reads go to the callback tagged with the current user index.
 */
package com.dravanex.scale.wsp.ble;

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
import com.dravanex.scale.constant.OTAConst;
import com.dravanex.scale.model.BleCmd;
import com.dravanex.scale.model.WspCmd;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.utils.QNWspLogger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ScaleNewWspBleManager extends BleManager<ScaleNewWspBleManager.ScaleNewWspBleManagerCallback> implements AddWSPCmd {
    /**
     * Asked for in requestMtu; the size the scale grants comes back through onMtuChanged.
     */
    private static final int MTU_SIZE = 517;
    //ota服务
    private BluetoothGatt otaGatt;
    /**
     * Payload bytes per write: the negotiated MTU minus the 3-byte ATT header, or 20 when nothing
     * has been negotiated or negotiation fails. For example, a granted MTU of 517 gives 514.
     */
    private int MTU_SIZE_USE = 20;

    private BluetoothGattService wspService;
    //业务通知特征
    private BluetoothGattCharacteristic businessNotify;
    //业务读特征
    private BluetoothGattCharacteristic businessRead;

    //wifi通知特征
    private BluetoothGattCharacteristic wifiNotify;
    //wifi读特征
    private BluetoothGattCharacteristic wifiRead;

    //缓存数据 当前发送指令
    private byte[] latestCmd;
    /**
     * Pending WSP commands. addWspCmd and continueWrite are both synchronized so the check of
     * latestCmd and the poll do not interleave.
     */
    private ConcurrentLinkedQueue<WspCmd> cmdQueue = new ConcurrentLinkedQueue<>();

    //缓存数据 当前发送OTA指令
    private byte[] latestOTACmd;
    /**
     * Pending OTA packets; emptied as soon as one packet write is refused.
     */
    private ConcurrentLinkedQueue<BleCmd> otaQueue = new ConcurrentLinkedQueue<>();

    //当前收到数据的用户位置
    private int currentUserIndex;


    //ota服务的特征
    private BluetoothGattCharacteristic recvBgc;//写入
    private BluetoothGattCharacteristic progressBgc;//通知进度
    private BluetoothGattCharacteristic commandBgc;//通知收到指令
    private BluetoothGattCharacteristic customerBgc;//保留


    public ScaleNewWspBleManager(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initTag() {
        TAG = "WSP";
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return bleManagerGattCallback;
    }

    private BleManagerGattCallback bleManagerGattCallback = new BleManagerGattCallback() {
        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            // Without the ffa0 service the four ffa fields are not assigned, so after a disconnect
            // they remain null and the method returns false.
            wspService = gatt.getService(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
            if (wspService != null) {
                businessNotify = wspService.getCharacteristic(UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb"));
                businessRead = wspService.getCharacteristic(UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb"));
                wifiNotify = wspService.getCharacteristic(UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb"));
                wifiRead = wspService.getCharacteristic(UUID.fromString("0000ffa4-0000-1000-8000-00805f9b34fb"));
            }

            // Kept so requestMtu can ask this connection for a larger MTU later.
            otaGatt = gatt;
            BluetoothGattService otaService = gatt.getService(OTAConst.UUID_OTA_SERVICES);
            recvBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_RECV);
            progressBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_PROGRESS);
            commandBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_COMMAND);
            customerBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_CUSTOMER);


            //打印
            logFindService(wspService);
            logFindService(otaService);

            // OTA needs all four OTA characteristics. Support is reported before the return below,
            // so it is reported even when the ffa service is missing.
            boolean isSupportOTA = (recvBgc != null && progressBgc != null && commandBgc != null && customerBgc != null);
            mCallbacks.onSupportBleOTA(isSupportOTA);

            // Only the ffa characteristics decide whether the connection goes on; OTA is optional.
            return (businessNotify != null) && (businessRead != null) && (wifiNotify != null) && (wifiRead != null);
        }

        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // For example, an MTU of 247 leaves 244 bytes per write.
                MTU_SIZE_USE = mtu - 3;
            } else {
                MTU_SIZE_USE = 20;
            }
            mCallbacks.onMtuChanged(MTU_SIZE_USE);
        }

        @Override
        protected Queue<Request> initGatt(BluetoothGatt gatt) {
            // Requests run in the order added: business, wifi, then the OTA characteristics, each
            // only if discovery found it.
            LinkedList<Request> requests = new LinkedList<>();
            // The scale notifies on ffa1 and ffa3 (WSPBleConst); ffa2 and ffa4 are read
            if (businessNotify != null)
                requests.add(Request.newEnableNotificationsRequest(businessNotify));
            if (wifiNotify != null)
                requests.add(Request.newEnableNotificationsRequest(wifiNotify));

            if (recvBgc != null) {
                requests.add(Request.newEnableNotificationsRequest(recvBgc));
            }
            if (progressBgc != null) {
                requests.add(Request.newEnableNotificationsRequest(progressBgc));
            }
            if (commandBgc != null) {
                requests.add(Request.newEnableNotificationsRequest(commandBgc));
            }
            if (customerBgc != null) {
                requests.add(Request.newEnableNotificationsRequest(customerBgc));
            }
            return requests;
        }

        @Override
        protected void onDeviceDisconnected() {
            // Only the ffa fields are cleared. The OTA fields and otaGatt are reassigned on the
            // next discovery.
            wifiRead = null;
            wifiNotify = null;
            businessRead = null;
            businessNotify = null;
            wspService = null;
        }

        @Override
        protected void onCharacteristicNotified(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            // currentUserIndex holds the index of the most recently issued command whose index was
            // not -1.
            mCallbacks.onReceiveData(characteristic, currentUserIndex);

        }

        @Override
        protected void onCharacteristicIndicated(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic, currentUserIndex);
        }

        @Override
        protected void onCharacteristicRead(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicRead(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic, currentUserIndex);
            // A read from ffa2 or ffa4 is the in-flight WSP command, so its result is delivered
            // first and then the queue moves on.
            continueWrite();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A completion moves on the queue whose write it ends: an OTA packet's the OTA queue,
            // any other the WSP queue.
            if (characteristic.getService() != null && OTAConst.UUID_OTA_SERVICES.equals(characteristic.getService().getUuid())) {
                latestOTACmd = null;
            } else {
                continueWrite();
            }
            mCallbacks.onCharacteristicWrite(gatt, characteristic);
            // Runs after every write completion, WSP ones included. It sends only when
            // latestOTACmd is null, so a WSP completion cannot start a second OTA packet while one
            // is in flight.
            continueOTAWrite();
        }

        @Override
        protected void onDescribeWrite(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattDescriptor descriptor) {
            // Descriptor writes made while enabling notifications during setup also advance the
            // queue; with nothing queued this just keeps latestCmd null.
            continueWrite();
        }
    };

    /**
     * Sends the next packet only when none is in flight; otherwise it waits for that packet's
     * completion to call back here.
     */
    private void continueOTAWrite() {
        if (latestOTACmd == null) {
            if (!otaQueue.isEmpty()) {
                BleCmd bleCmd = otaQueue.poll();
                sendOTAData(bleCmd.getCharacteristics(), bleCmd.getData());
            } else {
                latestOTACmd = null;
            }
        }
    }

    private void sendOTAData(BluetoothGattCharacteristic bgc, byte[] userData) {
        // A null payload leaves latestOTACmd null, so another packet may be sent before this one
        // completes.
        if (userData != null) {
            latestOTACmd = userData;
        }

        bgc.setValue(userData);
        boolean result = writeCharacteristic(bgc);
        // The in-flight mark stays until the write completes. A refused packet ends the update:
        // the rest is dropped and the failure reported.
        if (!result) {
            latestOTACmd = null;
            otaQueue.clear();
            QNWspLogger.innerE("sendOTAData发送命令时失败 -> " + ConvertUtils.bytesToHexStr(userData));
            mCallbacks.onStartBleOTA(false);
        }
    }

    /**
     * With an empty queue latestCmd is cleared, so the next addWspCmd sends at once instead of
     * waiting for a completion.
     */
    private synchronized void continueWrite() {
        if (!cmdQueue.isEmpty()) {
            WspCmd poll = cmdQueue.poll();
            writeCmd(poll.getUuid(), poll.getData(), poll.getUserIndex());
        } else {
            latestCmd = null;
        }
    }


    /**
     * The uuid string selects the action: ffa1 and ffa3 are written with data, while ffa2 and ffa4
     * are read and their data ignored. An unknown uuid or a missing characteristic leaves
     * isWriteSuccess false.
     */
    private void writeCmd(String uuid, byte[] data, int index) {
        // A read carries no data, yet it is in flight as much as a write
        latestCmd = data != null ? data : new byte[0];
        boolean isWriteSuccess = false;

        // uuid must not be null, since a switch on a null String throws NullPointerException.
        switch (uuid) {
            case "0000ffa1-0000-1000-8000-00805f9b34fb":
                if (businessNotify != null) {
                    businessNotify.setValue(data);
                    isWriteSuccess = writeCharacteristic(businessNotify);
                    // The algorithm (0x2AFF's frame) is the last of the user's data, as on the
                    // old WSP scale
                    if (data != null && data[0] == (byte) 0xFF) {
                        mCallbacks.syncUserInfoComplete(isWriteSuccess);
                    }
                }
                break;
            case "0000ffa2-0000-1000-8000-00805f9b34fb":
                if (businessRead != null) {
                    isWriteSuccess = readCharacteristic(businessRead);
                }
                break;
            case "0000ffa3-0000-1000-8000-00805f9b34fb":
                if (wifiNotify != null) {
                    wifiNotify.setValue(data);
                    isWriteSuccess = writeCharacteristic(wifiNotify);
                }
                break;
            case "0000ffa4-0000-1000-8000-00805f9b34fb":
                if (wifiRead != null) {
                    isWriteSuccess = readCharacteristic(wifiRead);
                }
                break;

        }

        // Logs every attempt with its bytes and whether it was issued.
        QNWspLogger.innerD(ConvertUtils.bytesToHexStr(data) + " sendResult=" + isWriteSuccess);

        if (!isWriteSuccess) {
            latestCmd = null;
        }
        // An index of -1 keeps the previous user. For example, after a command for user 2, a read
        // queued with -1 still has its reply reported for user 2.
        if (-1 != index) {
            currentUserIndex = index;
        }
        // No completion follows a command that was never issued, so the queue moves on here
        if (!isWriteSuccess) {
            // A run of refused commands is drained by recursion until one is issued or the queue
            // is empty.
            continueWrite();
        }
    }

    /**
     * 发送OTA指令
     *
     * @param uuid 蓝牙UUID
     * @param data 需要发送的数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeOTAData(UUID uuid, byte[] data) {
        // Maps the UUID to the OTA characteristic found at discovery. An unknown UUID, or one not
        // found, is logged and its data dropped.
        BluetoothGattCharacteristic bgc = null;
        if (OTAConst.UUID_OTA_RECV.equals(uuid)) {
            bgc = recvBgc;
        } else if (OTAConst.UUID_OTA_PROGRESS.equals(uuid)) {
            bgc = progressBgc;
        } else if (OTAConst.UUID_OTA_COMMAND.equals(uuid)) {
            bgc = commandBgc;
        } else if (OTAConst.UUID_OTA_CUSTOMER.equals(uuid)) {
            bgc = customerBgc;
        }

        if (bgc != null) {
            BleCmd bleCmd = new BleCmd();
            bleCmd.setCharacteristics(bgc);
            bleCmd.setData(data);
            // The packet is sent at once if nothing is in flight; otherwise a later write
            // completion sends it.
            otaQueue.add(bleCmd);
            continueOTAWrite();
        } else {
            QNWspLogger.e("writeData发送命令时bgc为null");
        }
    }


    @Override
    public synchronized void addWspCmd(WspCmd wspCmd) {
        // The command is queued first, then sent only when nothing is in flight; otherwise the
        // current command's completion picks it up.
        cmdQueue.offer(wspCmd);
        if (latestCmd == null) {
            continueWrite();
        }
    }

    /**
     * 设置MTU
     */
    public void requestMtu() {
        // BluetoothGatt.requestMtu exists only from API 21, and the result arrives in
        // onMtuChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (otaGatt != null) {
                otaGatt.requestMtu(MTU_SIZE);
            } else {
                QNWspLogger.e("otaGatt为null");
            }
        } else {
            QNWspLogger.e("requestMtu SDK_INT低于21");
        }
    }

    /**
     * 关闭特征通知
     */
    public void closeAllNotifyOrIndication() {
        if (businessNotify != null) {
            // Turns off ffa1 and ffa3, the two characteristics setup enabled notifications on.
            disableIndications(businessNotify);
        }
        if (wifiNotify != null) {
            disableIndications(wifiNotify);
        }
    }

    public interface ScaleNewWspBleManagerCallback extends BleManagerCallbacks {
        /**
         * userIndex is the index of the most recent command that carried one, not necessarily the
         * user the data belongs to.
         */
        void onReceiveData(BluetoothGattCharacteristic characteristic, int userIndex);

        /**
         * Called during service discovery, with true only when all four OTA characteristics exist.
         */
        void onSupportBleOTA(boolean isSupport);

        void onMtuChanged(int mtu);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /**
         * Fires when a frame starting with 0xFF is written to ffa1, carrying whether the write was
         * issued.
         */
        void syncUserInfoComplete(boolean success);

        /**
         * false: the update can't go on
         */
        void onStartBleOTA(boolean isOK);
    }
}
