/*
 * Runs a Bluetooth LE scale connection on top of BleManager. At service discovery it looks up the
 * characteristics of several standard and custom services, decides whether the device is this kind
 * of scale, and reports whether OTA is supported. After discovery, initGatt enables notifications
 * and indications. Callers then send scale commands through addWspCmd and firmware packets through
 * writeOTAData. Commands wait in cmdQueue and OTA packets in otaQueue, and each queue sends its
 * next entry only after the previous one's completion callback arrives or its start fails.
 * Incoming notifications, indications and reads go to the callback together with currentUserIndex.
 */
package com.dravanex.scale.wsp.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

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

public class ScaleWspBleManager extends BleManager<ScaleWspBleManager.ScaleWspBleManagerCallback>
        implements AddWSPCmd {

    /**
     * The four OTA characteristics, all looked up in the OTA service; OTA counts as supported only
     * when all four are found.
     */
    private BluetoothGattCharacteristic customerBgc;
    private BluetoothGattCharacteristic commandBgc;
    private BluetoothGattCharacteristic progressBgc;
    private BluetoothGattCharacteristic recvBgc;

    /**
     * Set at discovery from the properties of the 2A9D characteristic; writeCmd uses it to choose
     * notifications or indications for that characteristic.
     */
    private boolean supportNotify2A9D;
    private BluetoothGattCharacteristic timeReadWrite;
    private BluetoothGattCharacteristic weightNotify;
    private BluetoothGattCharacteristic weightRead;
    private BluetoothGattCharacteristic wifiWrite;
    private BluetoothGattCharacteristic wifiRead;
    private BluetoothGattCharacteristic userGrand;
    private BluetoothGattCharacteristic userHeight;
    private BluetoothGattCharacteristic userBirthday;
    private BluetoothGattCharacteristic userAge;
    private BluetoothGattCharacteristic algorithm;
    private BluetoothGattCharacteristic userReadWrite;
    private BluetoothGattCharacteristic userDefinedRead;
    private BluetoothGattCharacteristic userDefinedWrite;
    private BluetoothGattCharacteristic bodyNotify;
    private BluetoothGattCharacteristic bodyRead;
    private BluetoothGattCharacteristic snRead;

    private BluetoothGattService timeService;
    private BluetoothGattService weightService;
    private BluetoothGattService userService;
    private BluetoothGattService bodyService;
    private BluetoothGattService snService;
    private BluetoothGattService customerService;
    /**
     * Commands that arrived while latestCmdUUID marked another one in flight; continueWrite takes
     * them out one per completion, in arrival order.
     */
    private ConcurrentLinkedQueue<WspCmd> cmdQueue = new ConcurrentLinkedQueue<>();
    /**
     * OTA packets waiting behind latestOTACmd; cleared as a whole when a packet fails to start.
     */
    private ConcurrentLinkedQueue<BleCmd> otaQueue = new ConcurrentLinkedQueue<>();
    /**
     * Null means no command is in flight, so addWspCmd writes straight away. writeCmd sets it, and
     * it is cleared when a start fails or when continueWrite finds the queue empty.
     */
    private volatile String latestCmdUUID;
    /**
     * User index of the latest command that carried one (anything but -1); it is attached to every
     * incoming value.
     */
    private int currentUserIndex;
    /**
     * MTU_SIZE is the value requested from the peer. MTU_SIZE_USE is the payload per write,
     * starting at 20, which is the default 23-byte ATT MTU minus the 3-byte header.
     */
    private static final int MTU_SIZE = 517;
    private int MTU_SIZE_USE = 20;

    /**
     * GATT handle kept from discovery so requestMtu can use it; it is null before discovery and
     * after a disconnect.
     */
    private BluetoothGatt otaGatt;

    public ScaleWspBleManager(Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return wspManagerGattCallback;
    }

    private BleManagerGattCallback wspManagerGattCallback = new BleManagerGattCallback() {

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            timeService = gatt.getService(UUID.fromString("00001805-0000-1000-8000-00805f9b34fb"));
            logFindService(timeService);
            if (timeService != null) {
                timeReadWrite = timeService.getCharacteristic(
                        UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb"));
                wifiRead = timeService.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"));
                wifiWrite = timeService.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"));
            }

            userService = gatt.getService(UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb"));
            logFindService(userService);
            if (userService != null) {
                userReadWrite = userService.getCharacteristic(UUID.fromString("00002a9f-0000-1000-8000-00805f9b34fb"));
                userGrand = userService.getCharacteristic(UUID.fromString("00002a8c-0000-1000-8000-00805f9b34fb"));
                userHeight = userService.getCharacteristic(UUID.fromString("00002a8e-0000-1000-8000-00805f9b34fb"));
                userBirthday = userService.getCharacteristic(UUID.fromString("00002a85-0000-1000-8000-00805f9b34fb"));
                userAge = userService.getCharacteristic(UUID.fromString("00002a80-0000-1000-8000-00805f9b34fb"));
                algorithm = userService.getCharacteristic(UUID.fromString("00002aff-0000-1000-8000-00805f9b34fb"));
            }

            weightService = gatt.getService(UUID.fromString("0000181d-0000-1000-8000-00805f9b34fb"));
            logFindService(weightService);
            if (weightService != null) {
                weightNotify = weightService.getCharacteristic(UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb"));
                if (weightNotify != null) {
                    if ((weightNotify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        QNWspLogger.d("2A9D支持notify");
                        supportNotify2A9D = true;
                    } else {
                        QNWspLogger.d("2A9D不支持notify");
                        supportNotify2A9D = false;
                    }
                }
                weightRead = weightService.getCharacteristic(UUID.fromString("00002a9e-0000-1000-8000-00805f9b34fb"));
            }

            bodyService = gatt.getService(UUID.fromString("0000181b-0000-1000-8000-00805f9b34fb"));
            logFindService(bodyService);
            if (bodyService != null) {
                bodyNotify = bodyService.getCharacteristic(UUID.fromString("00002a9c-0000-1000-8000-00805f9b34fb"));
                bodyRead = bodyService.getCharacteristic(UUID.fromString("00002a9b-0000-1000-8000-00805f9b34fb"));

                userDefinedRead = bodyService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                userDefinedWrite = bodyService.getCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
            }

            snService = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
            logFindService(snService);
            if (snService != null) {
                snRead = snService.getCharacteristic(UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"));
            }

            customerService = gatt.getService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"));
            logFindService(customerService);
            // When ffe0 exists, its ffe1/ffe2 replace any found in the body service, and the wifi
            // read/write fields point at those same two characteristics instead of the fff1/fff2
            // ones from the time service.
            if (customerService != null) {
                userDefinedRead = customerService.getCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                userDefinedWrite = customerService.getCharacteristic(UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb"));
                wifiWrite = userDefinedWrite;
                wifiRead = userDefinedRead;
            }

            // Stored before the support result is known, so requestMtu can use it even on a device
            // that fails the check below.
            otaGatt = gatt;

            BluetoothGattService otaService = gatt.getService(OTAConst.UUID_OTA_SERVICES);
            logFindService(otaService);

            recvBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_RECV);
            progressBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_PROGRESS);
            commandBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_COMMAND);
            customerBgc = getCharacteristic(gatt, OTAConst.UUID_OTA_SERVICES, OTAConst.UUID_OTA_CUSTOMER);

            boolean hasOta;

            if (recvBgc != null && progressBgc != null && commandBgc != null && customerBgc != null) {
                hasOta = true;
            } else {
                hasOta = false;
            }

            // Reported before the required-service result is returned, so listeners hear about OTA
            // support even for a device this manager then rejects.
            mCallbacks.onSupportBleOTA(hasOta);

            //判断有这些服务，代表是当前设备
            return timeReadWrite != null && userReadWrite != null && userGrand != null
                    && userHeight != null && userBirthday != null && userAge != null
                    && weightNotify != null && weightRead != null && bodyNotify != null
                    && bodyRead != null && wifiWrite != null && wifiRead != null
                    && userDefinedRead != null && userDefinedWrite != null;
        }

        // The usable payload is the negotiated MTU minus the 3-byte ATT header. For example, a
        // granted 517 gives 514, and a failed exchange falls back to 20. Listeners get the payload
        // size, not the raw MTU.
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                MTU_SIZE_USE = mtu - 3;
            } else {
                MTU_SIZE_USE = 20;
            }
            mCallbacks.onMtuChanged(MTU_SIZE_USE);
        }

        @Override
        protected Queue<Request> initGatt(BluetoothGatt gatt) {
            final LinkedList<Request> requests = new LinkedList<>();
            if (timeReadWrite != null) {
                requests.add(Request.newEnableNotificationsRequest(timeReadWrite));
            }
            ///已经在写命令里开启了indicate

            if (userReadWrite != null) {
                requests.add(Request.newEnableIndicationsRequest(userReadWrite));
            }

            // With ffe0 present, wifiRead is the same characteristic as userDefinedRead, so only
            // one subscription is added. Without ffe0 the two are distinct and both are enabled.
            if (customerService != null) {
                if (userDefinedRead != null) {
                    requests.add(Request.newEnableNotificationsRequest(userDefinedRead));
                }
            } else {
                if (wifiRead != null) {
                    requests.add(Request.newEnableNotificationsRequest(wifiRead));
                }
                if (userDefinedRead != null) {
                    requests.add(Request.newEnableNotificationsRequest(userDefinedRead));
                }
            }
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
            timeReadWrite = null;
            userReadWrite = null;
            userGrand = null;
            userHeight = null;
            userBirthday = null;
            userAge = null;
            weightNotify = null;
            weightRead = null;
            bodyNotify = null;
            bodyRead = null;
            wifiWrite = null;
            wifiRead = null;
            userDefinedRead = null;
            userDefinedWrite = null;
            snRead = null;
            customerBgc=  null;
            commandBgc=  null;
            progressBgc = null;
            recvBgc=  null;

            otaGatt = null;
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic, currentUserIndex);
        }

        @Override
        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic, currentUserIndex);
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicRead(gatt, characteristic);
            mCallbacks.onReceiveData(characteristic, currentUserIndex);
            continueWrite();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            QNWspLogger.innerD("准备因为写入数据的结果继续队列");
            // A completion moves on the queue whose write it ends: an OTA packet's the OTA queue,
            // any other the command queue.
            if (characteristic.getService() != null && OTAConst.UUID_OTA_SERVICES.equals(characteristic.getService().getUuid())) {
                latestOTACmd = null;
            } else {
                continueWrite();
            }
            mCallbacks.onCharacteristicWrite(gatt, characteristic);
            continueOTAWrite();
        }

        @Override
        protected void onDescribeWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            QNWspLogger.innerD("准备因为使能成功的结果继续队列");
            continueWrite();
        }
    };

    /**
     * The OTA packet currently in flight; null lets continueOTAWrite send the next one.
     */
    private byte[] latestOTACmd;

    /**
     * Listener for data, MTU, OTA support, user-info sync and write results; every event is raised
     * from this manager's GATT callback or command methods.
     */
    public interface ScaleWspBleManagerCallback extends BleManagerCallbacks {
        /**
         * @param currentUserIndex 当前正在测量的用户userIndex
         */
        void onReceiveData(BluetoothGattCharacteristic characteristic, int currentUserIndex);

        /**
         * Raised when the 2A9D enable command is started, whether or not it succeeded.
         */
        void onReadyReadWeightAndBodyData();

        /**
         * 发出ota是否支持
         */
        void onSupportBleOTA(boolean supportOTA);

        /**
         * 同步用户信息完毕
         */
        void syncUserInfoComplete(boolean success);

        void onMtuChanged(int MTU_SIZE_USE);

        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        /**
         * false: the update can't go on
         */
        void onStartBleOTA(boolean isOK);
    }

    /**
     * Sends the next queued command. When nothing is waiting it clears latestCmdUUID, so the next
     * addWspCmd is written directly instead of being queued behind a command that has already
     * finished.
     */
    private void continueWrite() {
        if (!cmdQueue.isEmpty()) {
            WspCmd wspCmd = cmdQueue.poll();
            writeCmd(wspCmd.getUuid(), wspCmd.getData(), wspCmd.getUserIndex());
        } else {
            latestCmdUUID = null;
        }
    }

    private void continueOTAWrite() {
        // latestOTACmd is cleared when the packet in flight completes, so packets go out one by
        // one.
        if (latestOTACmd == null) {
            //写另外的一个命令
            if (!otaQueue.isEmpty()) {
                // Takes the oldest packet, so packets go out in the order writeOTAData received
                // them.
                BleCmd bleCmd = otaQueue.poll();
                sendOTAData(bleCmd.getCharacteristics(), bleCmd.getData());
            } else {
                latestOTACmd = null;
            }
        }
    }

    /**
     * Maps a characteristic UUID string to a write (set value, then write), a read, or an enable
     * of notifications or indications. For reads and enables the bytes are ignored. The result
     * only says whether the operation started; completion comes later through the GATT callback.
     */
    private void writeCmd(String cmdUUID, byte[] bytes, int userIndex) {
        latestCmdUUID = cmdUUID;
        //首先发命令，然后判断结果
        boolean result;
        switch (cmdUUID) {
            case "00002a2b-0000-1000-8000-00805f9b34fb":
                if (timeReadWrite != null) {
                    timeReadWrite.setValue(bytes);
                    result = writeCharacteristic(timeReadWrite);
                } else {
                    result = false;
                }
                break;
            case "0000fff2-0000-1000-8000-00805f9b34fb":
                if (wifiWrite != null) {
                    wifiWrite.setValue(bytes);
                    result = writeCharacteristic(wifiWrite);
                } else {
                    result = false;
                }
                break;
            case "0000ffe2-0000-1000-8000-00805f9b34fb":
                if (userDefinedWrite != null) {
                    userDefinedWrite.setValue(bytes);
                    result = writeCharacteristic(userDefinedWrite);
                } else {
                    result = false;
                }
                break;
            case "00002a9c-0000-1000-8000-00805f9b34fb":
                if (bodyNotify != null) {
                    result = enableIndications(bodyNotify);
                } else {
                    result = false;
                }
                break;
            case "00002a9d-0000-1000-8000-00805f9b34fb":
                // The choice follows the property found at discovery, so a peer without notify on
                // 2A9D gets indications instead.
                if (supportNotify2A9D) {
                    result = enableNotifications(weightNotify);
                } else {
                    result = enableIndications(weightNotify);
                }
                mCallbacks.onReadyReadWeightAndBodyData();
                break;
            case "00002a8c-0000-1000-8000-00805f9b34fb":
                if (userGrand != null) {
                    userGrand.setValue(bytes);
                    result = writeCharacteristic(userGrand);
                } else {
                    result = false;
                }
                break;
            case "00002a8e-0000-1000-8000-00805f9b34fb":
                if (userHeight != null) {
                    userHeight.setValue(bytes);
                    result = writeCharacteristic(userHeight);
                } else {
                    result = false;
                }
                break;
            case "00002a9e-0000-1000-8000-00805f9b34fb":
                if (weightRead != null) {
                    result = readCharacteristic(weightRead);
                } else {
                    result = false;
                }
                break;
            case "00002a9f-0000-1000-8000-00805f9b34fb":
                if (userReadWrite != null) {
                    userReadWrite.setValue(bytes);
                    result = writeCharacteristic(userReadWrite);
                    //开启indicate在队列里
                } else {
                    result = false;
                }
                break;
            case "00002a25-0000-1000-8000-00805f9b34fb":
                if (snRead != null) {
                    result = readCharacteristic(snRead);
                } else {
                    result = false;
                }
                break;
            case "00002a85-0000-1000-8000-00805f9b34fb":
                if (userBirthday != null) {
                    userBirthday.setValue(bytes);
                    result = writeCharacteristic(userBirthday);
                } else {
                    result = false;
                }
                break;
            // Writing the algorithm characteristic is treated as the end of user-info sync. The
            // reported flag is whether the write started, not whether the scale acknowledged it.
            case "00002aff-0000-1000-8000-00805f9b34fb":
                if (algorithm != null) {
                    algorithm.setValue(bytes);
                    result = writeCharacteristic(algorithm);
                    mCallbacks.syncUserInfoComplete(result);
                } else {
                    result = false;
                }
                break;
            case "00002a80-0000-1000-8000-00805f9b34fb":
                if (userAge != null) {
                    userAge.setValue(bytes);
                    result = writeCharacteristic(userAge);
                } else {
                    result = false;
                }
                break;
            case "00002a9b-0000-1000-8000-00805f9b34fb":
                if (bodyRead != null) {
                    result = readCharacteristic(bodyRead);
                } else {
                    result = false;
                }
                break;
            // An unknown UUID counts as a failed start, so the command is skipped and the queue
            // moves on.
            default:
                result = false;
                break;
        }
        QNWspLogger.innerD("sendResult=" + result);
        if (!result) {
            // A failed start clears the in-flight marker; no completion follows, so the queue
            // moves on below.
            latestCmdUUID = null;
        }
        // -1 keeps the previous user. For example, a command for user 3 followed by one with -1
        // leaves currentUserIndex at 3.
        if (-1 != userIndex) {
            currentUserIndex = userIndex;
        }
        // No callback will come for a command that failed to start, so the next one is sent here.
        // A run of failing commands recurses once per command until one starts or the queue is
        // empty.
        if (!result) {
            continueWrite();
        }
    }

    //本模块内的，不是继承接口
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeOTAData(UUID chUUID, byte[] value) {
        BluetoothGattCharacteristic bgc = null;
        if (OTAConst.UUID_OTA_RECV.equals(chUUID)) {
            bgc = recvBgc;
        } else if (OTAConst.UUID_OTA_PROGRESS.equals(chUUID)) {
            bgc = progressBgc;
        } else if (OTAConst.UUID_OTA_COMMAND.equals(chUUID)) {
            bgc = commandBgc;
        } else if (OTAConst.UUID_OTA_CUSTOMER.equals(chUUID)) {
            bgc = customerBgc;
        }
        if (bgc != null) {
            BleCmd wspCmd = new BleCmd();
            wspCmd.setCharacteristics(bgc);
            wspCmd.setData(value);
            otaQueue.add(wspCmd);
            continueOTAWrite();
        } else {
            QNWspLogger.e("writeData发送命令时bgc为null");
        }
    }

    /**
     * Writes one OTA packet. A null value leaves latestOTACmd untouched, so the gate may stay open
     * while that write runs.
     */
    private void sendOTAData(BluetoothGattCharacteristic bgc, byte[] value) {
        //首先发命令，然后判断结果
        boolean result;
        if (value != null) {
            // latestOTACmd stays set until the write completes.
            latestOTACmd = value;
        }
        bgc.setValue(value);
        result = writeCharacteristic(bgc);

        // A refused packet ends the update: the rest is dropped and the failure reported.
        if (!result) {
            latestOTACmd = null;
            otaQueue.clear();
            QNWspLogger.innerE("sendOTAData发送命令时失败 -> " + ConvertUtils.bytesToHexStr(value));
            mCallbacks.onStartBleOTA(false);
        }
    }

    @Override
    protected void initTag() {
        TAG = "WSP";
    }

    @Override
    public void addWspCmd(WspCmd wspCmd) {
        if (latestCmdUUID == null) {
            QNWspLogger.innerD("直接开始命令 " + wspCmd.getUuid());
            writeCmd(wspCmd.getUuid(), wspCmd.getData(), wspCmd.getUserIndex());
        } else {
            QNWspLogger.innerD("把命令加入队列 " + wspCmd.getUuid());
            cmdQueue.offer(wspCmd);
        }
    }

    /**
     * Stops weight and body updates by disabling indications on both characteristics, each only if
     * it was found.
     */
    public void closeAllNotifyOrIndication() {
        if (weightNotify != null) {
            disableIndications(weightNotify);
        }
        if (bodyNotify != null) {
            disableIndications(bodyNotify);
        }
    }

    /**
     * requestMtu on BluetoothGatt exists only from API 21. The granted size arrives later in
     * onMtuChanged, and the call does nothing before discovery or after a disconnect, since
     * otaGatt is null then.
     */
    public void requestMtu() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (otaGatt != null) {
                otaGatt.requestMtu(MTU_SIZE);
            } else {
                QNWspLogger.e("otaGatt为null");
            }
        } else {
            QNWspLogger.e("requestMtu SDK_INT低于21");
        }
    }

}
