package com.qn.device.out;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.tape.ble.TapeBleService;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.ruler.receiver.RulerReceiver;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.AsyncTaskBase;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.LogUtils;
import org.json.JSONObject;

/**
 * 秤与蓝牙尺设备的操作接口
 */
public class QNBleApi implements QNUnit {

    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        private static void createInstance(Context context) {
            // The instance is created once. Contexts passed in later calls are ignored.
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }

    }

    static boolean sdkInitialized;

    private final Context context;

    private RulerReceiver dataReceiver;

    private QNResultCallback resultCallback;

    /**
     * 上一个执行结果
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * 连接的秤设备
     */
    private QNBleDevice bleDevice;

    /**
     * 当前测量的秤用户
     */
    private QNUser currentUser;

    /**
     * 当前连接的蓝牙尺设备
     */
    private QNBleRulerDevice rulerDevice;

    /**
     * 切换当前连接秤的用户
     *
     * @param user 要设置的用户
     * @param listener 操作结果回调
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback listener) {
        // Without a connected scale, nothing is sent and the result is ERROR_DEVICE_TYPE.
        if (bleDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
            return;
        }

        // The BleUser is built before the algorithm is chosen. Its algorithm is only set further
        // down.
        BleUser tempUser = user.toBleUser(user, bleDevice.isUserScale());
        int algorithm = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        // A matched algorithm of 0 or 10 is replaced by the connected scale's own protocol method,
        // so the device decides in those two cases.
        if (algorithm == 0 || algorithm == 10) {
            algorithm = bleDevice.getProtocolMethod();
        }

        // A valid selfhood value overrides whatever was matched or taken from the device above.
        // These steps run in order, so each later rule wins over the earlier ones.
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        // Protocol method 1 forces algorithm 1 even when the user has a valid selfhood. Keep this
        // check after the selfhood step, or the user's value would take precedence.
        if (bleDevice.getProtocolMethod() == 1) {
            algorithm = 1;
        }
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "切换到用户 " + user);
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "fmf: " + DeviceConfigStore.fmf);
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "switchUserScaleUser--秤类型:" + bleDevice.getDeviceType());
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "switchUserScaleUser--DecoderDeviceType:" + bleDevice.getScaleType());
        // The resolved value depends on both the athlete type and the final algorithm. For that
        // reason it must come after every override above.
        tempUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(tempUser.getAthleteType(), algorithm));
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + tempUser.getAlgorithm());
        // Eight-electrode scales always get algorithm 7. This replaces the resolved value, so it
        // has to come after it.
        if (bleDevice.isSupportEightElectrodes()) {
            tempUser.setAlgorithm(7);
        }
        // The scale gets the new user only through the VA manager service. A false return is
        // reported as ERROR_DEVICE_TYPE.
        if (ScaleVAManagerService.getInstance(context).switchUser(tempUser)) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }


    /**
     * 删除当前连接秤里保存的用户
     *
     * @param ids 用户id列表
     * @param listener 操作结果回调
     */
    public void deleteScaleUsers(List<Integer> ids, QNResultCallback listener) {
        boolean success = false;
        //删除用户
        if (bleDevice != null) {
            // The delete path depends on the scale type. Any type not listed, and a null device,
            // leave success false and report ERROR_DEVICE_TYPE.
            switch (bleDevice.getScaleType()) {
                case 128:
                case 129:
                case 134:
                case 143:
                    success = ScaleVAManagerService.getInstance(context).deleteUser(ids);
                    break;
                case 131:
                    success = ScaleWspBleService.deleteUser(context, ids);
                    break;
                case 132:
                case 133:
                    success = ScaleNewWspService.deleteUser(context, ids);
                    break;
                default:
                    break;
            }
        }

        if (success) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }


    /**
     * 更新用户识别的体重
     *
     * @param weight 体重
     * @param listener 操作结果回调
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback listener) {
        boolean isIdentify = false;
        // Both a current user and a connected scale are needed. If either is null, the result is
        // ERROR_DEVICE_TYPE.
        if (currentUser != null && bleDevice != null) {
            if (bleDevice.isVaScale()) {
                isIdentify = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
            } else if (bleDevice.isOldWspScale()) {
                isIdentify = ScaleWspBleService.identifyWeight(context, weight);
            } else if (bleDevice.isNewWspScale()) {
                isIdentify = ScaleNewWspService.identifyWeight(context, weight);
            }
        }

        if (isIdentify) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }


    }

    /**
     * 设置脂肪测量功能是否开启
     *
     * @param isSinglePerson 是否是单人模式
     * @param isFatMeasuresOpen 是否开启脂肪测量功能
     * @param listener 结果回调
     */
    public void setFatMeasurementSwitch(boolean isSinglePerson, boolean isFatMeasuresOpen, QNResultCallback listener) {
        boolean setSuccess = false;
        // Both a current user and a connected scale are needed. New WSP scales and unlisted types
        // leave setSuccess false and report ERROR_DEVICE_TYPE.
        if (currentUser != null && bleDevice != null) {
            if (bleDevice.isVaScale()) {
                setSuccess = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(isSinglePerson, isFatMeasuresOpen);
            } else if (bleDevice.isOldWspScale()) {
                setSuccess = ScaleWspBleService.setFatMeasurementSwitch(context, isSinglePerson, isFatMeasuresOpen);
            } else if (bleDevice.isNewWspScale()) {
                //新WSP秤不在此设置
            } else if (bleDevice.isNormalPregnantScale()) {
                // Pregnant-mode scales only receive the single-person flag. isFatMeasuresOpen is
                // not passed to them.
                setSuccess = ScaleBleService.setMeasureFatMode(context, isSinglePerson);
            }
        }
        if (setSuccess) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * 设置秤的载宝模式开关，仅VA秤有效
     *
     * @param enableModel 是否开启
     */
    public void setBabyCarryingModelSwitch(boolean enableModel, QNResultCallback listener) {
        boolean setSuccess = false;
        // Only VA scales with a current user can succeed. Every other case reports
        // ERROR_DEVICE_TYPE.
        if (currentUser != null && bleDevice != null) {
            if (bleDevice.isVaScale()) {
                setSuccess = ScaleVAManagerService.getInstance(context).setBabyCarryingModelSwitch(enableModel);
            }
        }

        if (setSuccess) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * 设置是否忽略广播包
     *
     * @param ignore true,忽略广播包
     */
    public void setIgnoreAdvertise(boolean ignore) {
        BleUtils.setIgnoreAdvertise(ignore);
    }

    /**
     * 获取SDK支持的设备型号列表。<br>
     * key为内部型号,value为展示型号, 另含 update_time_stamp 键<br>
     * 未初始化SDK时返回null
     * @param listener 结果回调
     * @return map, key为内部型号,value为展示型号
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback listener) {
        // Before the SDK is initialised, the callback gets ERROR_NOT_INIT_SDK, lastStatus is
        // updated, and null is returned instead of a map.
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "readAuthDeviceInfoList 还未初始化就调用了此方法");
            listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        Map<String, String> models = new HashMap<>();
        // The timestamp entry is put in first. A model whose internal model equals
        // "update_time_stamp" would overwrite it, and for duplicate internal models the later one
        // wins.
        models.put("update_time_stamp", String.valueOf(DeviceConfigStore.updateTimeStamp));
        for (int i = 0; i < DeviceConfigStore.models.size(); i++) {
            FileData.ModelsBean modelsBean = (FileData.ModelsBean) DeviceConfigStore.models.get(i);
            models.put(modelsBean.getInternalModel(), modelsBean.getModel());
        }
        CheckStatus status = CheckStatus.OK;
        listener.onResult(status.getCode(), status.getMsg());
        return models;
    }

    /**
     * 连接蓝牙尺设备
     *
     * @param rulerDevice 蓝牙尺设备信息
     * @param listener 操作结果回调
     */
    public void connectRulerDevice(@NonNull QNBleRulerDevice rulerDevice, @NonNull QNResultCallback listener) {
        // A data receiver must be set first. Without it, no service is started and
        // ERROR_MISS_DATA_LISTENER is reported.
        if (dataReceiver == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "connectRulerDevice--BleRulerListener==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The device is stored and given to the receiver before the service starts, so incoming
        // ruler data can be tied to it.
        this.rulerDevice = rulerDevice;
        dataReceiver.setDevice(this.rulerDevice);
        TapeUser tapeUser = new TapeUser();
        // The ruler session is started with an empty user id.
        tapeUser.setUserId("");
        tapeUser.setMac(rulerDevice.getMac());
        tapeUser.setInternalModel(rulerDevice.getModeId());
        tapeUser.setBluetoothName(rulerDevice.getBluetoothName());
        TapeBleService.start(context, tapeUser);
        // OK here means only that the tape service was started. The connection itself is still
        // pending.
        lastStatus = CheckStatus.OK;
        listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 断开当前连接的蓝牙尺设备
     *
     * @param rulerDevice 需要断开的蓝牙尺设备
     * @param listener 操作结果回调
     */
    public void disconnectRulerDevice(@NonNull QNBleRulerDevice rulerDevice, @NonNull QNResultCallback listener) {
        // The ruler is disconnected by its MAC through the shared disconnect path.
        disconnectDevice(rulerDevice.getMac(), listener);
    }


    /**
     * 重新计算体脂数据，必须先启用阻抗加密。<br>
     *
     * @param user 要计算的用户
     * @param hmac hmac字段
     * @return 新的{@link QNScaleData}
     */
    public QNScaleData recalculateScaleData(@NonNull QNUser user, int height, int age, String hmac, QNResultCallback listener) {
        // Encryption must be enabled before any hmac is unpacked. If it is not, the result is
        // SHOULD_ENABLE_RES_ENCRYPT and null is returned.
        if (!DeviceConfigStore.isResistanceEncryptEnabled()) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "未启用阻抗加密时不能使用此方法!");
            CheckStatus status = CheckStatus.SHOULD_ENABLE_RES_ENCRYPT;
            listener.onResult(status.getCode(), status.getMsg());
            return null;
        }
        QNScaleStoreData storeData = new QNScaleStoreData();
        String resultStr = YLPacker.unpack(hmac);
        // If unpack returns null, the result is INVALIDATE_HMAC. No JSON parsing is attempted.
        if (resultStr == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "hmac 不合法，无法进行解析");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            listener.onResult(status.getCode(), status.getMsg());
            return null;
        }
        try {
            JSONObject resultObject = new JSONObject(resultStr);
            String modelId = resultObject.getString("model_id");
            Double weight = resultObject.getDouble("weight");
            Object timestamp = resultObject.get("measure_time");
            int resistance50 = resultObject.getInt("resistance_50");
            int resistance500 = resultObject.getInt("resistance_500");
            // A missing heart_rate becomes 0. The fields read with getXxx are mandatory, and a
            // missing one throws into the catch below.
            int hr = resultObject.optInt("heart_rate");
            String mac = "";
            if (resultObject.has("mac")) {
                mac = resultObject.getString("mac");
            }

            int category = 0;
            if (resultObject.has("category")) {
                category = resultObject.getInt("category");
            }

            int userScaleFlag = 0;
            if (resultObject.has("user_scale_flag")) {
                userScaleFlag = QNUtils.getIntMaybeBoolean(resultObject, "user_scale_flag");
            }

            Date measureDate;
            // measure_time may be a formatted string or epoch seconds. For seconds, the value is
            // multiplied by 1000 to get milliseconds, e.g. 1500 becomes 1,500,000 ms. The string
            // form is parsed in the default time zone.
            if (timestamp instanceof String) {
                measureDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse((String) timestamp);
            } else {
                measureDate = new Date(Long.valueOf(timestamp.toString()) * 1000);
            }
            if (TextUtils.isEmpty(modelId)) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "设备型号为空");
                CheckStatus status = CheckStatus.INVALIDATE_HMAC;
                listener.onResult(status.getCode(), status.getMsg());
                return null;
            }
            BleScaleData scaleData = new BleScaleData();
            // height and age are passed as the second argument to the two checks. If either check
            // yields 0, the data is rejected as DATA_VALIDATION_FAILED.
            int judgeResistance1 = scaleData.calcCalibrationPublicResistance(weight, height);
            int judgeResistance2 = scaleData.calcCalibrationPublicResistance(weight, age);
            if (judgeResistance1 == 0 || judgeResistance2 == 0) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "校验失败");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                listener.onResult(status.getCode(), status.getMsg());
                return null;
            }
            double real50Resistance = scaleData.calcDecryptPublicResistance(weight, height);
            double real500Resistance = scaleData.calcDecryptPublicResistance(weight, age);
            // Each decrypted resistance must be within 0.5 of the value in the hmac. For example,
            // 500.4 against 500 passes, while 500.6 fails.
            if (Math.abs(real50Resistance - resistance50) > 0.5 || Math.abs(real500Resistance - resistance500) > 0.5) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "阻抗不一致");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                listener.onResult(status.getCode(), status.getMsg());
                return null;
            }

            QNBleDevice device = new QNBleDevice().initFromModel(modelId, mac);
            storeData.setUser(user);
            storeData.setWeight(weight);
            storeData.setInnerResistance50(resistance50);
            storeData.setInnerResistance500(resistance500);
            storeData.setHeartRate(hr);
            storeData.setCategory(category);
            storeData.setMeasureTime(measureDate);
            storeData.setUserScaleFlag(userScaleFlag);
            storeData.setDevice(device);
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
            return storeData.generateScaleData();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "解析hmac出错");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            listener.onResult(status.getCode(), status.getMsg());
            return null;
        }
    }


    /**
     * 通过hmac计算秤测量数据
     *
     * @param user 当前测量用户
     * @param hmac 需要计算的hmac字符串
     * @param lastHmac 八电极上一组测量数据的hmac, 四电极数据时必须为null
     * @return 计算完成的秤数据
     */
    public QNScaleData calculateScaleDataByHmac(QNUser user, String hmac, String lastHmac) {
        try {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "culateScaleDataByHmac   传入user " + user);
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "culateScaleDataByHmac   传入hmac " + hmac);
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "culateScaleDataByHmac   传入lastHmac " + lastHmac);

            // This local device comes from the hmac and hides the connected-scale field. Results
            // never depend on the current connection.
            QNBleDevice bleDevice = CalcHelper.parseBleDeviceFromHmac(hmac);
            BleUser bleUser = CalcHelper.convertToBleUser(user, bleDevice.isUserScale());

            int method = CalcHelper.getRealMethod(user, bleDevice);

            //JSON 字符串 解析完成的实体
            JSONObject jsonObject = new JSONObject(YLPacker.unpack(hmac));
            // eight_flag is mandatory in the current hmac, because getInt throws when it is
            // absent.
            boolean isEightHmac = jsonObject.getInt("eight_flag") == 1;
            Double weight = jsonObject.getDouble("weight");
            Object timestamp = jsonObject.get("measure_time");
            Date measureDate;
            if (timestamp instanceof String) {
                measureDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse((String) timestamp);
            } else {
                measureDate = new Date(Long.valueOf(timestamp.toString()) * 1000);
            }
            int resistance50 = jsonObject.getInt("resistance_50");
            int resistance500 = jsonObject.getInt("resistance_500");
            int hr = jsonObject.optInt("heart_rate");
            // A missing stature gives NaN. NaN > 0 is false, so the four-electrode path then uses
            // the user's own height.
            double stature = jsonObject.optDouble("stature");

            //测量数据
            BleScaleData bleScaleData = new BleScaleData();
            bleScaleData.setWeight(weight);
            bleScaleData.setResistance50(resistance50);
            bleScaleData.setResistance500(resistance500);
            bleScaleData.setTrueResistance50(resistance50);
            bleScaleData.setTrueResistance500(resistance500);
            bleScaleData.setHeartRate(hr);
            bleScaleData.setMethod(method);
            bleScaleData.setHeight(stature);
            bleScaleData.setMac(bleDevice.getMac());
            bleScaleData.setMeasureTime(measureDate);

            if (isEightHmac) { //八电极hmac
                // For eight-electrode data, lastHmac may be null or empty. When it is present, it
                // must also be eight-electrode and contain a method field.
                if (!TextUtils.isEmpty(lastHmac)) {
                    JSONObject lastJsonObject = new JSONObject(YLPacker.unpack(lastHmac));
                    boolean isLastEightHmac = lastJsonObject.optInt("eight_flag") == 1;
                    if (!isLastEightHmac) {
                        LogUtils.error("QNBleApi-qnsdkX-2.20.0", "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须也是八电极的!");
                        return null;
                    }
                    if (!lastJsonObject.has("method")) {
                        LogUtils.error("QNBleApi-qnsdkX-2.20.0", "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须是测量数据!");
                        return null;
                    }
                }

                // Eight-electrode data is always computed with method 7, replacing the method set
                // above.
                bleScaleData.setMethod(7);
                // Devices that support Wi-Fi pass 0 as the remote-calc flag. All others pass 1.
                int isRemoteCalc = bleDevice.isSupportWifi() ? 0 : 1;
                //新的数据
                Pair<EightResistanceData, EightResistanceData> pair = CalcHelper.getEightResistanceDataFromHmac(hmac, lastHmac);
                EightResistanceData newerData = pair.first;
                EightResistanceData lastData = pair.second;

                bleScaleData.calcSpecialtyBodyDataFit(isRemoteCalc
                        , bleUser.getHeight(), bleUser.getGender(), bleUser.calcAge(),   /*isRemoteCalc,height,gender,age*/
                        newerData.getWeight(), newerData.getResistanceRH20(), newerData.getResistanceLH20(), newerData.getResistanceT20(), newerData.getResistanceRF20(), newerData.getResistanceLF20(), newerData.getResistanceRH100(), newerData.getResistanceLH100(), newerData.getResistanceT100(), newerData.getResistanceRF100(), newerData.getResistanceLF100(), //newer
                        lastData.getWeight(), lastData.getResistanceRH20(), lastData.getResistanceLH20(), lastData.getResistanceT20(), lastData.getResistanceRF20(), lastData.getResistanceLF20(), lastData.getResistanceRH100(), lastData.getResistanceLH100(), lastData.getResistanceT100(), lastData.getResistanceRF100(), lastData.getResistanceLF100(), 0,/*last*/
                        newerData.getTimestamp(),
                        lastData.getTimestamp());


                QNScaleData scaleData = new QNScaleData();
                // The fallback string lists LH, RH, LF, RF and T at 20 and then at 100, followed
                // by weight. This order differs from the RH, LH, T, RF, LF order used in the
                // calculation call above.
                String originResistances =
                        jsonObject.has("origin_resistances") ? jsonObject.getString("origin_resistances")
                                                            : newerData.getResistanceLH20() + "," +
                                                                    newerData.getResistanceRH20() + "," +
                                                                    newerData.getResistanceLF20() + "," +
                                                                    newerData.getResistanceRF20() + "," +
                                                                    newerData.getResistanceT20() + "," +
                                                                    newerData.getResistanceLH100() + "," +
                                                                    newerData.getResistanceRH100() + "," +
                                                                    newerData.getResistanceLF100() + "," +
                                                                    newerData.getResistanceRF100() + "," +
                                                                    newerData.getResistanceT100() + "," +
                                                                    newerData.getWeight();
                scaleData.setCur_origin_resistances(originResistances);
                scaleData.convertData(bleDevice, bleScaleData, user);
                return scaleData;
            } else { //四电极数据


                // Four-electrode data rejects any non-null lastHmac, including an empty string.
                if (lastHmac != null) {
                    LogUtils.error("QNBleApi-qnsdkX-2.20.0", "culateScaleDataByHmac 四电极数据计算 不允许传入lastEightHmac !");
                    return null;
                }

                // The hmac's stature is used only during init. The user's height is restored right
                // after, and the hmac's bmi, if present, replaces the computed one.
                if (stature > 0) { //临时使用hmac中的身高计算
                    int height = bleUser.getHeight();
                    bleUser.setHeight((int) stature);
                    bleScaleData.init(method, bleUser, 0);
                    bleUser.setHeight(height);
                    if (jsonObject.has("bmi")) {
                        bleScaleData.setBmi(jsonObject.optDouble("bmi"));
                    }
                } else {
                    bleScaleData.init(method, bleUser, 0);
                }
                QNScaleData scaleData = new QNScaleData();
                scaleData.convertData(bleDevice, bleScaleData, user);
                return scaleData;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "culateScaleDataByHmac出错" + e);
        }

        return null;
    }

    /**
     * 数据处理异步任务
     */
    private static class DataAsyncTask extends AsyncTaskBase<QNBleApi, String, Void> {
        public DataAsyncTask(QNBleApi bleApi) {
            super(bleApi);
        }

        @Override
        protected void onPreExecute(QNBleApi bleApi) {

        }

        @Override
        protected Void doInBackground(QNBleApi bleApi, String... params) {
            // The stored callback is consumed by one run. onPostExecute clears it, so a second
            // task would log an error instead of initialising.
            if (!TextUtils.isEmpty(params[0]) && bleApi.resultCallback != null) {
                bleApi.initSdk2(params[0], false, bleApi.resultCallback);
            } else {
                LogUtils.error("QNAsyncTask", "doInBackground中数据异常:" + params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi bleApi, Void aVoid) {
            bleApi.resultCallback = null;
        }
    }


    private static class ContextHandler extends Handler {
        public ContextHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        private final WeakReference<Context> contextRef;

        @Override
        public void handleMessage(Message msg) {
            final Context context = contextRef.get();
        }
    }


}
