package com.qn.device.out;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import java.util.Date;

import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import app.ruler.receiver.BleEventReceiver;
import app.ruler.receiver.BleStateReceiver;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.HsDateUtil;
import sdk.core.internal.util.ScaleMatcher;
import sdk.core.internal.util.LogUtils;
import sdk.core.internal.util.WeightUtils;

/**
 * Every check below records its outcome in the shared static lastStatus before invoking the
 * callback. Because the field is static, the value is shared by every instance of this class.
 */
public class QNBleApi implements QNUnit {

    static boolean sdkInitialized = false;
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    private final Context context;
    private QNBleDevice bleDevice;
    private QNUser user;
    private BleEventReceiver bleEventReceiver;
    private BleStateReceiver adapterStateReceiver;
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private KitchenEventReceiver kitchenEventReceiver;
    private OTAEventReceiver otaEventReceiver;

    /**
     * The callback is checked before anything else because every later failure is reported through
     * it. With a null callback the call only logs and returns.
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "disconnectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "disconnectDevice--还未初始化就调用了此方法");
            return;
        }

        // An empty mac is treated the same as a null one, and both are reported as an illegal
        // argument.
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "设置断开的设备mac为Null");
            return;
        }
        disconnect(mac, callback);
    }

    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkInitialized) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (listener == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setBleConnectionChangeListener--listener==null");
            return;
        }
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setBleConnectionChangeListener--设置连接状态监听");
        // The listener is only attached when an event receiver already exists; otherwise the call
        // logs success and does nothing.
        if (bleEventReceiver != null) {
            bleEventReceiver.setConnectionListener(listener);
            bleEventReceiver.addDevice(bleDevice);
        }
    }

    public void setBleStateListener(QNBleStateListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setBleStateListener--手机设备不支持蓝牙BLE");
            // On unsupported or unauthorized Bluetooth the listener still gets one state callback.
            // It is not stored, so no later state changes reach it.
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }

        if (!BleUtils.hasBlePermission(context)) {//是否打开了蓝牙权限
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }

        // A null listener here unregisters and drops the adapter state receiver instead of
        // clearing its listener. It goes through context.unregisterReceiver, not
        // LocalBroadcastManager, unlike the other receivers in this class.
        if (listener == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setBleStateListener--listener==null");
            //取消广播接收
            if (adapterStateReceiver != null) {
                context.unregisterReceiver(adapterStateReceiver);
                adapterStateReceiver = null;
            }
            return;
        }
        this.adapterStateReceiver.setStateListener(listener);
    }

    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        // Both data receivers are dropped before anything else, so a second call never leaves an
        // earlier listener registered, and a null listener simply ends with no data receiver at
        // all.
        if (dataEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataEventReceiver);
            dataEventReceiver = null;
        }

        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
            scaleEventReceiver = null;
        }

        if (listener == null) {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setDataListener--listener==null");
            return;
        }

        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setDataListener--设置蓝牙数据监听");
        // The data receiver and the scale event receiver capture the bleDevice and user held at
        // this moment; later changes to those fields do not reach receivers built here.
        dataEventReceiver = new DataEventReceiver(bleDevice, user, listener);
        registerScaleReceivers();


        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setDataListener--设置秤事件监听");
        scaleEventReceiver = new ScaleEventReceiver(bleDevice, user, listener);
        registerUserReceivers();

    }

    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setKitchenDataListener--listener==null");
            if (kitchenEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenEventReceiver);
                kitchenEventReceiver = null;
            }
            return;
        }

        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setKitchenDataListener--设置蓝牙数据监听");
        kitchenEventReceiver = new KitchenEventReceiver(listener);
        // This one receiver handles kitchen scale data together with connection state and error
        // broadcasts. Each call registers a new receiver without first removing the previous one.
        IntentFilter filter = new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");//监听广播数据
        //添加监听
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");//监听广播连接状态
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");//监听广播错误
        LocalBroadcastManager.getInstance(context).registerReceiver(kitchenEventReceiver, filter);
    }


    public void setQNBleOTAListener(QNBleOTAListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setQNBleOTAListener--listener==null");
            if (otaEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }

        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setQNBleOTAListener--设置蓝牙数据监听");
        // Each non-null call registers a new receiver without unregistering the previous one; only
        // a null listener removes it.
        otaEventReceiver = new OTAEventReceiver(listener);
        IntentFilter filter = new IntentFilter("action_ota_start");//开始升级
        //添加监听
        filter.addAction("action_ota_upgrading");//正在升级
        filter.addAction("action_ota_completed");//升级完成
        filter.addAction("action_ota_failed");//升级失败
        filter.addAction("action_ota_progress");//升级进度
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");//错误
        LocalBroadcastManager.getInstance(context).registerReceiver(otaEventReceiver, filter);
    }


    public QNConfig getConfig() {
        // When nothing is held, a fresh default QNConfig is returned. It is not stored back, so
        // changes made to it are not kept.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }


    /**
     * 根据目标单位转化体重数据
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double weight, int unit) {
        return WeightUtils.formatWeight(weight, UnitConverter.fromCode(unit));
    }

    /**
     * 根据目标单位转化体重数据
     */
    public double convertWeight(double weight, int unit) {
        // The unit code is mapped first; the result is a number, while the deprecated method above
        // returns a formatted string.
        return WeightUtils.convertWeight(weight, UnitConverter.fromCode(unit));
    }

    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, 0, shape, goal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, shape, goal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, shape, goal, clothesWeight, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            int index,
                            int secret,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, shape, goal, clothesWeight, index, secret, null, callback);
    }

    /**
     * This is the full overload that all other buildUser variants delegate to. They pass
     * athleteType 0, SHAPE_NONE, GOAL_NONE, clothesWeight 0, index 0, secret 0 and a null indicate
     * config for whatever they omit.
     */
    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            int index,
                            int secret,
                            QNIndicateConfig qnIndicateConfig,
                            @NonNull
                                    QNResultCallback callback
    ) {
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--callback==null");
            return null;
        }

        if (!sdkInitialized) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (shape == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (goal == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        //性别
        if (gender == null || !(gender.equals("male") | gender.equals("female"))) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        //用户id
        if (userId == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        //用户生日
        if (birthday == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // An age below zero is rejected; an age of zero is accepted.
        int ageNow = HsDateUtil.getAge(birthday);
        if (ageNow < 0) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--设置birthDay异常;birthDay:" + HsDateUtil.format(birthday));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // athleteType accepts only 0 or 1; any other value gives ERROR_USER_ATHLETE_TYPE.
        if (athleteType != 0 && athleteType != 1) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        //算法匹配
        int matchType = AlgorithmMatcher.match(shape, goal);
        if (matchType == -1) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--算法匹配失败:userShape:" + shape.getCode() + ";userGoal:" + goal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Zero is allowed for clothesWeight, index and secret; only negative values are rejected.
        if (clothesWeight < 0) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (index < 0) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (secret < 0) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNUser user = new QNUser().initFields(userId,
                height,
                gender,
                birthday,
                athleteType,
                shape,
                goal,
                clothesWeight,
                index,
                secret,
                qnIndicateConfig);
        // Success is reported through a local status, so lastStatus keeps the value from whatever
        // call came before.
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return user;
    }


    /**
     * This returns null both for bad arguments and for a scan record that buildDevice cannot turn
     * into a device. Both cases report ERROR_ILLEGAL_ARGUMENT, and success returns the device
     * without invoking the callback.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice bluetoothDevice,
                                   int rssi,
                                   @NonNull byte[] scanRecord,
                                   @NonNull QNResultCallback callback) {

        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildDevice--callback==null");
            return null;
        }

        if (!sdkInitialized) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (bluetoothDevice == null || scanRecord == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleDevice device = new QNBleDevice().buildDevice(bluetoothDevice, rssi, scanRecord);
        if (device == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return device;
    }

    @Deprecated
    public QNBleDevice buildFlutterDevice(String mac, String scaleType) {
        return new QNBleDevice().initFromModel(scaleType, mac);
    }

    /**
     * Unlike buildDevice, this method does not check callback, bluetoothDevice or scanRecord for
     * null before using them.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice bluetoothDevice,
                                                     int rssi,
                                                     @NonNull byte[] scanRecord,
                                                     @NonNull QNResultCallback callback) {

        if (!sdkInitialized) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // The raw advertisement is wrapped in a ScanResult so that the same scale checks used for
        // scanning can be applied to it.
        ScanRecord sr = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(bluetoothDevice, sr, rssi, null);

        int deviceType = ScaleBleUtils.checkScaleType(result);

        // The type is worked out before this check but only used after it, so a record that is not
        // a supported scale is reported as an illegal argument, not as a wrong device type.
        if (!ScaleBleUtils.isQNScale(result) || !ScaleMatcher.isAllowedDevice(result)) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Only device types 121 and 120 are built as broadcast devices; a valid scale of any other
        // type gets ERROR_DEVICE_TYPE rather than ERROR_ILLEGAL_ARGUMENT.
        if (deviceType != 121 &&
                deviceType != 120) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildBroadcastDevice--不是广播秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleBroadcastDevice device = new QNBleBroadcastDevice();
        device.buildData(context, result);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return device;
    }

    //厨房秤
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice bluetoothDevice,
                                                 int rssi,
                                                 @NonNull byte[] scanRecord,
                                                 @NonNull QNResultCallback callback) {

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }

        ScanRecord sr = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(bluetoothDevice, sr, rssi, null);

        int deviceType = ScaleBleUtils.checkScaleType(result);

        if (!ScaleBleUtils.isQNScale(result) || !ScaleMatcher.isAllowedDevice(result)) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Types 123 and 101 are both built as kitchen devices, and they differ only in the boolean
        // passed to buildData: false for 123, true for 101.
        if (deviceType == 123) {
            QNBleKitchenDevice device = new QNBleKitchenDevice();
            device.buildData(result, false);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return device;
        } else if (deviceType == 101) {
            QNBleKitchenDevice device = new QNBleKitchenDevice();
            device.buildData(result, true);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return device;
        }
        LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildKitchenDevice--不是厨房秤");
        lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return null;
    }

}
