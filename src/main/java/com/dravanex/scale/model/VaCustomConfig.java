/*
 * Holds the switches sent on to the scale (fat measurement off, durable/standby display, baby
 * mode) and a list of user IDs whose stored data should be requested. getValue3HexIntByBit and
 * getValue4HexIntByBit pack the boolean switches into bit masks for two fields. The whole object
 * moves between Android components as a Parcelable.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置透传的内容以及数值
 */
public class VaCustomConfig implements Parcelable {
    private boolean closeMeasureFat = false;

    private boolean effectDurable = false;

    private boolean babyMeasure = false;

    /**
     * Null until it is set. After unparcelling it is always a list, because both readers create a
     * new ArrayList before filling it.
     */
    private List<Integer> needReadStorageUserList = null;

    /**
     * 关闭测脂模式
     */
    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }


    /**
     * 耐用和待机显示
     */
    public boolean isEffectDurable() {
        return effectDurable;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }

    /**
     * 测宝宝模式
     */
    public boolean isBabyMeasure() {
        return babyMeasure;
    }

    public void setBabyMeasure(boolean babyMeasure) {
        this.babyMeasure = babyMeasure;
    }


    public List<Integer> getNeedReadStorageUserList() {
        return needReadStorageUserList;
    }

    /**
     * 设置需要请求读取存储数据的一批用户
     * 用户ID列表
     */
    public void setNeedReadStorageUserList(List<Integer> needReadStorageUserList) {
        this.needReadStorageUserList = needReadStorageUserList;
    }

    /**
     * 0x03字段获取对应的整形值
     */
    public int getValue3HexIntByBit() {
        // Bit 0 carries closeMeasureFat and bit 1 effectDurable. Both enabled give 3, only
        // effectDurable gives 2, and neither gives 0.
        int result = 0;

        if (closeMeasureFat) {
            result |= 1;
        }

        if (effectDurable) {
            result |= 1 << 1;
        }
        return result;
    }


    /**
     * 0x04字段获取对应的整形值
     */
    public int getValue4HexIntByBit() {
        // Uses only bit 0, set from babyMeasure, so the result is 0 or 1.
        int result = 0;
        if (babyMeasure) {
            result |= 1;
        }
        return result;
    }


    @Override
    public String toString() {
        return "{" + "\"VaCustomConfig\": " +
                "{"
                + "\"closeMeasureFat\":" + closeMeasureFat
                + ", \"effectDurable\":" + effectDurable
                + ", \"babyMeasure\":" + babyMeasure
                + ", \"needReadStorageUserList\":" + needReadStorageUserList
                + '}'
                + '}';

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes and read back as non-zero tests. The list goes
        // last, and both readers follow this same order.
        dest.writeByte(this.closeMeasureFat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.effectDurable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.babyMeasure ? (byte) 1 : (byte) 0);
        dest.writeList(this.needReadStorageUserList);
    }

    public VaCustomConfig() {
    }

    protected VaCustomConfig(Parcel in) {
        this.closeMeasureFat = in.readByte() != 0;
        this.effectDurable = in.readByte() != 0;
        this.babyMeasure = in.readByte() != 0;
        this.needReadStorageUserList = new ArrayList<Integer>();
        // readList adds the elements into the newly created list, using the Integer class loader.
        in.readList(this.needReadStorageUserList, Integer.class.getClassLoader());
    }

    public static final Creator<VaCustomConfig> CREATOR = new Creator<VaCustomConfig>() {
        @Override
        public VaCustomConfig createFromParcel(Parcel source) {
            return new VaCustomConfig(source);
        }

        @Override
        public VaCustomConfig[] newArray(int size) {
            return new VaCustomConfig[size];
        }
    };

    public void readFromParcel(Parcel source) {
        this.closeMeasureFat = source.readByte() != 0;
        this.effectDurable = source.readByte() != 0;
        this.babyMeasure = source.readByte() != 0;
        // Replaces any earlier list rather than adding to it.
        this.needReadStorageUserList = new ArrayList<Integer>();
        source.readList(this.needReadStorageUserList, Integer.class.getClassLoader());
    }
}
