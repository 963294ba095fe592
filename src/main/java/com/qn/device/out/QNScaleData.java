/*
 * Wraps one body-composition measurement from a scale. convertData copies a BleScaleData reading
 * into this object and turns its values into typed QNScaleItemData entries, filtered by the device
 * model's display config. It also packs the raw inputs into the hmac string. setFatThreshold later
 * takes an hmac from an earlier measurement and registers a resistance adjuster built from its
 * stored values, then regenerates bleScaleData and calls convertData again so items and hmac
 * reflect the adjustment. convertData must therefore run before setFatThreshold, which relies on
 * the user, device and bleScaleData it set, and the parcel carries only the summary fields.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.scale.adjust.ResistanceAdjustImpl;
import sdk.core.internal.util.DeviceConfigStore;
import app.scale.core.store.ScaleItemFactory;
import sdk.core.internal.util.LogUtils;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.HeightDecision;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QNScaleData implements Parcelable {

    private final String tag = QNScaleData.class.getSimpleName();
    /**
     * Cleared and rebuilt by both convert methods; getAllItem hands out this same list object, so
     * callers see later rebuilds and any change they make to it.
     */
    private List<QNScaleItemData> items = new ArrayList<>();
    /**
     * Set by convertData to qnUser.copy() with selfhood taken from the reading's method;
     * setFatThreshold builds its BleUser from this object.
     */
    private QNUser user;
    /**
     * Packed JSON of raw measurement values, written at the end of each successful convertData;
     * setFatThreshold reads category from it and the next convertData reads origin_resistances
     * from it.
     */
    private String hmac;
    private Date measureTime;
    private double weight;
    private double height;
    /**
     * Not the raw readings: taken from the encryptResistance pair, or from
     * calcEncryptPublicResistance when resistance encryption is enabled in DeviceConfigStore.
     */
    private int resistance50;
    private int resistance500;
    private int heightMode;
    @Deprecated
    private int scaleProtocolType;
    /**
     * Reading kept from the last convertData; setFatThreshold regenerates this same object and
     * converts it again.
     */
    private BleScaleData bleScaleData;
    String origin_resistances = ""; // 8电极的阻抗原始数据
    /**
     * May be null; convertData then uses the default model config and leaves model_id, category
     * and user_scale_flag out of the hmac.
     */
    private QNBleDevice device;
    /**
     * Adjust values read from the hmac passed to setFatThreshold; 0 until then, and written into
     * each new hmac as last_resistance_50_adjust and last_resistance_500_adjust.
     */
    private int lastResistance50Adjust;
    private int lastResistance500Adjust;

    /**
     * Fields stay at their defaults until one of the convert methods fills them.
     */
    public QNScaleData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. A stored time of -1 means measureTime was null. items,
     * bleScaleData, device, origin_resistances and the adjust fields are not in the parcel, so
     * they come back empty, null or 0.
     */
    protected QNScaleData(Parcel in) {
        user = in.readParcelable(QNUser.class.getClassLoader());
        long time = in.readLong();
        measureTime = time == -1 ? null : new Date(time);
        hmac = in.readString();
        height = in.readDouble();
        heightMode = in.readInt();
        weight = in.readDouble();
        resistance50 = in.readInt();
        resistance500 = in.readInt();
        scaleProtocolType = in.readInt();
    }

    /**
     * Required by Parcelable so Android can rebuild instances through the Parcel constructor.
     */
    public static final Creator<QNScaleData> CREATOR = new Creator<QNScaleData>() {
        @Override
        public QNScaleData createFromParcel(Parcel in) {
            return new QNScaleData(in);
        }

        @Override
        public QNScaleData[] newArray(int size) {
            return new QNScaleData[size];
        }
    };

    /**
     * Linear search returning the first item with this type code, or null when the current list
     * has none.
     */
    public QNScaleItemData getItem(int type) {
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search as getItem but returns the value, and 0 when the type is absent, so a missing
     * item cannot be told apart from a stored 0.
     */
    public Double getItemValue(int type) {
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item.getValue();
            }
        }
        return 0d;
    }

    public List<QNScaleItemData> getAllItem() {
        return items;
    }

    /**
     * Returns the copy made in convertData, not the user object the caller passed in.
     */
    public QNUser getQnUser() {
        return user;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public String getHmac() {
        return hmac;
    }

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Returns the processed value described on the field, not bleScaleData's raw resistance.
     */
    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public int getHeightMode() {
        return heightMode;
    }

    @Deprecated
    protected int getScaleProtocolType() {
        return scaleProtocolType;
    }

    @Deprecated
    protected void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    public BleScaleData getBleScaleData() {
        return bleScaleData;
    }

    /**
     * Only used on the eight-electrode path of convertData, and an origin_resistances entry in the
     * previous hmac overwrites it; an empty value makes convertData build a new string.
     */
    public void setCur_origin_resistances(String cur_origin_resistances) {
        this.origin_resistances = cur_origin_resistances;
    }

    /**
     * Replaces the item list with six fixed entries (weight, BMI, body fat, lean body weight,
     * muscle mass, water) taken straight from the argument, with no model filtering. Unlike
     * convertData it does not store the reading or touch user, weight, resistances or hmac.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData bleScaleData) {
        items.clear();
        QNScaleItemData item = new QNScaleItemData();
        item.setName("weight");
        item.setType(1);
        item.setValue(bleScaleData.getWeight());
        item.setValueType(0);
        items.add(item);
// BMI
        item = new QNScaleItemData();
        item.setName("BMI");
        item.setType(2);
        item.setValue(bleScaleData.getBmi());
        item.setValueType(0);
        items.add(item);
// 脂肪率
        item = new QNScaleItemData();
        item.setName("body fat rate");
        item.setType(3);
        item.setValue(bleScaleData.getBodyfat());
        item.setValueType(0);
        items.add(item);
        // 去脂体重
        item = new QNScaleItemData();
        item.setName("lean body weight");
        item.setType(12);
        item.setValue(bleScaleData.getLbm());
        item.setValueType(0);
        items.add(item);
        // 肌肉量
        item = new QNScaleItemData();
        item.setName("muscle mass");
        item.setType(13);
        item.setValue(bleScaleData.getMuscleMass());
        item.setValueType(0);
        items.add(item);
        // 水分
        item = new QNScaleItemData();
        item.setName("body water rate");
        item.setType(6);
        item.setValue(bleScaleData.getWater());
        item.setValueType(0);
        items.add(item);
        return this;
    }

    /**
     * Order matters: the optional recompute runs first so every later step reads the recalculated
     * reading, and hmac is packed last so it records the final values. qnUser must be non-null
     * because copy() is called on it.
     */
    public QNScaleData convertData(QNBleDevice device, BleScaleData bleScaleData, QNUser qnUser) {
        this.user = qnUser.copy();
        user.setSelfhood(bleScaleData.getMethod());
        // A positive height means the scale measured height itself; the same flag later decides
        // whether bmi is stored in the hmac.
        boolean isUserHeight = bleScaleData.getHeight() > 0;
        if (isUserHeight) {
        LogUtils.debug("身高秤数据 convertData user: "+qnUser);
        LogUtils.debug("身高秤数据 convertData heightDecision: "+qnUser.getHeightDecision());
        LogUtils.debug("身高秤数据 测量数据 height: "+bleScaleData.getHeight());
        LogUtils.debug("身高秤数据 测量数据 bodyFat: "+bleScaleData.getBodyfat());
        if (qnUser.getHeightDecision() == HeightDecision.UserInfoHeight && bleScaleData.getBodyfat() > 0) {// SDK层根据当前测量用户的身高重新计算指标，保留测得的身高和BMI
            LogUtils.debug("身高秤数据 需要重算指标");
            // Example: the scale measures 172 cm but the profile says 170 cm; the other indices
            // are recomputed with 170, then height is set back to 172 and BMI to the measured
            // value.
            double height = bleScaleData.getHeight();
            double bmi = bleScaleData.getBmi();
            //重新计算体脂
            bleScaleData.initHeightScale(bleScaleData.getMethod(), qnUser.toBleUser(qnUser,false), qnUser.getHeight());
            // Puts the saved measured height and BMI back after the recompute, so only the other
            // indices follow the profile height.
            bleScaleData.setHeight(height);
            bleScaleData.setBmi(bmi);
        } else {
            LogUtils.debug("身高秤数据 不需要重算指标");
        }
        }
        measureTime = bleScaleData.getMeasureTime();
        this.bleScaleData = bleScaleData;
        this.device = device;
        // Still the measured height, because the branch above restores it.
        height = bleScaleData.getHeight();
        heightMode = bleScaleData.getHeightMode();
        weight = bleScaleData.getWeight();
        // encryptResistance returns a comma-separated pair; only an exact two-part result replaces
        // resistance50 and resistance500, otherwise they keep earlier values (0 on a new object).
        // A non-numeric part makes Integer.valueOf throw, and nothing in this method catches that.
        String[] encryptResistanceArray = bleScaleData.encryptResistance(bleScaleData.getWeight(),bleScaleData.getResistance50(), bleScaleData.getResistance500()).split(",");
        if (encryptResistanceArray.length == 2) {
            resistance50 = Integer.valueOf(encryptResistanceArray[0]);
            resistance500 = Integer.valueOf(encryptResistanceArray[1]);
        }
        // 根据配置进行公版算法移植
        if (DeviceConfigStore.isResistanceEncryptEnabled()) {
            BleScaleData result = new BleScaleData();
            // 阻抗动态加密
            resistance50 = result.calcEncryptPublicResistance(weight, bleScaleData.getResistance50());
            resistance500 = result.calcEncryptPublicResistance(weight, bleScaleData.getResistance500());
        }

        // Weight and BMI are always listed; each later fixed index depends on the model's
        // isNeedShow flag for its type code.
        items.clear();
        // 体重
        QNScaleItemData item = new QNScaleItemData();
        item.setName("weight");
        item.setType(1);
        item.setValue(bleScaleData.getWeight());
        item.setValueType(0);
        items.add(item);
        // BMI
        item = new QNScaleItemData();
        item.setName("BMI");
        item.setType(2);
        item.setValue(bleScaleData.getBmi());
        item.setValueType(0);
        items.add(item);
        FileData.ModelsBean defaultModel;
        // The default model keeps filtering working without a device; that case is also logged as
        // an error.
        if (device == null) {
            defaultModel = DeviceConfigStore.getDefaultModel();
            LogUtils.error("QNScaleData","构建测量数据时，当前设备为null");
        } else {
            defaultModel = DeviceConfigStore.getConfig(device.getModeId());
        }
        if (defaultModel.isNeedShow(3)) {
            // 脂肪率
            item = new QNScaleItemData();
            item.setName("body fat rate");
            item.setType(3);
            item.setValue(bleScaleData.getBodyfat());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(4)) {
            // 皮下脂肪
            item = new QNScaleItemData();
            item.setName("subcutaneous fat");
            item.setType(4);
            item.setValue(bleScaleData.getSubfat());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(5)) {
            // 内脏脂肪
            item = new QNScaleItemData();
            item.setName("visceral fat");
            item.setType(5);
            item.setValue(bleScaleData.getVisfat());
            item.setValueType(1);
            items.add(item);
        }
        if (defaultModel.isNeedShow(6)) {
            // 水分
            item = new QNScaleItemData();
            item.setName("body water rate");
            item.setType(6);
            item.setValue(bleScaleData.getWater());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(7)) {
            // 肌肉率
            item = new QNScaleItemData();
            item.setName("muscle rate");
            item.setType(7);
            item.setValue(bleScaleData.getMuscle());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(8)) {
            // 骨量
            item = new QNScaleItemData();
            item.setName("bone mass");
            item.setType(8);
            item.setValue(bleScaleData.getBone());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(9)) {
            // 基础代谢
            item = new QNScaleItemData();
            item.setName("BMR");
            item.setType(9);
            item.setValue(bleScaleData.getBmr());
            item.setValueType(1);
            items.add(item);
        }
        if (defaultModel.isNeedShow(10)) {
            // 身体类型
            item = new QNScaleItemData();
            item.setName("body type");
            item.setType(10);
            item.setValue(bleScaleData.getBodyShape());
            item.setValueType(1);
            items.add(item);
        }
        if (defaultModel.isNeedShow(11)) {
            // 蛋白质
            item = new QNScaleItemData();
            item.setName("protein");
            item.setType(11);
            item.setValue(bleScaleData.getProtein());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(12)) {
            // 去脂体重
            item = new QNScaleItemData();
            item.setName("lean body weight");
            item.setType(12);
            item.setValue(bleScaleData.getLbm());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(13)) {
            // 肌肉量
            item = new QNScaleItemData();
            item.setName("muscle mass");
            item.setType(13);
            item.setValue(bleScaleData.getMuscleMass());
            item.setValueType(0);
            items.add(item);
        }
        if (defaultModel.isNeedShow(14)) {
            // 身体年龄
            item = new QNScaleItemData();
            item.setName("metabolic age");
            item.setType(14);
            item.setValue(bleScaleData.getBodyAge());
            item.setValueType(1);
            items.add(item);
        }

        if (defaultModel.isNeedShow(15)) {
            // 健康评分
            item = new QNScaleItemData();
            item.setName("health score");
            item.setType(15);
            item.setValue(bleScaleData.getScore());
            item.setValueType(0);
            items.add(item);
        }
        // Heart rate is listed whenever the scale reports one, even if the model hides type 16. If
        // the model shows it but the value is negative, 0 is stored.
        if (bleScaleData.getHeartRate() > 0 || defaultModel.isNeedShow(16)) {
            // 心率
            item = new QNScaleItemData();
            item.setName("heart rate");
            item.setType(16);
            item.setValue(bleScaleData.getHeartRate() >= 0 ? bleScaleData.getHeartRate() : 0d);
            item.setValueType(1);
            items.add(item);
        }

        if (defaultModel.isNeedShow(17)) {
            // 心脏指数
            item = new QNScaleItemData();
            item.setName("heart index");
            item.setType(17);
            item.setValue(bleScaleData.getHeartIndex());
            item.setValueType(0);
            items.add(item);
        }
        // Type 19 adds factory items 33 and 34 only when resistance encryption is off; when it is
        // on, resistance50 and resistance500 are recomputed exactly as above from the same inputs
        // and no item is added.
        if (defaultModel.isNeedShow(19)) {
            // 根据配置进行公版算法移植
            if (DeviceConfigStore.isResistanceEncryptEnabled()) {
                BleScaleData result = new BleScaleData();
                // 阻抗动态加密
                resistance50 = result.calcEncryptPublicResistance(weight, bleScaleData.getResistance50());
                resistance500 = result.calcEncryptPublicResistance(weight, bleScaleData.getResistance500());
            } else {
                items.add(ScaleItemFactory.createItem(user, bleScaleData, 33));
                items.add(ScaleItemFactory.createItem(user, bleScaleData, 34));
            }
        }
        // 8电极
        if (bleScaleData.isEightData()||defaultModel.isNeedShow(18)) {
            items.add(ScaleItemFactory.createItem(user, bleScaleData, 32));
        }
        // Segment items 101 to 110 come straight from the reading's per-limb getters; 111 to 117
        // are built by ScaleItemFactory.
        if (bleScaleData.isEightData()) {
            item = new QNScaleItemData();
            item.setName("right upper limb muscle weight");
            item.setType(101);
            item.setValue(bleScaleData.getMuscleRH());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("left upper limb muscle weight");
            item.setType(102);
            item.setValue(bleScaleData.getMuscleLH());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("trunk muscle weight");
            item.setType(103);
            item.setValue(bleScaleData.getMuscleT());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("lower right muscle weight");
            item.setType(104);
            item.setValue(bleScaleData.getMuscleRF());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("lower left muscle weight");
            item.setType(105);
            item.setValue(bleScaleData.getMuscleLF());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("right upper limb fat");
            item.setType(106);
            item.setValue(bleScaleData.getFatRH());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("left upper limb fat");
            item.setType(107);
            item.setValue(bleScaleData.getFatLH());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("trunk fat");
            item.setType(108);
            item.setValue(bleScaleData.getFatT());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("right leg fat");
            item.setType(109);
            item.setValue(bleScaleData.getFatRF());
            item.setValueType(0);
            items.add(item);
            item = new QNScaleItemData();
            item.setName("left leg fat");
            item.setType(110);
            item.setValue(bleScaleData.getFatLF());
            item.setValueType(0);
            items.add(item);

            items.add(ScaleItemFactory.createItem(user, bleScaleData, 111));
            items.add(ScaleItemFactory.createItem(user, bleScaleData, 112));
            items.add(ScaleItemFactory.createItem(user, bleScaleData, 113));
            items.add(ScaleItemFactory.createItem(user, bleScaleData, 114));
            items.add(ScaleItemFactory.createItem(user, bleScaleData, 115));
            items.add(ScaleItemFactory.createItem(user, bleScaleData, 116));
            items.add(ScaleItemFactory.createItem(user, bleScaleData, 117));
        }
        // These eleven factory items (types 21 to 31) appear for eight-electrode readings or when
        // the model enables added items; types 22, 27, 28, 29 and 30 also receive the
        // eight-electrode flag.
        if (bleScaleData.isEightData() || defaultModel.isAddedShow()) {
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    22, bleScaleData.isEightData()));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    26));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    27, bleScaleData.isEightData()));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    31));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    21));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    25));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    24));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    23));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    28, bleScaleData.isEightData()));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    29, bleScaleData.isEightData()));
            items.add(ScaleItemFactory.createItem(user, bleScaleData,
                    30, bleScaleData.isEightData()));
        }
        // The payload holds both adjusted and true resistances, the adjust values from the last
        // setFatThreshold, and device flags. setFatThreshold later reads resistance_*_adjust,
        // eight_flag, weight, measure_time, the res20 and res100 keys and category from it.
        JSONObject jsonObj = new JSONObject();
        // Uses the default locale and time zone; setFatThreshold parses measure_time with the same
        // pattern, so the two patterns must stay identical.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean isEightData = bleScaleData.isEightData();
        try {
            jsonObj.put("resistance_50_adjust", bleScaleData.getResistance50());
            jsonObj.put("resistance_500_adjust", bleScaleData.getResistance500());
            jsonObj.put("resistance_50", bleScaleData.getTrueResistance50());
            jsonObj.put("resistance_500", bleScaleData.getTrueResistance500());
            jsonObj.put("last_resistance_50_adjust", lastResistance50Adjust);
            jsonObj.put("last_resistance_500_adjust", lastResistance500Adjust);
            jsonObj.put("weight",weight);
            if (measureTime != null) {
                jsonObj.put("measure_time", sdf.format(measureTime));
            }
            jsonObj.put("mac", bleScaleData.getMac());
            jsonObj.put("heart_rate",bleScaleData.getHeartRate());
            if (device!=null) {
                jsonObj.put("model_id", device.getModeId());
            }
            // Always written as 1 or 0; setFatThreshold treats only 1 as an eight-electrode hmac.
            jsonObj.put("eight_flag", isEightData ? 1 : 0);
            jsonObj.put("platform", 2);
            jsonObj.put("sdk_version", "2.20.0");
            if (device!=null) {
                // 0 for a device that supports Wi-Fi and 1 otherwise; setFatThreshold passes
                // category == 1 as the flag to the eight-electrode adjustment.
                jsonObj.put("category", device.isSupportWifi() ? 0 : 1);
                jsonObj.put("user_scale_flag", device.isUserScale() ? 1 : 0);
            }
            jsonObj.put("method",bleScaleData.getMethod());
            jsonObj.put("stature",height);
            // BMI is stored only when the scale measured height.
            if (isUserHeight) {
                jsonObj.put("bmi",bleScaleData.getBmi());
            }
            if (isEightData) {
                jsonObj.put("res20_left_arm",bleScaleData.getResistanceLH20());
                jsonObj.put("res20_left_leg",bleScaleData.getResistanceLF20());
                jsonObj.put("res20_right_arm",bleScaleData.getResistanceRH20());
                jsonObj.put("res20_right_leg",bleScaleData.getResistanceRF20());
                jsonObj.put("res20_trunk",bleScaleData.getResistanceT20());
                jsonObj.put("res100_left_arm",bleScaleData.getResistanceLH100());
                jsonObj.put("res100_left_leg",bleScaleData.getResistanceLF100());
                jsonObj.put("res100_right_arm",bleScaleData.getResistanceRH100());
                jsonObj.put("res100_right_leg",bleScaleData.getResistanceRF100());
                jsonObj.put("res100_trunk",bleScaleData.getResistanceT100());
                JSONObject hmacJson;
                // 尝试从旧的hmac中读取原始阻抗数据
                if (!TextUtils.isEmpty(YLPacker.unpack(hmac))) {
                    hmacJson = new JSONObject(YLPacker.unpack(hmac));
                    if (hmacJson.has("origin_resistances")) {
                        origin_resistances = hmacJson.getString("origin_resistances");
                    }
                }
                if (TextUtils.isEmpty(origin_resistances)) {// 如果为空则是全新的origin_resistances
                    // The string has eleven comma-separated fields: the ten 20 and 100
                    // resistances, each in the order left arm, right arm, left leg, right leg,
                    // trunk, then weight, e.g. ending in ",70.5" for 70.5. This differs from the
                    // key order above. When the reading has its own origin string, only the weight
                    // is appended.
                    StringBuilder adString = new StringBuilder();
                    if (!TextUtils.isEmpty(bleScaleData.getOriginResistances())) {
                        adString.append(bleScaleData.getOriginResistances()+","+ bleScaleData.getWeight());
                    } else {
                        adString.append(bleScaleData.getResistanceLH20()+",");
                        adString.append(bleScaleData.getResistanceRH20()+",");
                        adString.append(bleScaleData.getResistanceLF20()+",");
                        adString.append(bleScaleData.getResistanceRF20()+",");
                        adString.append(bleScaleData.getResistanceT20()+",");
                        adString.append(bleScaleData.getResistanceLH100()+",");
                        adString.append(bleScaleData.getResistanceRH100()+",");
                        adString.append(bleScaleData.getResistanceLF100()+",");
                        adString.append(bleScaleData.getResistanceRF100()+",");
                        adString.append(bleScaleData.getResistanceT100()+",");
                        adString.append(bleScaleData.getWeight());
                    }
                    jsonObj.put("origin_resistances",adString);
                    LogUtils.info("Eight", "生成全新的origin_resistances");
                } else {
                    jsonObj.put("origin_resistances", origin_resistances);
                    LogUtils.info("Eight", "延用旧有的origin_resistances");
                }
            }
            // Packed only after every put succeeds, so the hmac never holds a partial payload.
            hmac = YLPacker.pack(jsonObj.toString());
        } catch (JSONException e) {
            // On a JSONException the method returns with the previous hmac, although items,
            // weight, height and resistances were already updated above.
            e.printStackTrace();
            return this;
        }
        LogUtils.debug(tag,"resistance50=" + resistance50 + ",resistance500=" + resistance500);
        return this;
    }

    /**
     * Reprocesses the current measurement against an earlier one. The earlier hmac supplies the
     * last adjusted resistances and, for eight-electrode hmacs, segment resistances, weight and
     * time; together with heavy they build a ResistanceAdjustImpl that is registered in
     * ResistanceAdjustManager. The reading is regenerated under that adapter and converted again.
     * Results arrive through callback as CheckStatus codes: ERROR_ILLEGAL_ARGUMENT for an empty or
     * unreadable hmac or a failed recompute, and OK otherwise.
     */
    public void setFatThreshold(@NonNull String lastNewHmac,@NonNull Double heavy,QNResultCallback callback) {
        if (TextUtils.isEmpty(lastNewHmac)) {
            LogUtils.error(tag,"setFatThreshold,hmac 传入为空");
            CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        JSONObject jsonObject;
        ResistanceAdjustImpl resistanceAdjust;
        try {
            // Any parse failure or missing key in this block goes to the catch below and reports
            // ERROR_ILLEGAL_ARGUMENT.
            jsonObject = new JSONObject(YLPacker.unpack(lastNewHmac));
            boolean isEightHmac = false;
            // An hmac without eight_flag counts as a non-eight-electrode one.
            if (jsonObject.has("eight_flag")) {
                isEightHmac = jsonObject.getInt("eight_flag") == 1;
            }
            LogUtils.error(tag,"setFatThreshold isEightHmac " + isEightHmac);
            // These fields are set before the zero check, so even a rejected hmac changes what the
            // next convertData writes as last_resistance_*_adjust.
            lastResistance50Adjust = jsonObject.getInt("resistance_50_adjust");
            lastResistance500Adjust = jsonObject.getInt("resistance_500_adjust");
            // A zero resistance_50_adjust is rejected only for non-eight hmacs; eight-electrode
            // hmacs go on to use their segment values.
            if (lastResistance50Adjust == 0 && !isEightHmac) {
                LogUtils.error(tag,"hmac 上一次传入值为0");
                CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                return;
            }
            resistanceAdjust = new ResistanceAdjustImpl(lastResistance50Adjust, lastResistance500Adjust, heavy);
            if (jsonObject.has("eight_flag")) {
                // Read whenever eight_flag exists, even when it is 0, so such an hmac must also
                // carry weight or it is rejected.
                double lastWeight = jsonObject.getDouble("weight");
                if(isEightHmac) {
                    resistanceAdjust.setResistanceRH20(jsonObject.getDouble("res20_right_arm"));
                    resistanceAdjust.setResistanceLH20(jsonObject.getDouble("res20_left_arm"));
                    resistanceAdjust.setResistanceT20(jsonObject.getDouble("res20_trunk"));
                    resistanceAdjust.setResistanceRF20(jsonObject.getDouble("res20_right_leg"));
                    resistanceAdjust.setResistanceLF20(jsonObject.getDouble("res20_left_leg"));
                    resistanceAdjust.setResistanceRH100(jsonObject.getDouble("res100_right_arm"));
                    resistanceAdjust.setResistanceLH100(jsonObject.getDouble("res100_left_arm"));
                    resistanceAdjust.setResistanceT100(jsonObject.getDouble("res100_trunk"));
                    resistanceAdjust.setResistanceRF100(jsonObject.getDouble("res100_right_leg"));
                    resistanceAdjust.setResistanceLF100(jsonObject.getDouble("res100_left_leg"));
                    resistanceAdjust.setWeight(lastWeight);
                    // The timestamp is passed in seconds, e.g. 12,345,678 ms becomes 12,345; a
                    // missing or unparsable time is ignored and setTimestamp is then not called.
                    try {
                        String timeStr = jsonObject.getString("measure_time");
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = simpleDateFormat.parse(timeStr);
                        long subTimestamp = date.getTime();
                        resistanceAdjust.setTimestamp(subTimestamp / 1000);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(tag,"hmac 传入的加密字符串有错误");
            CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }


        try {
            // Registers the adapter on the shared manager, which is read back below and set to
            // null again after the re-conversion.
            ResistanceAdjustManager.getInstance().setResistanceAdapter(resistanceAdjust);
            ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
            // Uses the deprecated protocol type field, which stays 0 unless setScaleProtocolType
            // was called.
            scaleMeasuredBean.setScaleProtocolType(getScaleProtocolType());
            scaleMeasuredBean.setData(bleScaleData);
            // Needs user and device from an earlier convertData; if either is null the exception
            // is caught below and ERROR_ILLEGAL_ARGUMENT is reported.
            BleUser bleUser = user.toBleUser(user,device.isUserScale());
            // The first generate already took the clothes off bleScaleData's weight.
            bleUser.setClothesWeight(0);
            scaleMeasuredBean.setUser(bleUser);
            ResistanceAdjust adapter = ResistanceAdjustManager.getInstance().getAdjustAdapter();
            if (adapter != null) {
                // Recomputation only happens when the registered adapter is a
                // ResistanceAdjustImpl; otherwise nothing is regenerated and the callback still
                // reports OK.
                if (adapter instanceof ResistanceAdjustImpl) {


            int category = 0;
            try {
                // Taken from this object's current hmac; it stays 0 when the hmac is unreadable or
                // has no category, as when no device was known at conversion.
                JSONObject hmacObject = new JSONObject(YLPacker.unpack(getHmac()));
                category = hmacObject.getInt("category");
            } catch (Exception e) {

            }
            // Eight-electrode readings are adjusted through the adapter directly; other readings
            // are regenerated through ScaleMeasuredBean.generate.
            if (bleScaleData.isEightData()) {
                if(category == 1) {
                    adapter.eightElectrodesAdjustResistance(scaleMeasuredBean,true,bleUser);
                } else {
                    adapter.eightElectrodesAdjustResistance(scaleMeasuredBean,false,bleUser);
                }
            } else {
                scaleMeasuredBean.generate();
            }

            // 刷新数据指标
            convertData(device, bleScaleData, user);
            ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
                }
            }
        } catch (Exception e) {
            LogUtils.error(tag,"hmac 传入的加密字符串有错误");
            CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        try {
            // If the callback throws while handling OK, it is called a second time with
            // ERROR_ILLEGAL_ARGUMENT.
            CheckStatus checkStatus = CheckStatus.OK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        } catch (Exception e) {
            LogUtils.error(tag,"hmac 传入的加密字符串有错误");
            CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor; a null measureTime is written as -1.
        dest.writeParcelable(user, flags);
        dest.writeLong(measureTime != null ? measureTime.getTime() : -1);
        dest.writeString(hmac);
        dest.writeDouble(height);
        dest.writeInt(heightMode);
        dest.writeDouble(weight);
        dest.writeInt(resistance50);
        dest.writeInt(resistance500);
        dest.writeInt(scaleProtocolType);
    }
}
