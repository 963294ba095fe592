package com.qn.device.out;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspCustomConfig;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import app.ruler.receiver.BleEventReceiver;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.LogUtils;

/**
 * Entry point for connecting and disconnecting scales. Device, user and the listener receivers are
 * held per instance, while the initialization flag and the last check status are static and so
 * shared by every instance.
 */
public class QNBleApi implements QNUnit {

    private static final String TAG = "QNBleApi-qnsdkX-2.20.0";
    private QNBleDevice bleDevice;
    private QNUser currentUser;
    private final Context context;
    private BleEventReceiver bleEventReceiver;
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private OTAEventReceiver otaEventReceiver;
    private WSPWiFIInfo wifiInfo;
    /**
     * Holds the outcome of the most recent check. Not every failure path updates it: the device
     * type, isChange/isRegist, secret and index checks report a local status and leave the
     * previous value here.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    static boolean sdkInitialized;



    /**
     * 用于连接用户秤设备
     *
     * @param device   设备
     * @param config   用户秤配置
     * @param resultCB 结果回调
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback resultCB) {
        // Without a callback nothing can be reported, so the call only logs and returns.
        if (resultCB == null) {
            LogUtils.error(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.error(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (config == null) {
            LogUtils.error(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //只支持用户管理秤
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            resultCB.onResult(status.getCode(), status.getMsg());
            LogUtils.error(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        // A visitor connection is exempt from this rule. Otherwise isChange and isRegist may not
        // both be true.
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            LogUtils.error(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataEventReceiver == null) {
            LogUtils.error(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            LogUtils.error(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig qnBleOTAConfig = config.getOtaConfig();
        // An OTA config needs an OTA receiver to report progress, so it is only required when OTA
        // is requested.
        if (qnBleOTAConfig != null) {
            if (otaEventReceiver == null) {
                LogUtils.error(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        // This is the last precondition before any state changes. Failures after this point can
        // leave the device and user already assigned to this instance and its receivers.
        if (!checkBle(resultCB)) return;

        QNUser curUser = config.getCurUser();
        BleUser mCurrentUser;
        // With no user, a placeholder is built: index -1, key -1, no visitor mode and no sync. The
        // scale can then be connected, for example only to set up Wi-Fi, without registering
        // anyone.
        if (curUser == null) {
            mCurrentUser = new BleUser();
            mCurrentUser.setVisitorMode(false);
            mCurrentUser.setNeedSyncUserInfo(false);
            mCurrentUser.setUserIndex(-1);
            mCurrentUser.setUserKey(-1);
            mCurrentUser.setBirthday(new Date());
            curUser = new QNUser();
            curUser.fromBleUser(mCurrentUser);
            LogUtils.info(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");

        } else {
            mCurrentUser = curUser.toBleUser(curUser, device.isUserScale());
        }


        this.bleDevice = device;
        this.currentUser = curUser;
        if (bleEventReceiver != null) {
            bleEventReceiver.addDevice(bleDevice);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.addDevice(bleDevice);
            dataEventReceiver.setUser(currentUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(bleDevice);
            scaleEventReceiver.setUser(currentUser);
        }
        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(bleDevice);
        }
        int unitCfg;
        QNConfig cfg = ConfigHolder.getInstance().getConfig();
        // A missing global config falls back to unit code 0 before conversion to the scale's unit.
        if (cfg == null) {
            unitCfg = 0;
        } else {
            unitCfg = cfg.getUnit();
        }

        int scaleUnit = UnitConverter.toScaleUnit(unitCfg);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(scaleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        // Algorithm precedence, each step overriding the one before it: the shape/goal match, then
        // the device protocol when the match is 0 or 10, then the user's selfhood value when
        // valid, and finally protocol method 1, which always forces algorithm 1.
        int mTargetAlg = AlgorithmMatcher.match(currentUser.getUserShape(), currentUser.getUserGoal());
        if (mTargetAlg == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (mTargetAlg == 0 || mTargetAlg == 10) {
            mTargetAlg = device.getProtocolMethod();
        }

        if (currentUser.isSelfhoodValid()) {
            mTargetAlg = currentUser.getSelfhood();
        }

        if (device.getProtocolMethod() == 1) {
            mTargetAlg = 1;
        }

        LogUtils.debug(TAG, "传入的用户信息 " + currentUser);
        LogUtils.debug(TAG, "fmf: " + DeviceConfigStore.fmf);
        scale.setAlgorithm(mTargetAlg);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());

        // The exact Bluetooth name "QardioBase X" switches the scale into Qardio handling.
        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        //设置OTA升级
        if (qnBleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnBleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnBleOTAConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        LogUtils.debug(TAG, "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        LogUtils.debug(TAG, "connectUserScaleDevice--DecoderDeviceType:" + device.getScaleType());
        scale.setScaleCategory(device.getScaleType());

        //根据运动员类型转换算法
        mCurrentUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(mCurrentUser.getAthleteType(), mTargetAlg));


        LogUtils.debug(TAG, "connectUserScaleDevice--使用算法:" + mTargetAlg + ", 转化后的用户管理秤算法：" + mCurrentUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            //八电极秤固定使用算法7
            mCurrentUser.setAlgorithm(7);
        }
        // The scale has slots 1 to 8. Every slot not listed in the user list is queued for
        // deletion. For example, registered indices [2, 5] mark slots 1, 3, 4, 6, 7 and 8 for
        // deletion, and an empty list marks all eight.
        if (config.getUserlist() != null) {
            List<Integer> presetUserIndex = new ArrayList<>();
            for (QNUser qnUser : config.getUserlist()) {
                presetUserIndex.add(qnUser.getIndex());
                LogUtils.debug(TAG, "传入当前已注册用户坑位" + qnUser.getIndex());
            }
            List<Integer> integerList = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
            List<Integer> notPresetUserIndex = new ArrayList<>();
            for (Integer integer : integerList) {
                if (!presetUserIndex.contains(integer)) {
                    notPresetUserIndex.add(integer);
                }
            }
            List<VisitUser> userList = new ArrayList<>();
            for (Integer integer : notPresetUserIndex) {
                VisitUser user = new VisitUser();
                user.setUserIndex(integer);
                userList.add(user);
                LogUtils.debug(TAG, "传入当前需删除的用户坑位" + integer);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(userList);
        }

        // A non-empty explicit delete list replaces the one computed from the user list above,
        // since both write the same singleton. getDeleteUsers() is expected to be non-null here.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUsers = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser white = new VisitUser();
                white.setUserIndex(index);
                visitUsers.add(white);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
        }


        // This branch is skipped when no user was supplied, so the placeholder built above keeps
        // its defaults.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                mCurrentUser.setVisitorMode(true);
                mCurrentUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                mCurrentUser.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    LogUtils.error(TAG, "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    resultCB.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else {
                // An existing user must already occupy a slot in 1..8. Sync is requested only when
                // isChange is set.
                if (!mCurrentUser.isVisitorMode()) {
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        LogUtils.error(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                        resultCB.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    if (config.isChange()) {
                        mCurrentUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }

        // Wi-Fi provisioning requires the SSID, server URL, OTA URL and a 16-character encryption
        // key. Any missing value aborts the call before a service is started.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                LogUtils.error(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                LogUtils.error(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                LogUtils.error(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                LogUtils.error(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (config.getEncryption().length() != 16) {
                LogUtils.error(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());

            // 不记录WiFi密码和加密密钥
            LogUtils.debug(TAG, "connectUserScaleDevice-设置的WiFi名称为：" + config.getWifiConfig().getSsid());

            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // The Wi-Fi info is cleared explicitly so a BleScale never carries provisioning data
            // unless it was configured.
            scale.setWspWiFIInfo(null);
            LogUtils.info(TAG, "connectUserScaleDevice-配网信息为空");
        }

        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());

        if (device.isSupportBuzzer()) {
            LogUtils.info(TAG, "connectUserScaleDevice-秤端支持蜂鸣器 " + config.getBuzzerMode());
            // With DEFAULT, no VaScaleConfig is attached, leaving the scale's buzzer untouched.
            // Any mode other than OPEN or CLOSE maps to NO_SET.
            if (config.getBuzzerMode() != QNBuzzerMode.DEFAULT) {
                VaScaleConfig vaScaleConfig = new VaScaleConfig();
                Buzzer buzzer;
                if (config.getBuzzerMode() == QNBuzzerMode.CLOSE) {
                    buzzer = Buzzer.DISABLE;
                } else if (config.getBuzzerMode() == QNBuzzerMode.OPEN) {
                    buzzer = Buzzer.ENABLE;
                } else {
                    buzzer = Buzzer.NO_SET;
                }
                vaScaleConfig.setBuzzerSetting(buzzer);
                mCurrentUser.setVaScaleConfig(vaScaleConfig);
            }
        }

        // VA scales take priority over WSP. Visitor resistance adjust is always enabled for VA,
        // while WSP uses the device flag.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            vaCustomConfig.setBabyMeasure(config.isBabyCarryingModel());
            mCurrentUser.setVaCustomConfig(vaCustomConfig);
            // Any area other than Asia uses fat grade 2. Asia uses 1.
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                // 非亚洲人种
                mCurrentUser.setFatGrade(2);
            } else {
                // 亚洲人种
                mCurrentUser.setFatGrade(1);
            }

            mCurrentUser.setChangeScaleBodyAge(currentUser.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setVaSupportBuzzer(device.isSupportBuzzer());
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, mCurrentUser);
            LogUtils.info(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            mCurrentUser.setWspCustomConfig(wspCustomConfig);
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, mCurrentUser);
                LogUtils.info(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, mCurrentUser);
                LogUtils.info(TAG, "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                LogUtils.error(TAG, "connectUserScaleDevice--连接不支持的设备!");
                return;
            }
        }
        // OK only means that the connection service was started. The connection result itself
        // arrives through the event receivers.
        lastStatus = CheckStatus.OK;
        resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.info(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 断开设备
     *
     * @param device  设备
     * @param resultCB 回调
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback resultCB) {
        // Although annotated @NonNull, arguments are still checked, because callers can pass null
        // at runtime.
        if (resultCB == null) {
            LogUtils.error(TAG, "disconnectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            LogUtils.error(TAG, "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "disconnectDevice--设置断开的设备为Null");
            return;
        }

        // Disconnection is keyed only by the MAC address. A device with a null or empty MAC is
        // passed through as it stands.
        disconnect(device.getMac(), resultCB);
    }


}
