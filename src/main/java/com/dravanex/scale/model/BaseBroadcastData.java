/*
 * Turns a BLE manufacturer-data byte array into a flat measurement record, and lets that record
 * move between Android components as a Parcelable. The static buildData chooses a byte layout from
 * the manufacturer type value and checks the array length. It then pulls out weight, unit, status
 * bits, versions, a timestamp and an app MAC using bit shifts and the ConvertUtils and
 * DecoderUtils helpers, and fills a fresh instance through its setters. Fields a layout does not
 * carry keep their Java defaults (0, 0.0, false, null). writeToParcel and the Parcel constructor
 * must handle the same fields in the same order.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.utils.DecoderUtils;

import java.util.Date;
import java.util.Random;

public class BaseBroadcastData implements Parcelable {
    private static String TAG = BaseBroadcastData.class.getSimpleName();

    public static final String NO_CONNECT = "FFFFFF";
    private double weight;                      //体重
    /**
     * buildData sets this to 1.0 only for types 123 and 125; records from the other layouts keep
     * 0.0.
     */
    private double weightRadio;                 //体重单位比
    private int measureCode;                    //测量码
    private int resistanceValue;                //阻抗值
    private boolean isSteady;                   //稳定状态 true:测量完成 false:测量中
    private int unitType;                       //计量单位
    private int bleVersion;                     //ble版本
    private int scaleVersion;                   //秤版本
    private int scaleType;                      //秤类型
    private boolean isHasResistance;            //是否存在阻抗
    private boolean isPeel;                     //去皮状态
    private boolean isNegative;                 //负数状态
    private boolean isOverload;                 //超重状态
    private boolean isStoreData;                //有存储数据
    /**
     * For type 124 this comes from the high nibble of byte 23 and currentSendStoreDataCount from
     * the low nibble, so each lies in 0..15.
     */
    private int totalStoreDataCount;            //总共存储的数据
    private int currentSendStoreDataCount;      //当前发送存储数据的条数
    /**
     * Set only by type 124 or a caller; it is parcelled as -1 when null.
     */
    private Date measureDate;                   //测量时间
    private String appMac;                      //测量绑定的小程序中的MAC
    private boolean isSupportStUnit;            //是否支持ST单位




    public BaseBroadcastData() {

    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; moving or adding a field on one
     * side only shifts every later read and corrupts the rest of the record.
     */
    protected BaseBroadcastData(Parcel in) {
        weight = in.readDouble();
        weightRadio = in.readDouble();
        measureCode = in.readInt();
        resistanceValue = in.readInt();
        isSteady = in.readByte() != 0;
        unitType = in.readInt();
        bleVersion = in.readInt();
        scaleVersion = in.readInt();
        scaleType = in.readInt();
        isHasResistance = in.readByte() != 0;
        isPeel = in.readByte() != 0;
        isNegative = in.readByte() != 0;
        isOverload = in.readByte() != 0;
        isStoreData = in.readByte() != 0;
        totalStoreDataCount = in.readInt();
        currentSendStoreDataCount = in.readInt();
        appMac = in.readString();
        long tmpMeasureDate = in.readLong();
        // -1 is the marker writeToParcel writes for a null date, so it maps back to null here.
        measureDate = tmpMeasureDate == -1 ? null : new Date(tmpMeasureDate);
        isSupportStUnit = in.readByte() != 0;
    }

    public static final Creator<BaseBroadcastData> CREATOR = new Creator<BaseBroadcastData>() {
        @Override
        public BaseBroadcastData createFromParcel(Parcel in) {
            return new BaseBroadcastData(in);
        }

        @Override
        public BaseBroadcastData[] newArray(int size) {
            return new BaseBroadcastData[size];
        }
    };

    public String getAppMac() {
        return appMac;
    }

    public void setAppMac(String appMac) {
        this.appMac = appMac;
    }

    public int getTotalStoreDataCount() {
        return totalStoreDataCount;
    }

    public void setTotalStoreDataCount(int totalStoreDataCount) {
        this.totalStoreDataCount = totalStoreDataCount;
    }

    public int getCurrentSendStoreDataCount() {
        return currentSendStoreDataCount;
    }

    public void setCurrentSendStoreDataCount(int currentSendStoreDataCount) {
        this.currentSendStoreDataCount = currentSendStoreDataCount;
    }

    public boolean isStoreData() {
        return isStoreData;
    }

    public void setStoreData(boolean storeData) {
        isStoreData = storeData;
    }

    public boolean isHasResistance() {
        return isHasResistance;
    }

    public void setHasResistance(boolean hasResistance) {
        isHasResistance = hasResistance;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }


    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeightRadio() {
        return weightRadio;
    }

    public void setWeightRadio(double weightRadio) {
        this.weightRadio = weightRadio;
    }

    public int getMeasureCode() {
        return measureCode;
    }

    public void setMeasureCode(int measureCode) {
        this.measureCode = measureCode;
    }

    public int getResistanceValue() {
        return resistanceValue;
    }

    public void setResistanceValue(int resistanceValue) {
        this.resistanceValue = resistanceValue;
    }

    public boolean isSteady() {
        return isSteady;
    }

    public void setSteady(boolean steady) {
        isSteady = steady;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public int getBleVersion() {
        return bleVersion;
    }

    public void setBleVersion(int bleVersion) {
        this.bleVersion = bleVersion;
    }

    public int getScaleVersion() {
        return scaleVersion;
    }

    public void setScaleVersion(int scaleVersion) {
        this.scaleVersion = scaleVersion;
    }


    public boolean isPeel() {
        return isPeel;
    }

    public void setPeel(boolean peel) {
        isPeel = peel;
    }

    public boolean isNegative() {
        return isNegative;
    }

    public void setNegative(boolean negative) {
        isNegative = negative;
    }

    public boolean isOverload() {
        return isOverload;
    }

    public void setOverload(boolean overload) {
        isOverload = overload;
    }

    public Date getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(Date measureDate) {
        this.measureDate = measureDate;
    }

    public boolean isSupportStUnit() {
        return isSupportStUnit;
    }

    public void setSupportStUnit(boolean supportStUnit) {
        isSupportStUnit = supportStUnit;
    }

    /**
     * 构建数据
     */
    public static BaseBroadcastData buildData(byte[] manufacturerData, int manufacturerType) {
        // Returns null for a null array, for an array shorter than the chosen layout needs, and
        // for any type value without a case, so callers must check the result.
        if (manufacturerData == null) {
            return null;
        }
        BaseBroadcastData baseBroadcastData = new BaseBroadcastData();
        switch (manufacturerType) {
            case 123:
                // This layout reads indices up to 10, so any array of 17 or more bytes passes this
                // check.
                if (manufacturerData.length < 17) {
                    return null;
                }
                byte tmpByteA6 = manufacturerData[10];
                int scaleVersionA6 = manufacturerData[7] & 0xff;
                // Shift binds tighter than &, so this takes bits 1..3 of byte 10, and a zero field
                // is treated as unit 1. Example: byte 0x86 gives (0x86 >> 1) & 7 = 3, and its bit
                // 7 makes isSteady true.
                int unitTypeA6 = tmpByteA6 >> 1 & 0x07;
                if (unitTypeA6 == 0) {
                    unitTypeA6 = 1;
                }
                // The raw two-byte value becomes the weight directly, with no
                // DecoderUtils.decodeWeight step as in the 120/121/124 layouts.
                double weightA6 = ConvertUtils.bytes2Int(manufacturerData[5], manufacturerData[6]);//5 6
                boolean isPeel = (tmpByteA6 >> 4 & 0x01) == 1;//是否去皮状态
                boolean isNegative = (tmpByteA6 >> 5 & 0x01) == 1;//是否负数状态
                boolean isOverload = (tmpByteA6 >> 6 & 0x01) == 1;//是否超重状态
                // The arithmetic shift copies the sign bit, but & 0x01 keeps only bit 7, so a
                // negative byte still gives the right flag.
                boolean isSteady = (tmpByteA6 >> 7 & 0x01) == 1;
                //设置数据
                baseBroadcastData.setWeight(weightA6);
                baseBroadcastData.setWeightRadio(1.0);
                baseBroadcastData.setUnitType(unitTypeA6);
                baseBroadcastData.setScaleVersion(scaleVersionA6);
                baseBroadcastData.setPeel(isPeel);
                baseBroadcastData.setNegative(isNegative);
                baseBroadcastData.setOverload(isOverload);
                baseBroadcastData.setSteady(isSteady);
                break;
            case 125:
                // The highest index read in this layout is 26.
                if (manufacturerData.length < 27) {
                    return null;
                }
                byte tmpByte78 = manufacturerData[24];
                // Same bit layout as type 123, but taken from byte 24.
                int unitType78 = tmpByte78 >> 1 & 0x07;
                if (unitType78 == 0) {
                    unitType78 = 1;
                }
                double weight78 = ConvertUtils.bytes2Int(manufacturerData[19], manufacturerData[20]);//19 20
                boolean isPeel2 = (tmpByte78 >> 4 & 0x01) == 1;//是否去皮状态
                boolean isNegative2 = (tmpByte78 >> 5 & 0x01) == 1;//是否负数状态
                boolean isOverload2 = (tmpByte78 >> 6 & 0x01) == 1;//是否超重状态
                boolean isSteady2 = (tmpByte78 >> 7 & 0x01) == 1;
                int scaleVersion78 = manufacturerData[21] & 0xff;
                //设置数据
                baseBroadcastData.setWeight(weight78);
                baseBroadcastData.setWeightRadio(1.0);
                baseBroadcastData.setUnitType(unitType78);
                baseBroadcastData.setScaleVersion(scaleVersion78);
                baseBroadcastData.setPeel(isPeel2);
                baseBroadcastData.setNegative(isNegative2);
                baseBroadcastData.setOverload(isOverload2);
                baseBroadcastData.setSteady(isSteady2);
                // %02X prints each byte as two unsigned hex digits, in reverse byte order.
                // Example: bytes 16, 17, 18 = 0x01, 0x02, 0x03 give "030201".
                baseBroadcastData.setAppMac(String.format("%02X%02X%02X", manufacturerData[18], manufacturerData[17], manufacturerData[16]));//绑定的小程序中的MAC
                // The measure code is read only for a stable reading; otherwise it stays 0.
                if (isSteady2) {
                    baseBroadcastData.setMeasureCode(ConvertUtils.bytes2Int(manufacturerData[25], manufacturerData[26]));//测量码
                }
                break;

            case 124:
                // The highest index read in this layout is 30.
                if (manufacturerData.length < 31) {
                    return null;
                }
                byte tmpRulerByte12 = manufacturerData[22];
                boolean isSteady12R = (tmpRulerByte12 & 0x01) == 1;

                // Here the unit is the two-bit field in bits 1..2. A zero stays 0 only when byte 8
                // equals 0xCC and becomes 1 otherwise; the same byte test sets isSupportStUnit
                // below.
                int unitType12R = tmpRulerByte12 >> 1 & 0x03;
                if (unitType12R == 0) {
                    if (manufacturerData[8] == (byte) 0xCC) {
                        unitType12R = 0;
                    } else {
                        unitType12R = 1;
                    }
                }

                // Bit 4 gives a scale type of 0 or 1, and bits 5 and 6 flag resistance and stored
                // data.
                int scaleType12 = tmpRulerByte12 >> 4 & 0x01;
                boolean isHasResistance12 = (tmpRulerByte12 >> 5 & 0x01) == 1;
                boolean isStoreData12 = (tmpRulerByte12 >> 6 & 0x01) == 1;
                baseBroadcastData.setSteady(isSteady12R);
                baseBroadcastData.setSupportStUnit(manufacturerData[8] == (byte) 0xCC);
                baseBroadcastData.setUnitType(unitType12R);
                baseBroadcastData.setScaleType(scaleType12);
                baseBroadcastData.setHasResistance(isHasResistance12);
                baseBroadcastData.setStoreData(isStoreData12);

                //获取测量时间
                long mDate = (manufacturerData[18] << 24 & 0xFF000000) + (manufacturerData[17] << 16 & 0xFF0000)
                        + (manufacturerData[16] << 8 & 0xFF00) + (manufacturerData[15] & 0xFF);
                // Bytes 15..18 form a little-endian count of seconds, with byte 15 lowest.
                // Example: 0x10, 0x00, 0x00, 0x00 is 16 s, which becomes 16000 ms here.
                mDate = mDate * 1000;//秒转为毫秒
                Date date = new Date(mDate);
                baseBroadcastData.setMeasureDate(date);

                //存储数据条数
                byte tempStoreByte = manufacturerData[23];
                // The mask after the shift drops the sign-extended bits. Example: byte 0x35 gives
                // total 3 and current 5.
                int totalStoreDataCount = (tempStoreByte >> 4) & 0x0F;
                int currentSendStoreDataCount = tempStoreByte & 0x0F;

                baseBroadcastData.setTotalStoreDataCount(totalStoreDataCount);
                baseBroadcastData.setCurrentSendStoreDataCount(currentSendStoreDataCount);

                //获取秤的协议版本
                baseBroadcastData.setScaleVersion(manufacturerData[26]);

                //获取绑定的小程序中的MAC
                baseBroadcastData.setAppMac(String.format("%02X%02X%02X", manufacturerData[21], manufacturerData[20], manufacturerData[19]));



                //获取体重
                double weightS4A3 = DecoderUtils.decodeWeight(ConvertUtils.bytes2Int(manufacturerData[25], manufacturerData[24]), 100);

                // The weight comes from bytes 25 and 24 passed to bytes2Int in that order, the
                // reverse of the 123/125 layouts, and then goes through decodeWeight with 100.
                baseBroadcastData.setWeight(weightS4A3);
                if(isHasResistance12){
                    //生产随机值480-520
                    Integer resistance = new Random().nextInt(41) + 480;
                    // nextInt(41) returns 0..40, so the value spans 480 to 520 inclusive, and a
                    // new one is drawn on every call.
                    baseBroadcastData.setResistanceValue(resistance);
                }

                // Bytes 29 and 30 hold the measure code, read only when the reading is stable.
                if (isSteady12R) {
                    baseBroadcastData.setMeasureCode(ConvertUtils.bytes2Int(manufacturerData[29], manufacturerData[30]));//测量码
                }
                break;
            case 120:
            case 121:
                // Types 120 and 121 share one layout, and its highest index read is 30.
                if (manufacturerData.length < 31) {
                    return null;
                }
                byte tmpByte = manufacturerData[20];
                boolean isSteadyHr = (tmpByte & 0x01) == 1;
                // The unit is bits 1..2 of byte 20, and zero becomes 1; there is no byte-8 test
                // here, unlike type 124.
                int unitType = tmpByte >> 1 & 0x03;
                if (unitType == 0) {
                    unitType = 1;
                }
                baseBroadcastData.setSteady(isSteadyHr);
                baseBroadcastData.setUnitType(unitType);
                // These bytes are widened with their sign and no & 0xff, so 0x80 and above become
                // negative ints; byte 26 in type 124 is handled the same way.
                baseBroadcastData.setBleVersion(manufacturerData[25]);
                baseBroadcastData.setScaleVersion(manufacturerData[26]);
                // Bytes 22 then 21 feed bytes2Int, and the result goes through decodeWeight with
                // 100.
                baseBroadcastData.setWeight(DecoderUtils.decodeWeight(ConvertUtils.bytes2Int(manufacturerData[22], manufacturerData[21]), 100));
                // Measure code and resistance are set only for a stable reading; otherwise both
                // stay 0.
                if (isSteadyHr) {
                    baseBroadcastData.setMeasureCode(ConvertUtils.bytes2Int(manufacturerData[29], manufacturerData[30]));//测量码
                    baseBroadcastData.setResistanceValue(ConvertUtils.bytes2Int(manufacturerData[24], manufacturerData[23]));//阻抗值
                }
                break;
            default:
                // Any other type value gives null, however well-formed the bytes are.
                return null;
        }
        return baseBroadcastData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as single bytes 1 or 0 and are read back as != 0; the date goes out as
        // epoch milliseconds.
        dest.writeDouble(weight);
        dest.writeDouble(weightRadio);
        dest.writeInt(measureCode);
        dest.writeInt(resistanceValue);
        dest.writeByte((byte) (isSteady ? 1 : 0));
        dest.writeInt(unitType);
        dest.writeInt(bleVersion);
        dest.writeInt(scaleVersion);
        dest.writeInt(scaleType);
        dest.writeByte((byte) (isHasResistance ? 1 : 0));
        dest.writeByte((byte) (isPeel ? 1 : 0));
        dest.writeByte((byte) (isNegative ? 1 : 0));
        dest.writeByte((byte) (isOverload ? 1 : 0));
        dest.writeByte((byte) (isStoreData ? 1 : 0));
        dest.writeInt(totalStoreDataCount);
        dest.writeInt(currentSendStoreDataCount);
        dest.writeString(appMac);
        dest.writeLong(measureDate != null ? measureDate.getTime() : -1L);
        dest.writeByte((byte) (isSupportStUnit ? 1 : 0));
    }
}
