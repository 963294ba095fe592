package com.qn.device.out;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import app.ruler.receiver.BleEventReceiver;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QNBleApi implements QNUnit {
    static CheckStatus mCheckStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    static boolean isInit;

    private final Context mContext;
    private String mNotifyTitle = "", mNotifyContent = "";
    private String mAppId;

    private QNBleDevice device;
    private QNBleKitchenDevice kitchenDevice;
    private QNUser curUser;

    private final List<String> mRegisterList = new ArrayList<>(); //注册成功的MAC

    private BleEventReceiver bleEventReceiver;
    private DataEventReceiver mDataEventReceiver;
    private KitchenEventReceiver mKitchenEventReceiver;
    private ScaleEventReceiver mScaleEventReceiver;

    /**
     * 注册wifi双模秤
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback registerCallback) {
        // Type 140 is rejected before the dual-mode test; only type 100 with WiFi support can
        // register.
        if (device.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            registerCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }
        //如果不是双模秤，那也不行
        if (device.getDeviceType() != 100 || !device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            registerCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "registerWiFiBleDevice--设备异常，非双模秤：" + status.getMsg());
            return;
        }

        // A mac already in the list reports OK without a new request; the list is passed to the
        // task so it can add successful macs.
        if (mRegisterList.size() > 0 && mRegisterList.contains(device.getMac())) {
            mCheckStatus = CheckStatus.OK;
            registerCallback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return;
        }

        //没注册过就注册
        try {
            new RegisterDeviceTask(this, registerCallback, mRegisterList)
                    .execute(mAppId, device.getMac(), device.getModeId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "registerWiFiBleDevice--注册请求异常：" + e);
            mCheckStatus = CheckStatus.ERROR_REGISTER_DEVICE;
            registerCallback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
        }
    }

    /**
     * 连接wifi双模秤
     */
    public void connectDeviceSetWiFi(
            QNBleDevice deviceInfo,
            QNUser qnUser,
            QNWiFiConfig qnWiFiConfig,
            QNResultCallback qnResultCallback
    ) {
        // For type 140 the server address must pass its check, otherwise the call fails before the
        // WiFi support test.
        if (deviceInfo.getDeviceType() == 140) {
            if (!qnWiFiConfig.checkServerVail()) {
                CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + qnWiFiConfig.getServeUrl());
                return;
            }
        }
        //如果不是双模秤，那也不行
        if (!deviceInfo.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }

        // Both password and SSID must be valid before the WiFi config is handed to the receiver
        // and the connect starts.
        if (!qnWiFiConfig.checkPWDVail() || !qnWiFiConfig.checkSSIDVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDeviceSetWiFi--参数错误：" + status.getMsg());
            return;
        }

        // The WiFi config is set before connecting so the receiver holds it when the connection
        // proceeds.
        bleEventReceiver.setWifiConfig(qnWiFiConfig);
        connectDevice(deviceInfo, qnUser, qnResultCallback);
    }

    /**
     * 设置QN蓝牙SDK日志回调
     */
    public void setLogListener(final QNLogListener qnLogListener) {
        // The listener is wrapped, so passing null installs a wrapper that drops every log rather
        // than clearing it.
        QNExternalLogManager.getInstance().setQnExternalLogListener((log) -> {
            if (qnLogListener != null) {
                qnLogListener.onLog(log);
            }
        });
    }

    /**
     * 通过state获取当前蓝牙的状态
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        // 判断设备是否支持蓝牙
        if (!BleUtils.isSupportBLE(mContext)) {
            // The returned int is the enum ordinal, so reordering QNBLEState changes the values
            // callers see.
            return QNBLEState.Unsupported.ordinal();
        }
        // 检查蓝牙权限
        if (!BleUtils.hasBlePermission(mContext)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        // 判断蓝牙
        try {
            if (BleUtils.getBluetoothAdapter(mContext).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {
            return QNBLEState.Unknown.ordinal();
        }
    }

    /**
     * 构建QNBleProtocolHandler
     *
     * @return QNBleProtocolHandler
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice bleDevice, QNUser qnUser, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler---------------");

        // Every early return reports its status through the callback and returns null, so callers
        // must check the result.
        if (!isInit) {
            mCheckStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler--device==null");
            mCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return null;
        }

        if (qnUser == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler--user==null");
            mCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return null;
        }

        if (delegate == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler--delegate==null");
            mCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return null;
        }

        if (this.mDataEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler--mDataEventReceiver==null");
            mCheckStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return null;
        }

        if (this.mScaleEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler--mScaleEventReceiver==null");
            mCheckStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return null;
        }

        // A null BleUser is reported as a gender error, so this conversion must stay after the
        // null checks on the user.
        BleUser user = qnUser.toBleUser(qnUser, bleDevice.isUserScale());
        if (user == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler--qnUser中的性别设置异常");
            mCheckStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return null;
        }

        // The device and user are stored and pushed to both receivers before the algorithm check,
        // so they stay set even when the call later fails.
        this.device = bleDevice;
        this.curUser = qnUser;

        if (this.mDataEventReceiver != null) {
            this.mDataEventReceiver.addDevice(bleDevice);
            this.mDataEventReceiver.setUser(qnUser);
        }

        if (this.mScaleEventReceiver != null) {
            this.mScaleEventReceiver.addDevice(bleDevice);
            this.mScaleEventReceiver.setUser(qnUser);
        }
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();//获取QN配置(主要是体脂单位，以及身高单位)
        // 体重单位
        int unit = UnitConverter.toScaleUnit(qnConfig == null ? 0 : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (qnConfig != null) {
            // 身高单位
            if (qnConfig.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);//更新设置缓存（体脂单位还有身高单位）
        BleScale scale = new BleScale();
        //1、匹配算法shape, goal类型
        int algorithm = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());

        // A value of -1 means the shape and goal pair has no algorithm; the handler is not built.
        if (algorithm == -1) {
            mCheckStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "buildProtocolHandler--匹配算法失败:" + mCheckStatus.getMsg());
            return null;
        }

        //2、超过shap, goal 协议中的默认算法 取设备算法
        if (algorithm == 0 ||
                algorithm == 10) {
            algorithm = bleDevice.getProtocolMethod();
        }

        //3、如果用户有自定义算法，优先取用户算法
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        scale.setAlgorithm(algorithm);
        // Mac, category and model id come from the device field just assigned from bleDevice.
        scale.setMac(device.getMac());
        scale.setScaleCategory(device.getScaleType());
        scale.setModelId(device.getModeId());

        mCheckStatus = CheckStatus.OK;
        callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
        return new QNBleProtocolHandler(scale, user, bleDevice, delegate, mContext);
    }

    /**
     * 设置连接设备时的通知信息
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback callback) {
        // The callback is null-checked even though it is annotated NonNull; a null callback only
        // logs.
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setNotificationInfo--callback==null");
            return;
        }
        // Before init the last stored status is reported, which need not be ERROR_NOT_INIT_SDK.
        if (!isInit) {
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "setNotificationInfo--" + mCheckStatus.getMsg());
            return;
        }
        this.mNotifyTitle = title;
        this.mNotifyContent = content;
        mCheckStatus = CheckStatus.OK;
        callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
    }

    /**
     * 于APP端进行体质推算，无需连接设备
     */
    public QNScaleData physiqueCalculation(QNUser qnUser, int areaType, double weight, Date measureTime) {
        // Returns null when the stored config does not allow local physique calculation.
        if (!DeviceConfigStore.isPhysiqueCalculationSupported()) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "当前配置不支持体质推算");
            return null;
        }

        // Any areaType other than the Asia code is treated as non-Asia and passes 1 instead of 8.
        boolean isAsia = areaType == QNAreaType.AreaTypeAsia.getCode();
        // The user is always converted as a non user-scale user here.
        BleUser user = qnUser.toBleUser(qnUser, false);
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(measureTime);
        bleScaleData.initWithSecAthlete(((isAsia) ? 8 : 1), user.getHeight(), user.calcAge(), user.getGender(),
                user.getAthleteType(), BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(bleScaleData);
    }

    /**
     * 通过后台提供的加密字符串和其它数据信息，解密出当前的秤数据，生成 QNScaleData。
     *
     * @param qnUser      用户信息。
     * @param modeId      modeId
     * @param weight      体重数据
     * @param resistance  阻抗 [50Khz]
     * @param resistance2 阻抗 [500Khz]
     * @param heartRate   心率数据
     * @param hmac        加密的秤数据
     * @param measureTime 当前测量时间。
     * @return QNScaleData data, 若返回null，则可能是解密错误，或者其它校验错误。
     */

    public QNScaleData generateScaleData(@NonNull QNUser qnUser, String modeId, double weight, int resistance,
                                         int resistance2, int heartRate, String hmac, Date measureTime) {
        // This path is refused whenever resistance encryption is enabled in the stored device
        // config.
        if (DeviceConfigStore.isResistanceEncryptEnabled()) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "启用阻抗加密时不能使用此方法!");
            return null;
        }
        QNScaleStoreData storeData = new QNScaleStoreData();
        // A null result means hmac could not be unpacked; a JSON string missing a required key
        // instead throws JSONException and also ends in null.
        String json = YLPacker.unpack(hmac);

        if (json == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "hmac 不合法，无法进行解析");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String hModelId = jsonObject.getString("model_id");
            Double hWeight = jsonObject.getDouble("weight");
            Object hMeaureTime = jsonObject.get("measure_time");
            int hResistance_50 = jsonObject.getInt("resistance_50");
            int hResistance_500 = jsonObject.getInt("resistance_500");
            // Heart rate is optional in hmac and falls back to 0, so a caller passing 0 matches a
            // payload without it; mac, category and user_scale_flag also default when absent.
            int hHeartRate = jsonObject.optInt("heart_rate");

            String hMac = "";
            if (jsonObject.has("mac")) {
                hMac = jsonObject.getString("mac");
            }
            int category = 0;
            if (jsonObject.has("category")) {
                category = jsonObject.getInt("category");
            }
            int userScale = 0;
            if (jsonObject.has("user_scale_flag")) {
                userScale = QNUtils.getIntMaybeBoolean(jsonObject, "user_scale_flag");
            }

            // The weight decoded from hmac may differ from the passed weight by at most 0.5; any
            // larger gap rejects the data and returns null.
            if (Math.abs(hWeight - weight) > 0.5) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            // The comparison string follows the type of measure_time in hmac: a string is compared
            // against the formatted local time "yyyy-MM-dd HH:mm:ss", anything else against whole
            // epoch seconds, so 1700000000999 ms becomes "1700000000".
            String measureTimeStr;
            if (hMeaureTime instanceof String) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                measureTimeStr = sdf.format(measureTime);
            } else {
                long measret = measureTime.getTime() / 1000;
                measureTimeStr = String.valueOf(measret);
            }

            // Time, model id, heart rate and both resistances must all match the decoded values;
            // the first mismatch logs the two values and returns null without building any data.
            if (!measureTimeStr.equalsIgnoreCase(String.valueOf(hMeaureTime))) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "上传时间不一致,measureTime=" + measureTimeStr + ",hMeaureTime=" + hMeaureTime);
                return null;
            }

            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modeId)) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： " + modeId);
                return null;
            }

            if (hHeartRate != heartRate) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // Resistances are ints, so the 0.5 tolerance means they must be exactly equal.
            if ((Math.abs(resistance - hResistance_50) > 0.5) || (Math.abs(resistance2 - hResistance_500) > 0.5)) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "阻抗不一致," + "resistance=" + resistance + ",hResistance_50=" + hResistance_50);
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "阻抗不一致," + "secResistance=" + resistance2 + ",hResistance_500=" + hResistance_500);
                return null;
            }

            QNBleDevice QNBleDevice = new QNBleDevice().initFromModel(modeId, hMac);
            storeData.setUser(qnUser);
            storeData.setWeight(weight);

            // The stored inner resistances are derived from both inputs: with resistance 500 and
            // resistance2 400, the 50 value is 400*3 - 500*1.5 = 450 and the 500 value is 500*1.5
            // - 400 = 350, each rounded half up to a whole number.
            storeData.setInnerResistance50(BigDecimal.valueOf(resistance2 * 3 - resistance * 1.5).setScale(0, RoundingMode.HALF_UP).intValue());
            storeData.setInnerResistance500(BigDecimal.valueOf(resistance * 1.5 - resistance2).setScale(0, RoundingMode.HALF_UP).intValue());
            storeData.setHeartRate(heartRate);
            storeData.setCategory(category);
            storeData.setMeasureTime(measureTime);
            storeData.setUserScaleFlag(userScale);
            storeData.setDevice(QNBleDevice);
            return storeData.generateScaleData();
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }
    }

    /**
     * 连接QN厨房秤设备
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice bleKitchenDevice, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!isInit) {
            mCheckStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectBleKitchenDevice");
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectBleKitchenDevice--" + mCheckStatus.getMsg());
            return;
        }
        if (bleKitchenDevice == null || TextUtils.isEmpty(bleKitchenDevice.getMac())) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectBleKitchenDevice--device==null");
            mCheckStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return;
        }
        if (mKitchenEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectBleKitchenDevice--mKitchenEventReceiver==null");
            mCheckStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
            return;
        }
        // checkBle reports its own failure through the callback, so this only returns.
        if (!checkBle(callback)) return;

        // The device is stored and added to the receiver only after all checks pass.
        this.kitchenDevice = bleKitchenDevice;
        mKitchenEventReceiver.addDevice(bleKitchenDevice);
        BleScale scale = new BleScale();
        scale.setMac(bleKitchenDevice.getMac());
        // 厨房秤类别
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(mContext).startConnect(scale);
        mCheckStatus = CheckStatus.OK;
        callback.onResult(mCheckStatus.getCode(), mCheckStatus.getMsg());
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 设置QN厨房秤设备配置
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig qnBleKitchenConfig) {
        QNBleKitchenConfigManager.getInstance().setConfig(qnBleKitchenConfig);
        // A connected scale takes it now, a later one when it connects
        if (ScaleFoodietManager.getInstance(mContext).isConnected()) {
            ScaleFoodietManager.getInstance(mContext).setUnit();
        }
    }

    /**
     * 恢复出厂设置
     */
    public void restoreFactorySettingsCallback(QNResultCallback restoreCallback) {
        // A false reset result is reported as a device type error.
        if (ScaleWspBleService.reset(mContext)) {
            CheckStatus status = CheckStatus.OK;
            restoreCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            restoreCallback.onResult(status.getCode(), status.getMsg());
        }
    }

}
