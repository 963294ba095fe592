/*
 * Holds one scale measurement in a form a host app can store or upload, and rebuilds full body
 * data from it later. Data enters in one of two ways: updateFromMeasurement copies a live
 * BleScaleData and device, then packs the key values into hmac through getHmac; buildStoreData
 * unpacks an hmac string, checks it against the weight, time and mac passed in, and restores the
 * fields from it. generateScaleData then needs a user from setUser and a device, picks an
 * algorithm id, and converts the data into a QNScaleData. The bmi field and the dataComplete flag
 * are shared across these paths and change which branch generateScaleData takes.
 */
package com.qn.device.out;

import android.text.TextUtils;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.text.SimpleDateFormat;
import java.util.Date;

import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 秤存储数据的类，以供第三方上传服务器进行统一管理
 */
public class QNScaleStoreData {
    private double weight;   //体重
    private Date measureTime;   //测量时间
    private String mac;//测量设备的mac地址
    private String hmac;//加密后的字符串

    //阻抗
    private int resistance50 = 0;
    /**
     * Together with resistance50 these are the public values; updateFromMeasurement computes them
     * only when resistance encryption is enabled, otherwise they keep their earlier value, 0 at
     * start.
     */
    private int resistance500 = 0;
    /**
     * Raw impedances from the measurement or the hmac; these, not the public ones, go into the
     * hmac and into the BleScaleData built by generateScaleData.
     */
    private int innerResistance50 = 0;
    private int innerResistance500 = 0;
    private int heartRate = 0;      //心率
    private QNBleDevice device;
    /**
     * When true as updateFromMeasurement runs, the incoming BleScaleData is kept, and
     * generateScaleData converts it as is instead of recomputing.
     */
    private boolean dataComplete = false; //是否是完整的数据，如果是的话，不用调用setUser
    private QNUser user;//外部传入的用户
    private double height;//身高
    private int category;//0支持WiFi， 1不支持WiFi
    private int userScaleFlag; //0没有用户管理，1有用户管理
    private BleScaleData bleScaleData;
    /**
     * Null until getHmac sees a height above 0 or buildStoreData finds a bmi key; once set,
     * generateScaleData puts it over the algorithm's BMI on the non-weight-only path.
     */
    private Double bmi = null;

    /**
     * 8电极新增参数
     * resistanceRH20:右手20K阻抗
     * resistanceLH20:左手20K阻抗
     * resistanceT20:体干20K阻抗
     * resistanceRF20:右脚20K阻抗
     * resistanceLF20:左脚20K阻抗
     * resistanceRH100:右手100K阻抗
     * resistanceLH100:左手100K阻抗
     * resistanceT100:体干100K阻抗
     * resistanceRF100:右脚100K阻抗
     * resistanceLF100:左脚100K阻抗
     */
    private double rightArmResistance20;
    /**
     * All ten are zero unless an eight-electrode reading or hmac filled them; only
     * leftArmResistance20 decides whether the eight-electrode path is used.
     */
    private double leftArmResistance20;
    private double trunkResistance20;
    private double rightLegResistance20;
    private double leftLegResistance20;
    private double rightArmResistance100;
    private double leftArmResistance100;
    private double trunkResistance100;
    private double rightLegResistance100;
    private double leftLegResistance100;

    /**
     * Treats the data as eight-electrode when the left-arm 20K impedance is positive; the other
     * nine segment values are not checked, so a reading with only other segments set takes the
     * two-resistance path.
     */
    private boolean hasLeftArmResistance() {
        return leftArmResistance20 > 0;
    }

    /**
     * 过程：
     * 1.packer打包，返回打包后的字符串
     *
     * @param weight       体重
     * @param time         测量时间
     * @param mac          mac地址
     * @param resistance50 50K阻抗
     * @param r500         500K阻抗
     * @param heartRate    心率
     * @param modelId      用于匹配算法的型号
     */
    private String getHmac(double weight, Date time, String mac, int resistance50, int resistance500, int heartRate, String modelId, boolean  hasLeftArmResistance, BleScaleData bleScaleData, int userScaleFlag, double stature) {
        // Builds a JSON object of the measurement, packs its text with YLPacker.pack, stores the
        // result in hmac and returns it; the time is written as text in this pattern, which
        // buildStoreData matches when it reads a string time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            JSONObject hmacJson = new JSONObject();
            hmacJson.put("weight", weight);
            hmacJson.put("measure_time", dateFormat.format(time));
            hmacJson.put("mac", mac);
            hmacJson.put("resistance_50", resistance50);
            hmacJson.put("resistance_500", resistance500);
            hmacJson.put("heart_rate", heartRate);
            hmacJson.put("model_id", modelId);
            hmacJson.put("eight_flag", hasLeftArmResistance ? 1 : 0);
            // platform and sdk_version are written but buildStoreData never reads them back,
            // unlike category and user_scale_flag.
            hmacJson.put("platform", 2);
            hmacJson.put("sdk_version", "2.20.0");
            hmacJson.put("category", category);
            hmacJson.put("user_scale_flag", userScaleFlag);
            hmacJson.put("stature", stature);

            // BMI is written only when the source data has a height above 0, and the same value is
            // cached in the bmi field as a side effect, so a later generateScaleData reuses it.
            if (bleScaleData.getHeight() > 0) {
                hmacJson.put("bmi", bleScaleData.getBmi());
                bmi = bleScaleData.getBmi();
            }
            // The ten segment keys are written only for eight-electrode data; readEightResistances
            // reads them back under the same names when eight_flag is 1.
            if (hasLeftArmResistance) {
                hmacJson.put("res20_left_arm", bleScaleData.getResistanceLH20());
                hmacJson.put("res20_left_leg", bleScaleData.getResistanceLF20());
                hmacJson.put("res20_right_arm", bleScaleData.getResistanceRH20());
                hmacJson.put("res20_right_leg", bleScaleData.getResistanceRF20());
                hmacJson.put("res20_trunk", bleScaleData.getResistanceT20());

                hmacJson.put("res100_left_arm", bleScaleData.getResistanceLH100());
                hmacJson.put("res100_left_leg", bleScaleData.getResistanceLF100());
                hmacJson.put("res100_right_arm", bleScaleData.getResistanceRH100());
                hmacJson.put("res100_right_leg", bleScaleData.getResistanceRF100());
                hmacJson.put("res100_trunk", bleScaleData.getResistanceT100());
            }
            hmac = YLPacker.pack(hmacJson.toString());
            return hmac;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    protected void setCategory(int category) {
        this.category = category;
    }

    protected void setUserScaleFlag(int userScaleFlag) {
        this.userScaleFlag = userScaleFlag;
    }

    /**
     * Rejected with false while dataComplete is true, leaving any earlier user in place; otherwise
     * stores the user, null included, and returns true.
     */
    public boolean setUser(QNUser user) {
        if (dataComplete) {
            LogUtils.error("QNScaleStoreData", "完整的数据无需调用setUser");
            return false;
        } else {
            this.user = user;
        }
        return true;
    }

    public void setInnerResistance50(int innerResistance50) {
        this.innerResistance50 = innerResistance50;
    }

    public void setInnerResistance500(int innerResistance500) {
        this.innerResistance500 = innerResistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Copied into both the QNScaleData and the ScaleMeasuredBean in generateScaleData; it is not
     * part of the hmac.
     */
    private int protocolType;

    protected int getProtocolType() {
        return protocolType;
    }

    protected void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    /**
     * 产生秤的数据
     *
     * @return 秤的数据
     */
    public QNScaleData generateScaleData() {
        // Returns null on any of three failures: no user, no algorithm match, or a user that
        // cannot be turned into a BleUser.
        if (user == null) {
            LogUtils.error("QNScaleData", "generateScaleData--请先设置用户资料");
            return null;
        }

        int algorithmId = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());

        // Algorithm choice in order: a match of -1 fails; 0 or 10 falls back to the device
        // protocol method; protocol methods 8 and 12 then force 8 and 1; a valid selfhood on the
        // user wins over all. Example: match 0 on a device with method 12 gives 12, then 1, and
        // stays 1 unless selfhood is valid.
        if (algorithmId == -1) {
            LogUtils.error("QNScaleData", "generateScaleData--用户资料中匹配算法失败");
            return null;
        } else if (algorithmId == 0 || algorithmId == 10) {
            algorithmId = device.getProtocolMethod();
        }

        // device must already be set by updateFromMeasurement, buildStoreData or setDevice, since
        // it is read here unconditionally.
        int protocolMethod = device.getProtocolMethod();
        if (protocolMethod == 8) {
            algorithmId = 8;
        } else if (protocolMethod == 12) {
            algorithmId = 1;
        }

        if (user.isSelfhoodValid()) {
            algorithmId = user.getSelfhood();
        }

        // The second argument is true only when userScaleFlag is 1.
        BleUser bleUser = user.toBleUser(user, userScaleFlag == 1);
        if (bleUser == null) {
            LogUtils.error("QNScaleData", "generateScaleData--设置的用户资料异常");
            return null;
        }

        // A fresh BleScaleData is filled from the stored fields; the inner impedances go into both
        // the plain and the true resistance slots.
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setWeight(weight);

        bleScaleData.setResistance50(innerResistance50);
        bleScaleData.setResistance500(innerResistance500);
        bleScaleData.setTrueResistance50(innerResistance50);
        bleScaleData.setTrueResistance500(innerResistance500);
        bleScaleData.setHeartRate(heartRate);

        bleScaleData.setMethod(algorithmId);
        bleScaleData.setHeight(height);
        bleScaleData.setMac(mac);
        bleScaleData.setMeasureTime(measureTime);

        bleScaleData.setResistanceRH20(rightArmResistance20);
        bleScaleData.setResistanceLH20(leftArmResistance20);
        bleScaleData.setResistanceT20(trunkResistance20);
        bleScaleData.setResistanceRF20(rightLegResistance20);
        bleScaleData.setResistanceLF20(leftLegResistance20);
        bleScaleData.setResistanceRH100(rightArmResistance100);
        bleScaleData.setResistanceLH100(leftArmResistance100);
        bleScaleData.setResistanceT100(trunkResistance100);
        bleScaleData.setResistanceRF100(rightLegResistance100);
        bleScaleData.setResistanceLF100(leftLegResistance100);

        QNScaleData qnScaleData = new QNScaleData();
        qnScaleData.setScaleProtocolType(getProtocolType());
        //如果是完整数据那么通过保存的blescaleData转换过去，否则的话重新产生
        if (dataComplete && this.bleScaleData != null) {
            qnScaleData = qnScaleData.convertData(device, this.bleScaleData, user);
        } else {
            // Eight-electrode data is computed in place by calcEightData, with true passed when
            // category is 1.
            if (hasLeftArmResistance()) {
                bleScaleData.calcEightData(bleUser, category == 1);
                qnScaleData = qnScaleData.convertData(device, bleScaleData, user);
            } else {
                // Two-resistance data runs through ScaleMeasuredBean.generate with the BleUser and
                // the protocol type.
                ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
                scaleMeasuredBean.setScaleProtocolType(getProtocolType());
                scaleMeasuredBean.setData(bleScaleData);
                scaleMeasuredBean.setUser(bleUser);
                scaleMeasuredBean.generate();
                BleScaleData bleScaleDataResponse;
                // For protocol method 1 only weight, time, mac, method and BMI are copied into a
                // new object, leaving every other value at its default.
                if (device.getProtocolMethod() == 1) {
                    //体重秤，除了体重其它指标为0
                    bleScaleDataResponse = new BleScaleData();
                    bleScaleDataResponse.setWeight(scaleMeasuredBean.getData().getWeight());
                    bleScaleDataResponse.setMeasureTime(scaleMeasuredBean.getData().getMeasureTime());
                    bleScaleDataResponse.setMac(scaleMeasuredBean.getData().getMac());
                    bleScaleDataResponse.setMethod(scaleMeasuredBean.getData().getMethod());
                    bleScaleDataResponse.setBmi(scaleMeasuredBean.getData().getBmi());
                    LogUtils.info("QNScaleStorageData", "体重秤，其他指标均为0");
                } else {
                    // A BMI cached from the hmac or the measurement replaces the generated one.
                    if (bmi != null) {
                        LogUtils.info("QNScaleStorageData", "身高秤，原始bmi为 " + bmi +" 覆盖算法库计算的值");
                        scaleMeasuredBean.getData().setBmi(bmi);
                    }
                    bleScaleDataResponse = scaleMeasuredBean.getData();
                }
                qnScaleData = qnScaleData.convertData(device, bleScaleDataResponse, user);
            }

        }
        return qnScaleData;
    }

    /**
     * 测量后的数据
     *
     * @param bleScaleData 数据
     * @param qnDevice     设备
     */
    QNScaleStoreData updateFromMeasurement(BleScaleData bleScaleData, QNBleDevice qnDevice) {
        // Impedances fall back to the true values when the plain ones are 0; e.g. resistance50 of
        // 0 with trueResistance50 of 480 stores 480.
        innerResistance50 = bleScaleData.getResistance50();
        innerResistance500 = bleScaleData.getResistance500();

        if (innerResistance50 == 0) {
            innerResistance50 = bleScaleData.getTrueResistance50();
        }

        if (innerResistance500 == 0) {
            innerResistance500 = bleScaleData.getTrueResistance500();
        }

        measureTime = bleScaleData.getMeasureTime();
        weight = bleScaleData.getWeight();
        this.device = qnDevice;
        mac = qnDevice.getMac();
        heartRate = bleScaleData.getHeartRate();
        height = bleScaleData.getHeight();
        // WiFi support gives category 0, otherwise 1; a user scale gives userScaleFlag 1,
        // otherwise 0.
        category = qnDevice.isSupportWifi() ? 0 : 1;
        userScaleFlag = qnDevice.isUserScale() ? 1 : 0;

        rightArmResistance20 = bleScaleData.getResistanceRH20();
        leftArmResistance20 = bleScaleData.getResistanceLH20();
        trunkResistance20 = bleScaleData.getResistanceT20();
        rightLegResistance20 = bleScaleData.getResistanceRF20();
        leftLegResistance20 = bleScaleData.getResistanceLF20();
        rightArmResistance100 = bleScaleData.getResistanceRH100();
        leftArmResistance100 = bleScaleData.getResistanceLH100();
        trunkResistance100 = bleScaleData.getResistanceT100();
        rightLegResistance100 = bleScaleData.getResistanceRF100();
        leftLegResistance100 = bleScaleData.getResistanceLF100();

        // The source object is kept only if setDataComplete(true) was called before this method.
        if (dataComplete) {
            this.bleScaleData = bleScaleData;
        }
        // Public resistances are derived from weight and inner impedance only when
        // DeviceConfigStore enables it.
        if (DeviceConfigStore.isResistanceEncryptEnabled()) {
            BleScaleData calcData = new BleScaleData();
            resistance50 = calcData.calcEncryptPublicResistance(weight, innerResistance50);
            resistance500 = calcData.calcEncryptPublicResistance(weight, innerResistance500);
        }
        // The hmac is built last, after every field is set, and may also set bmi.
        hmac = getHmac(weight, measureTime, mac, innerResistance50, innerResistance500, heartRate, qnDevice.getModeId(), hasLeftArmResistance(), bleScaleData, userScaleFlag, height);
        return this;
    }

    /**
     * 通过后台返回的数据生成对象
     *
     * @param weight      体重  返回的体重
     * @param measureTime 测量时间   返回的时间格式
     * @param mac         mac地址  返回的mac地址
     * @param encode      需要解密的hmac
     */
    public QNScaleStoreData buildStoreData(double weight, Date measureTime, String mac, String encode,
                                           QNResultCallback callback) {
        // Checks weight, time, mac and model id in turn, reporting ERROR_ILLEGAL_ARGUMENT through
        // the callback and returning null on the first mismatch; fields of this object are written
        // only after all four checks pass.
        String hmac = YLPacker.unpack(encode);
        try {
            JSONObject rootObject = new JSONObject(hmac);

            // getDouble, getString and getInt throw for a missing key, which lands in the catch
            // below; heart_rate uses optInt and defaults to 0.
            Double hWeight = rootObject.getDouble("weight");  //后台返回的体重
            Object hMeasureTime = rootObject.get("measure_time"); //格式不确定
            String hMac = rootObject.getString("mac");
            int hResistance50 = rootObject.getInt("resistance_50");
            int hResistance500 = rootObject.getInt("resistance_500");
            int hHeartRate = rootObject.optInt("heart_rate");
            String hModelId = rootObject.getString("model_id");

            //比较当前计算的体重和后台解密出来的体重，如果不一致的话那么就error
            if (Math.abs(hWeight - weight) > 0.5) {
                LogUtils.error("QNScaleStoreData", "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return null;
            }

            //判断时间是否和传入时间一致，如果是string那么按日期格式比较，否则按秒比较
            String timeString = String.valueOf(measureTime.getTime() / 1000);
            if (hMeasureTime instanceof String) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                timeString = dateFormat.format(measureTime);
            }

            // The comparison is on text, ignoring case, so a numeric time must print as whole
            // seconds with no decimal point to match.
            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(timeString)) {
                LogUtils.error("QNScaleStoreData", "上传时间不一致,measureTime=" + timeString + ",hMeaureTime=" + hMeasureTime);
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return null;
            }


            // MAC addresses match regardless of case; a null mac argument throws
            // NullPointerException here, outside the JSONException catch.
            if (!mac.equalsIgnoreCase(hMac)) {
                LogUtils.error("QNScaleStoreData", "mac地址不一致,mac=" + mac + ",hMac=" + hMac);
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return null;
            }

            //modeId不为空的话，那么证明是后台返回
            if (TextUtils.isEmpty(hModelId)) {
                LogUtils.error("QNScaleStoreData", "服务器返回设备型号为空,hModel_id=" + hModelId);
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return null;
            }

            /**解析加密的字符串*/
            readEightResistances(rootObject);
            this.weight = weight;
            this.measureTime = measureTime;
            this.mac = mac;
            // The hmac impedances go into the inner fields; resistance50 and resistance500 are not
            // recomputed here.
            this.innerResistance50 = hResistance50;
            this.innerResistance500 = hResistance500;
            this.heartRate = hHeartRate;//加密字符串加入心率
            // A missing category or user_scale_flag defaults to 0.
            this.category = rootObject.has("category") ? rootObject.getInt("category") : 0;
            this.userScaleFlag = rootObject.has("user_scale_flag") ? QNUtils.getIntMaybeBoolean(rootObject, "user_scale_flag") : 0;

            /**加入身高**/
            double height = rootObject.optDouble("stature");
            if (height > 0.5) {
                this.height = height;
            }

            // Cached so generateScaleData can put it over the algorithm's BMI.
            if (rootObject.has("bmi")) {
                bmi = rootObject.optDouble("bmi");
                LogUtils.error("QNScaleStoreData", "hmacBmi:" + bmi);
            }

            // The device is rebuilt from the model id and mac; generateScaleData reads its
            // protocol method.
            QNBleDevice qnBleDevice = new QNBleDevice();
            this.device = qnBleDevice.initFromModel(hModelId, mac);

            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error("QNScaleStoreData", "加密字符串解析错误:" + e.getMessage());
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return null;
        }
    }

    /**
     * The segment impedances of an eight-electrode hmac (eight_flag 1), as getHmac writes them.
     */
    void readEightResistances(JSONObject rootObject) throws JSONException {
        // With no eight_flag or any value but 1, the ten fields keep what they held; with 1, each
        // of the ten keys must be present or getDouble throws to the caller.
        int eightFlag = rootObject.has("eight_flag") ? rootObject.getInt("eight_flag") : 0;
        if (eightFlag == 1) {
            rightArmResistance20 = rootObject.getDouble("res20_right_arm");
            leftArmResistance20 = rootObject.getDouble("res20_left_arm");
            trunkResistance20 = rootObject.getDouble("res20_trunk");
            rightLegResistance20 = rootObject.getDouble("res20_right_leg");
            leftLegResistance20 = rootObject.getDouble("res20_left_leg");

            rightArmResistance100 = rootObject.getDouble("res100_right_arm");
            leftArmResistance100 = rootObject.getDouble("res100_left_arm");
            trunkResistance100 = rootObject.getDouble("res100_trunk");
            rightLegResistance100 = rootObject.getDouble("res100_right_leg");
            leftLegResistance100 = rootObject.getDouble("res100_left_leg");
        }
    }

    void setDevice(QNBleDevice device) {
        this.device = device;
    }

    /**
     * Must be set before updateFromMeasurement for that call to keep the source data.
     */
    void setDataComplete(boolean dataComplete) {
        this.dataComplete = dataComplete;
    }

    public boolean isDataComplete() {
        return dataComplete;
    }
}
