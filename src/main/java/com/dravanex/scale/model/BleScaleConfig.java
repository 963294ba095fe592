/*
 * Holds scale configuration values (weight and height units, voice setting, user mode, light
 * interval, standby and company id), with defaults set at construction, and carries them between
 * Android components as a Parcelable. The Parcel constructor and readFromParcel read fields in the
 * order writeToParcel writes them, and userMode travels as its enum ordinal, or -1 for null.
 * toString renders the values as a JSON-like string.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.heightscale.constant.UserMode;

/**
 * @Description: 配置秤参数
 */
public class BleScaleConfig implements Parcelable {
    /**
     * Defaults are: both units 1, voiceSet -1, userMode NO_CHANGE and lightInterval 16; standby
     * stays 0 and companyId null until set.
     */
    private int scaleUnit = 1;
    private int heightUnit = 1;
    private int voiceSet = -1;
    private UserMode userMode = UserMode.NO_CHANGE;
    private int lightInterval = 16;
    private int standby;
    private String companyId;

    @Override
    public String toString() {
        // String values are wrapped in quotes as they are, so a null companyId or userMode prints
        // as "null" inside quotes.
        return "{\"BleScaleConfig\": {"
                + "\"scaleUnit\":" + scaleUnit
                + ", \"heightUnit\":" + heightUnit
                + ", \"voiceSet\":" + voiceSet
                + ", \"userMode\": \"" + userMode + '\"'
                + ", \"lightInterval\":" + lightInterval
                + ", \"standby\":" + standby
                + ", \"companyId\": \"" + companyId + '\"'
                + "}}";
    }

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public int getVoiceSet() {
        return voiceSet;
    }

    public void setVoiceSet(int voiceSet) {
        this.voiceSet = voiceSet;
    }

    public UserMode getUserMode() {
        return userMode;
    }

    public void setUserMode(UserMode userMode) {
        this.userMode = userMode;
    }

    public int getLightInterval() {
        return lightInterval;
    }

    public void setLightInterval(int lightInterval) {
        this.lightInterval = lightInterval;
    }

    public int getStandby() {
        return standby;
    }

    public void setStandby(int standby) {
        this.standby = standby;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public BleScaleConfig() {
    }

    protected BleScaleConfig(Parcel in) {
        this.scaleUnit = in.readInt();
        this.heightUnit = in.readInt();
        this.voiceSet = in.readInt();
        int tmpUserMode = in.readInt();
        // The ordinal indexes UserMode.values(), so it maps back correctly only while the
        // constants keep their declaration order; an index past the array throws
        // ArrayIndexOutOfBoundsException.
        this.userMode = tmpUserMode == -1 ? null : UserMode.values()[tmpUserMode];
        this.lightInterval = in.readInt();
        this.standby = in.readInt();
        this.companyId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.scaleUnit);
        dest.writeInt(this.heightUnit);
        dest.writeInt(this.voiceSet);
        // -1 marks a null userMode, matching the check on the read side.
        dest.writeInt(this.userMode == null ? -1 : this.userMode.ordinal());
        dest.writeInt(this.lightInterval);
        dest.writeInt(this.standby);
        dest.writeString(this.companyId);
    }

    /**
     * Overwrites this instance in place using the same read order as the Parcel constructor; both
     * must change together with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.scaleUnit = source.readInt();
        this.heightUnit = source.readInt();
        this.voiceSet = source.readInt();
        int tmpUserMode = source.readInt();
        this.userMode = tmpUserMode == -1 ? null : UserMode.values()[tmpUserMode];
        this.lightInterval = source.readInt();
        this.standby = source.readInt();
        this.companyId = source.readString();
    }

    public static final Creator<BleScaleConfig> CREATOR = new Creator<BleScaleConfig>() {
        @Override
        public BleScaleConfig createFromParcel(Parcel source) {
            return new BleScaleConfig(source);
        }

        @Override
        public BleScaleConfig[] newArray(int size) {
            return new BleScaleConfig[size];
        }
    };
}
