/*
 * Builds SDK model objects from user, device and packed measurement data. Device records and
 * resistance records both start as strings that YLPacker.unpack turns into JSON, which is then
 * read field by field. getRealMethod combines the user's shape and goal match, the device's
 * protocol method and any valid user selfhood into one algorithm number. The helpers keep no
 * state, and most failures are caught and logged, returning null instead of throwing.
 */
package com.qn.device.out;

import android.text.TextUtils;
import android.util.Pair;

import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.yl.pack.YLPacker;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.SneakyThrows;

import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.LogUtils;

import org.json.JSONObject;

public class CalcHelper {

    /**
     * Delegates to the user's own toBleUser, passing the user back in along with the flag, and
     * logs the input and the result.
     */
    protected static BleUser convertToBleUser(QNUser user, Boolean isForResistance) {
        LogUtils.log("CalcHelper1", "convertQNUserToBleUser", "user 为" + user);
        BleUser bleUser = user.toBleUser(user, isForResistance);
        LogUtils.log("CalcHelper1", "convertQNUserToBleUser bleUser 为" + bleUser);
        return bleUser;
    }

    /**
     * Precedence, lowest to highest: the shape/goal match, then the device method when the match
     * is 0 or 10, then device methods 8 and 12, then a valid selfhood. A match of -1 returns null
     * before any of these apply, even when a selfhood is valid. Example: match 0 with device
     * method 12 becomes 12, then 1; with a valid selfhood 3 the result is 3.
     */
    protected static Integer getRealMethod(QNUser user, QNBleDevice device) {
        // 体型目标计算得到的match
        int algorithm = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        LogUtils.log("CalcHelper1", "getRealMethod", "体型目标匹配算法 " + algorithm);

        // 设备支持的match
        int method = device.getProtocolMethod();
        LogUtils.log("CalcHelper1", "getRealMethod", "设备算法 " + method);

        // 用户设置的match
        LogUtils.log("CalcHelper1", "getRealMethod", "isSelfhoodValid " + user.isSelfhoodValid());
        LogUtils.log("CalcHelper1", "getRealMethod", "Selfhood " + user.getSelfhood());


        if (algorithm == -1) {
            return null;
        } else if (algorithm == 0 || algorithm == 10) {
            algorithm = method;
        }

        // 特殊算法
        if (method == 8) {
            algorithm = 8;
        } else if (method == 12) {
            algorithm = 1;
        }

        // Checked last so a valid selfhood replaces every earlier choice.
        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        LogUtils.log("CalcHelper1", "getRealMethod", "最终得到算法 " + algorithm);
        return algorithm;
    }

    /**
     * Returns null if unpacking fails, the JSON is invalid, or model_id or mac is missing, because
     * getString throws and the catch swallows it.
     */
    protected static QNBleDevice parseBleDeviceFromHmac(String hmac) {
        QNBleDevice device = null;
        try {
            String json = YLPacker.unpack(hmac);
            JSONObject object = new JSONObject(json);
            int userScaleFlag = QNUtils.getIntMaybeBoolean(object, "user_scale_flag");
            // optInt yields 0 when category is absent, so a missing category marks the device as
            // supporting Wi-Fi.
            int category = object.optInt("category");
            String modelId = object.getString("model_id");
            String macAddress = object.getString("mac");
            device = new QNBleDevice().initFromModel(modelId, macAddress);
            device.setSupportWifi(category == 0);
            // Set after initFromModel, so a flag of 1 gets the last word on the device type.
            if (userScaleFlag == 1) {
                device.setDeviceType(140);
            }
        } catch (Exception e) {
            LogUtils.log("CalcHelper1", "qnBleDeviceByHmac出错  " + e);
            return null;
        }
        return device;
    }

    /**
     * hmac is required. An empty lastHmac yields an empty second record, not null. Any failure makes
     * the whole result null.
     */
    protected static Pair<EightResistanceData, EightResistanceData> getEightResistanceDataFromHmac(String hmac, String lastHmac) {
        EightResistanceData newerData = null;
        EightResistanceData lastData = null;
        try {
            JSONObject newerObject = new JSONObject(YLPacker.unpack(hmac));
            newerData = parseEightResistanceData(newerObject, false);
            // Starts as an empty record so that an empty or null lastHmac still gives a non-null
            // second element.
            lastData = new EightResistanceData();
            if (!TextUtils.isEmpty(lastHmac)) {
                JSONObject lastObject = new JSONObject(YLPacker.unpack(lastHmac));
                // Passes true so the earlier record is always read from the named res fields and
                // never from origin_resistances.
                lastData = parseEightResistanceData(lastObject, true);
            }
            return new Pair<>(newerData, lastData);
        } catch (Exception e) {
            LogUtils.log("CalcHelper1", "getEightResistanceDataFromHmac出错  " + e);
        }
        return null;
    }

    /**
     * Lets the checked JSON and date-parse exceptions escape undeclared;
     * getEightResistanceDataFromHmac catches them and returns null.
     */
    @SneakyThrows
    private static EightResistanceData parseEightResistanceData(JSONObject object, boolean isSecond) {
        Double weight = object.getDouble("weight");
        // measure_time is either a "yyyy-MM-dd HH:mm:ss" string, parsed in the default time zone,
        // or a count of seconds. Example: 1000 becomes new Date(1000000) ms, and the timestamp is
        // stored back as 1000 s, with any milliseconds truncated.
        Object date = object.get("measure_time");
        Date measureTime = null;
        if (date instanceof String) {
            measureTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String)date);
        } else {
            measureTime = new Date(Long.valueOf(date.toString()) * 1000);
        }
        EightResistanceData data = new EightResistanceData();
        data.setWeight(weight);
        data.setTimestamp(measureTime.getTime() / 1000L);
        Double RH20;
        Double LH20;
        Double T20;
        Double RF20;
        Double LF20;
        Double RH100;
        Double LH100;
        Double T100;
        Double RF100;
        Double LF100;
        // The comma list needs at least ten values: indexes 0–4 fill LH20, RH20, LF20, RF20, T20
        // and indexes 5–9 fill LH100, RH100, LF100, RF100, T100. A shorter list or a non-numeric
        // entry throws, which makes the whole pair null.
        if (object.has("origin_resistances") && !isSecond) {
            String[] split = object.getString("origin_resistances").split(",");
            RH20 = Double.parseDouble(split[0x1]);
            LH20 = Double.parseDouble(split[0x0]);
            T20 = Double.parseDouble(split[0x4]);
            RF20 = Double.parseDouble(split[0x3]);
            LF20 = Double.parseDouble(split[0x2]);
            RH100 = Double.parseDouble(split[0x6]);
            LH100 = Double.parseDouble(split[0x5]);
            T100 = Double.parseDouble(split[0x9]);
            RF100 = Double.parseDouble(split[0x8]);
            LF100 = Double.parseDouble(split[0x7]);
        } else {
            // Every one of the ten named keys must be present, because getDouble throws on a
            // missing or non-numeric value.
            RH20 = object.getDouble("res20_right_arm");
            LH20 = object.getDouble("res20_left_arm");
            T20 = object.getDouble("res20_trunk");
            RF20 = object.getDouble("res20_right_leg");
            LF20 = object.getDouble("res20_left_leg");
            RH100 = object.getDouble("res100_right_arm");
            LH100 = object.getDouble("res100_left_arm");
            T100 = object.getDouble("res100_trunk");
            RF100 = object.getDouble("res100_right_leg");
            LF100 = object.getDouble("res100_left_leg");
        }
        data.setResistanceRH20(RH20);
        data.setResistanceLH20(LH20);
        data.setResistanceT20(T20);
        data.setResistanceRF20(RF20);
        data.setResistanceLF20(LF20);
        data.setResistanceRH100(RH100);
        data.setResistanceLH100(LH100);
        data.setResistanceT100(T100);
        data.setResistanceRF100(RF100);
        data.setResistanceLF100(LF100);
        return data;
    }
}
