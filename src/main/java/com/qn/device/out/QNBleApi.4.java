package com.qn.device.out;

import android.content.Context;
import android.text.TextUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNResultCallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import app.ruler.receiver.BleEventReceiver;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.LogUtils;
import com.dravanex.scale.wsp.utils.WspUtils;
import sdk.core.internal.util.DeviceConfigStore;

/**
 * 开发者通过该类调用sdk方法
 */
public class QNBleApi implements QNUnit {

    static boolean sdkInitialized = false;
    private final Context context;
    //蓝牙数据通知对象
    private BleEventReceiver bleEventReceiver;
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private OTAEventReceiver otaEventReceiver;


    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    private QNBleDevice bleDevice;

    private QNUser currentUser;
    private WSPWiFIInfo wspWifiInfo;

    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback callback) {
        // Without a callback no error can be reported, so the call only logs and returns.
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        //检测设备类型
        if (device.getDeviceType() != 140) {
            CheckStatus lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + lastStatus.getMsg());
            return;
        }

        // Visitor mode skips this rule; otherwise change and register cannot both be true, since
        // the user branch below handles them as different flows.
        if (!config.isVisitor() && (config.isChange() && config.isRegist())) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (dataEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig qnBleOTAConfig = config.getOtaConfig();
        // An OTA listener is required only when an OTA config is present; without one, OTA events
        // would have no receiver.
        if (qnBleOTAConfig != null && otaEventReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //检测蓝牙状态
        if (!checkBle(callback)) {
            return;
        }

        // With no user, a placeholder with index and key -1 is built so the rest of the flow can
        // read shape, goal and flags from a QNUser as usual.
        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        if (qnUser == null) {
            // 设置 默认用户信息
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());

            qnUser = new QNUser();
            qnUser.fromBleUser(bleUser);
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
        }

        // These flags are applied to both a converted and a default user, so the config always
        // decides hide-weight, heart-rate and transfer.
        bleUser.setCloseMeasureBodyFat(!qnUser.isMeasureFat());
        bleUser.setHideIndicator(!qnUser.isIndicateDis());
        bleUser.setHideWeight(config.isHideWeight());
        bleUser.setCloseHeartRate(config.isCloseHeartRate());
        bleUser.setBleTransfer(config.isBleTransfer());


        //设置bow秤位置信息
        if (device.isSupportBow()){
            String longitude = config.getLongitude();
            String latitude = config.getLatitude();
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)){
                LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }else {
                if (WspUtils.isLatOrLong(longitude) && WspUtils.isLatOrLong(latitude)) {
                    // The normalized values are written back into config, and bleScale reads them
                    // from config later, so this must run before those setters.
                    config.setLongitude(WspUtils.normalizeLatOrLong(longitude));
                    config.setLatitude(WspUtils.normalizeLatOrLong(latitude));
                }else {
                    LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            }
        }
        // Device and user are stored and listeners registered before the later checks; a failure
        // after this point still leaves them set.
        this.bleDevice = device;
        this.currentUser = qnUser;
        //设置监听
        if (bleEventReceiver != null) {
            bleEventReceiver.addDevice(device);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.addDevice(device);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }

        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(device);
        }

        // Without a global config the unit falls back to 0 before conversion to the scale's unit
        // code.
        QNConfig unitConfig = ConfigHolder.getInstance().getConfig();
        int unit = 0;
        if (unitConfig != null) {
            unit = unitConfig.getUnit();
        }

        unit = UnitConverter.toScaleUnit(unit);
        // The shared scale config is updated in place and stored back, so the unit change reaches
        // every later reader of ScaleConfigManager.
        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);

        // 设置算法信息
        BleScale bleScale = new BleScale();
        UserShape userShape = qnUser.getUserShape();
        UserGoal goalType = qnUser.getUserGoal();
        int algorithm = AlgorithmMatcher.match(userShape, goalType);
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        // Matcher results 0 and 10 defer to the device's own protocol method; any other matched
        // value is kept at this step.
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getProtocolMethod();
        }


        // A valid selfhood value replaces whatever AlgorithmMatcher or the device default picked;
        // only the protocol-method rule below can override it.
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        // Runs last among the algorithm choices, so a protocol method of 1 overrides both the
        // scale default and a valid selfhood value.
        if (device.getProtocolMethod() == 1) {
            algorithm = 1;
        }
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "selfhood:" + qnUser.getSelfhood() + " fmf: " + DeviceConfigStore.fmf);


        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());
        bleScale.setSupportBow(device.isSupportBow());
        if ("QardioBase X".equals(device.getBluetoothName())) {
            bleScale.setQardioScale(true);
        }
        bleScale.setLongitude(config.getLongitude());
        bleScale.setLatitude(config.getLatitude());
        bleScale.setReadSN(config.isReadSN());
        bleScale.setDelayScreenOff(config.isDelayScreenOff());
        bleScale.setSupportWSPReadSN(device.isSupportReadSN());
        if (qnBleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnBleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnBleOTAConfig.getOTAVer());

            bleScale.setWspOTAInfo(wspOTAInfo);
        }
        bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--秤类型:" + device.getDeviceType());
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--DecoderDeviceType:" + device.getScaleType());

        bleScale.setScaleCategory(device.getScaleType());

        // The WSP algorithm is derived from the final algorithm value, so it must come after the
        // selfhood and protocol-method overrides above.
        int wspAlgorithm = AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm);
        bleUser.setAlgorithm(wspAlgorithm);
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + wspAlgorithm);
        // Eight-electrode scales always get algorithm 7 on the user, replacing the converted value
        // set just above; the log line still shows the converted value.
        if (device.isSupportEightElectrodes()) {
            bleScale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // 用户批量删除通知配置
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUsers = new ArrayList<>();
            for (Integer deleteUser : config.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(deleteUser);
                visitUsers.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
        }

        // Only runs when the caller supplied a user; with the default user built above, index and
        // secret are not checked and the index stays -1.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                // Registration sends index -1, but the secret must still be within 1 to 9999 or
                // the connection is refused.
                bleUser.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus lastStatus = CheckStatus.ERROR_WSP_USER_SECRET;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            } else {
                // Visitor mode here comes from toBleUser, so a user already flagged as visitor
                // skips the 1 to 8 index range check.
                if (!bleUser.isVisitorMode()) {
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus lastStatus = CheckStatus.ERROR_WSP_USER_INDEX;
                        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                        return;
                    }
                    if (config.isChange()) {
                        // 切换用户，需要同步用户信息
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }

        // No WiFi config means a Bluetooth-only connection, and the WiFi info on the scale is
        // cleared explicitly.
        if (config.getWifiConfig() == null) {
            // 不需要配网
            bleScale.setWspWiFIInfo(null);
            LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-配网信息为空");
        } else {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-wifi 配置名称为null");
                CheckStatus lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            } else if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            } else if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-将dataUrl赋值给ServeUrl");
                config.getWifiConfig().setServeUrl(config.getDataUrl());
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-otaUrl 为空");
                CheckStatus lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-encryption 为空");
                CheckStatus lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            // The encryption key must be exactly 16 characters; an empty key is rejected by the
            // check above first.
            if (config.getEncryption().length() != 16) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

            // 配网
            wspWifiInfo = new WSPWiFIInfo();
            wspWifiInfo.setEncryptionKey(config.getEncryption());
            wspWifiInfo.setFotaUrl(config.getOtaUrl());
            wspWifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());

            wspWifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wspWifiInfo.setWifiName(config.getWifiConfig().getSsid());

            LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectWspDevice-设置的WiFi信息为：" + wspWifiInfo);
            bleScale.setWspWiFIInfo(wspWifiInfo);
        }

        // Old and new WSP scales get the same flags but start different services; a device that is
        // neither does not reach the final OK callback.
        if (device.isOldWspScale()){
            bleScale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            bleScale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleWspBleService.start(context, bleScale, bleUser);
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        }else if (device.isNewWspScale()){
            bleScale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            bleScale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleNewWspService.start(context, bleScale, bleUser);
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        }else {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--连接不支持的设备!");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // OK only means the connection service was started; the connection outcome itself comes
        // through the registered listeners.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "connectWspDevice--蓝牙连接服务开启成功,开始连接");


    }

}
