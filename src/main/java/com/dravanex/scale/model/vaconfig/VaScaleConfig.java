/*
 * Holds the buzzer and light strip choices for a scale, turns them into one command with
 * buildSendCmd, and carries them across Android Parcels as enum ordinals.
 */
package com.dravanex.scale.model.vaconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.scale.utils.ConvertUtils;

public class VaScaleConfig implements Parcelable {

    /**
     * 蜂鸣器设置
     */
    private Buzzer buzzerSetting = Buzzer.NO_SET;
    /**
     * 灯带显示设置
     */
    private StripLight stripLightSetting = StripLight.NO_CHANGE;

    /**
     * With the defaults NO_SET and NO_CHANGE both codes are 0, so the settings byte built from a
     * fresh object is 0.
     */
    public VaScaleConfig() {
    }

    /**
     * Packs the buzzer code into bits 0-1 and the strip code into bits 2-3 of one byte, then
     * passes 0x19, the caller's index, that byte and two zero bytes to
     * ConvertUtils.cmdWithCntCheckSum; for example, ENABLE (0b11) with LOW (0b10) gives 0b1011,
     * which is 11. Both settings must be non-null here.
     */
    public byte[] buildSendCmd(int index) {
        //按位或合并蜂鸣器设置, 灯带显示
        byte other = (byte)(buzzerSetting.getCode() | (stripLightSetting.getCode() << 2));
        return ConvertUtils.cmdWithCntCheckSum(0x19, index, other, (byte) 0, (byte) 0);
    }

    @Override
    public String toString() {
        return "{\"VaScaleConfig\": {" +
                "\"buzzerSetting\": \"" + buzzerSetting + '"' +
                ", \"stripLightSetting\": \"" + stripLightSetting + '"' +
                "}" +
                '}';
    }

    public Buzzer getBuzzerSetting() {
        return buzzerSetting;
    }

    public void setBuzzerSetting(Buzzer buzzerSetting) {
        this.buzzerSetting = buzzerSetting;
    }

    public StripLight getStripLightSetting() {
        return stripLightSetting;
    }

    public void setStripLightSetting(StripLight stripLightSetting) {
        this.stripLightSetting = stripLightSetting;
    }

    public static final Creator<VaScaleConfig> CREATOR = new Creator<VaScaleConfig>() {
        @Override
        public VaScaleConfig createFromParcel(Parcel in) {
            return new VaScaleConfig(in);
        }

        @Override
        public VaScaleConfig[] newArray(int size) {
            return new VaScaleConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected VaScaleConfig(Parcel in) {
        int tmpBuzzerSetting = in.readInt();
        // The Parcel holds ordinals, not the protocol codes, with -1 standing for null; an ordinal
        // beyond the enum's range throws ArrayIndexOutOfBoundsException.
        this.buzzerSetting = tmpBuzzerSetting == -1 ? null : Buzzer.values()[tmpBuzzerSetting];
        int tmpStripLightSetting = in.readInt();
        this.stripLightSetting = tmpStripLightSetting == -1 ? null : StripLight.values()[tmpStripLightSetting];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.buzzerSetting == null ? -1 : this.buzzerSetting.ordinal());
        dest.writeInt(this.stripLightSetting == null ? -1 : this.stripLightSetting.ordinal());
    }

    /**
     * Refills this object in place from the same two ints the constructor reads, in the same
     * order.
     */
    public void readFromParcel(Parcel source) {
        int tmpBuzzerSetting = source.readInt();
        this.buzzerSetting = tmpBuzzerSetting == -1 ? null : Buzzer.values()[tmpBuzzerSetting];
        int tmpStripLightSetting = source.readInt();
        this.stripLightSetting = tmpStripLightSetting == -1 ? null : StripLight.values()[tmpStripLightSetting];
    }
}
