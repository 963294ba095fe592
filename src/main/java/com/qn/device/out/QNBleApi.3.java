package com.qn.device.out;

import com.dravanex.scale.other.medisans.ble.MedisansBleServiceManager;
import com.dravanex.scale.constant.ScaleType;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNResultCallback;
import java.util.Calendar;
import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import app.ruler.receiver.BleEventReceiver;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.LogUtils;

public class QNBleApi implements QNUnit {
    /**
     * 上下文
     */
    private final Context context;





    /**
     * 判断是否初始化sdk
     */
    static boolean sdkInitialized = false;

    /**
     * 当前连接的体脂称
     */
    private QNBleDevice bleDevice;
    /**
     * 当前操作用户
     */
    private QNUser qnUser;

    /**
     * 错误信息
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * 传输事件受理者
     */
    private DataEventReceiver dataEventReceiver;

    /**
     * 蓝牙事件受理者
     */
    private BleEventReceiver bleEventReceiver;

    /**
     * 体脂秤回调事件受理者
     */
    private ScaleEventReceiver scaleEventReceiver;

    /**
     * 连接设备
     *
     * @param device         蓝牙设备
     * @param qnUser       测量用户
     * @param callback 操作结果回调
     */
    public void connectDevice(@NonNull QNBleDevice device, QNUser qnUser,
                              @NonNull QNResultCallback callback) {
        // There is no callback to report through, so this failure is only logged.
        if (callback == null) {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--" + lastStatus.getMsg());
            return;
        }

        // An empty MAC is rejected the same way as a null device.
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // When no user is given, a fixed default is built: height 170, male, and a birthday 30
        // years before the current date. For example, a call made in any year N gives a birthday
        // in year N - 30 on the same day.
        if (qnUser == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--qnUser==null,构建默认user");
            QNUser user = new QNUser();
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.YEAR, -30);
            qnUser = user.initFields("123456789", 170, "male", instance.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "构建用户:" + qnUser);
        }

        //如果是测量响应的数据监听设备是空就直接返回
        if (dataEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // Returns here only if the check fails, which is assumed to report its own status through
        // the callback.
        if (!checkBle(callback)) {
            return;
        }

        // A null result means the gender could not be mapped. This check runs before any receiver
        // or field is updated, so a failed call leaves the previous device and user in place.
        BleUser user = qnUser.toBleUser(qnUser,device.isUserScale());
        if (user == null) {
            LogUtils.error("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // The device and user are stored only after every validation has passed. Steps that fail
        // later, such as the algorithm match, still leave these assignments in place.
        this.bleDevice = device;
        this.qnUser = qnUser;

        //把当前测量设备传入给BLE设备监听者
        if (bleEventReceiver != null) {
            bleEventReceiver.addDevice(device);
        }
        //把当前测量设备传入给数据监听者
        if (dataEventReceiver != null) {
            dataEventReceiver.addDevice(device);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }

        // With no config, unit 0 is passed to the converter. The height unit is changed only for
        // config values 0 and 1, which map to 1 and 2; other values keep the stored setting.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        int unit = config == null ? 0 : config.getUnit();
        int impedanceUnit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(impedanceUnit);
        if (config != null) {
            if (config.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == config.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        // The updated scale config is written back before any service starts, so the services read
        // the new units.
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        //构造scale实体类
        BleScale scale = new BleScale();

        // A result of -1 means the user's shape and goal have no matching algorithm. The call
        // stops before any service starts, though the device and user are already stored.
        int algorithm = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        // A matched algorithm of 0 or 10 defers to the device's protocol method; any other match
        // is kept unless a later rule replaces it.
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getProtocolMethod();
        }

        // A valid selfhood value replaces the algorithm chosen so far, including one taken from
        // the protocol method.
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        // A protocol method of 1 overrides everything before it, including a valid selfhood value
        // and the shape/goal match, so this check must stay last in the algorithm chain.
        if (device.getProtocolMethod() == 1) {
            algorithm = 1;
        }

        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "传入的用户信息 " + qnUser);
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "fmf: " + DeviceConfigStore.fmf);
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectDevice--使用算法:" + algorithm);

        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectDevice--秤类型:" + device.getDeviceType());
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectDevice--DecoderDeviceType:" + device.getScaleType());
        // This category is only a default. The device type 140, 160 and fallback branches below
        // overwrite it with the device's scale type, so it reaches the service only on the type
        // 120 or one-to-one path.
        if (device.getDeviceType() == 120 &&
                !device.getOneToOne()) {
            if (device.getScaleType() == 145) {
                scale.setScaleCategory(145);
            } else if(device.isSupportAdvancedMode() ){
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }
        } else if (device.getOneToOne()) {
            scale.setScaleCategory(124);
        } else if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }

        //根据不同的设备信息启动对应的蓝牙服务
        if (device.getDeviceType() == 120
                || device.getOneToOne()) {
            //广播秤连接处理
            boolean runOnAndroid12Mode = false;

            //开始广播
            QNConfig config1 = ConfigHolder.getInstance().getConfig();
            if (config1 != null){
                runOnAndroid12Mode = config1.isNotCheckGPS();
                if(config1.isEnhanceBleBroadcast()){
                    //启动增强型广播
                    startAdvertise(config1);
                }
                //这里设置广播时间为0
                config1.setDuration(0);
            }
            // Android 12 mode is turned on if either the config's not-check-GPS flag or the
            // runtime check says so. The runtime check can only switch it on, never off.
            if (BleUtils.isRunOnAndroid12Mode(context)) {
                runOnAndroid12Mode = true;
            }
            ScaleBroadcastService.start(context, scale, user, runOnAndroid12Mode);
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {
            //启动WIFI+BLE连接服务
            QNWiFiConfig wiFiConfig = null;
            if (bleEventReceiver != null) {
                wiFiConfig = bleEventReceiver.getWifiConfig();
                if (wiFiConfig != null) {
                    // The OTA URL and encryption key come from a freshly built config, not from
                    // the Wi-Fi config, so they carry only that class's initial values.
                    QNUserScaleConfig scaleConfig1 = new QNUserScaleConfig();
                    WSPWiFIInfo wspWiFIInfo = new WSPWiFIInfo();
                    wspWiFIInfo.setWifiName(wiFiConfig.getSsid());
                    wspWiFIInfo.setWifiPassword(wiFiConfig.getPwd());
                    wspWiFIInfo.setServerUrl(wiFiConfig.getServeUrl());
                    wspWiFIInfo.setFotaUrl(scaleConfig1.getOtaUrl());
                    wspWiFIInfo.setEncryptionKey(scaleConfig1.getEncryption());
                    scale.setWspWiFIInfo(wspWiFIInfo);
                }
            }
            scale.setScaleCategory(device.getScaleType());
            scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // The user algorithm is derived from the final scale algorithm, so it must run after
            // the selfhood and protocol-method overrides above.
            user.setAlgorithm(AlgorithmMatcher.convertAlgorithm(user.getAthleteType(), algorithm));
            user.setNeedSyncUserInfo(true);
            user.setVisitorMode(true);
            scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
            // Eight-electrode devices force user algorithm 7, replacing the value set just above.
            if (device.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                user.setAlgorithm(7);
            }
            if (device.isVaScale()) {
                //VA wifi秤
                scale.setSupportVisitorResistanceAdjust(true);
                //是否修改体脂秤身体年龄
                user.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
                //是否支持修改身体年龄
                scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
                //支持抱婴模式
                scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
                //支持蜂鸣器
                scale.setVaSupportBuzzer(device.isSupportBuzzer());

                ScaleVAManagerService.getInstance(context).startConnect(context, scale, user);
                LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--开启va蓝牙体脂秤连接服务");
            } else if (device.isOldWspScale()) {
                //老wsp wifi秤
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, user);
                LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                //新wsp wifi秤
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isVisitorResistanceAdjust());

                ScaleNewWspService.start(context, scale, user);
                LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--连接不支持的设备!");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

        } else if (device.isSupportPregnantMode()) {
            //如果是乐福秤连接服务没有
            try {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectDevice--乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            //身高一体机连接服务
            scale.setScaleCategory(device.getScaleType());
            scale.setCP30A(device.getScaleType() == ScaleType.SCALE_HEIGHT_CP30A);
            HeightScaleBleService.start(context, scale, user);
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--开启身高一体机连接服务");
        } else if (device.getScaleType() == 136) {
            scale.setScaleCategory(136);
            MedisansBleServiceManager.getInstance(context).startConnect(context, scale);
        } else {
            //连接蓝牙服务
            scale.setScaleCategory(device.getScaleType());
            // For scale type 127, the scale and user algorithms are both set to 7, after the
            // category and after every earlier algorithm rule.
            if(device.getScaleType() == 127){
                scale.setAlgorithm(7);
                user.setAlgorithm(7);
            }
            ScaleBleService.start(context, scale, user);
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--开启蓝牙体脂秤连接服务");
        }

        // OK is reported once a start branch has finished. An unsupported Wi-Fi device returns
        // earlier without reaching this point.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());

        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

}
