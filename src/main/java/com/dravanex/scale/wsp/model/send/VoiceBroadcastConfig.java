/*
 * Gathers one user's voice-broadcast settings: a mute flag, voice style and type, four on/off
 * switches for spoken weight, body fat, trend and distance to target, a target weight, a day
 * count, a weight unit and a trend value. Callers build it with the no-argument constructor and
 * setters. It then travels through an Android Parcel, where writeToParcel and the Parcel
 * constructor must list all twelve fields in one matching order.
 */
package com.dravanex.scale.wsp.model.send;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @describ 设置语音播报配置
 */
public class VoiceBroadcastConfig implements Parcelable {

    /**
     * 是否静音
     */
    private boolean isMute;
    /**
     * 用户索引
     */
    private int userIndex = -1;
    /**
     * 语音风格
     */
    private int voiceStyle;
    /**
     * 语音类型
     */
    private int voiceTypeH;
    /**
     * 体重音开关
     */
    private boolean isVoiceWeight;
    /**
     * 身体脂肪音开关
     */
    private boolean isVoiceBodyfat;
    /**
     * 体重和体脂趋势音开关
     */
    private boolean isVoiceWeightTrend;
    /**
     * 距离目标体重音开关
     */
    private boolean isVoiceWeightTargetDistance;
    /**
     * 目标体重
     */
    private double destWeight;
    /**
     * 距离目标体重的天数（天）
     */
    private int destWeighSchedule;

    /**
     * 体重单位
     */
    private int weightType;
    /**
     * 体重趋势
     */
    private int weightTrend;

    /**
     * Leaves userIndex at its declared -1 and every other field at the Java default, which is
     * false, 0 or 0.0.
     */
    public VoiceBroadcastConfig() {
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getVoiceStyle() {
        return voiceStyle;
    }

    public void setVoiceStyle(int voiceStyle) {
        this.voiceStyle = voiceStyle;
    }

    public int getVoiceTypeH() {
        return voiceTypeH;
    }

    public void setVoiceTypeH(int voiceTypeH) {
        this.voiceTypeH = voiceTypeH;
    }

    public boolean isVoiceWeight() {
        return isVoiceWeight;
    }

    public void setVoiceWeight(boolean voiceWeight) {
        isVoiceWeight = voiceWeight;
    }

    public boolean isVoiceBodyfat() {
        return isVoiceBodyfat;
    }

    public void setVoiceBodyfat(boolean voiceBodyfat) {
        isVoiceBodyfat = voiceBodyfat;
    }

    public boolean isVoiceWeightTrend() {
        return isVoiceWeightTrend;
    }

    public void setVoiceWeightTrend(boolean voiceWeightTrend) {
        isVoiceWeightTrend = voiceWeightTrend;
    }

    public boolean isVoiceWeightTargetDistance() {
        return isVoiceWeightTargetDistance;
    }

    public void setVoiceWeightTargetDistance(boolean voiceWeightTargetDistance) {
        isVoiceWeightTargetDistance = voiceWeightTargetDistance;
    }

    public int getWeightType() {
        return weightType;
    }

    public void setWeightType(int weightType) {
        this.weightType = weightType;
    }

    public int getWeightTrend() {
        return weightTrend;
    }

    public void setWeightTrend(int weightTrend) {
        this.weightTrend = weightTrend;
    }

    public double getDestWeight() {
        return destWeight;
    }

    public void setDestWeight(double destWeight) {
        this.destWeight = destWeight;
    }

    public int getDestWeighSchedule() {
        return destWeighSchedule;
    }

    public void setDestWeighSchedule(int destWeighSchedule) {
        this.destWeighSchedule = destWeighSchedule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean takes one byte here, 1 for true and 0 for false. The write order differs from
     * the field declaration order, because weightType and weightTrend come before destWeight. The
     * Parcel constructor therefore follows this method and not the declarations, and a new field
     * must go in at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isMute ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userIndex);
        dest.writeInt(this.voiceStyle);
        dest.writeInt(this.voiceTypeH);
        dest.writeByte(this.isVoiceWeight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVoiceBodyfat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVoiceWeightTrend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVoiceWeightTargetDistance ? (byte) 1 : (byte) 0);
        dest.writeInt(this.weightType);
        dest.writeInt(this.weightTrend);
        dest.writeDouble(this.destWeight);
        dest.writeInt(this.destWeighSchedule);
    }

    /**
     * Any nonzero byte reads as true, so a byte of 1 written above restores true. Reads follow
     * writeToParcel exactly: the mute byte, three ints, four switch bytes, two ints, the double,
     * then the final int. If the two methods drift apart, every later read is taken from the wrong
     * bytes.
     */
    protected VoiceBroadcastConfig(Parcel in) {
        this.isMute = in.readByte() != 0;
        this.userIndex = in.readInt();
        this.voiceStyle = in.readInt();
        this.voiceTypeH = in.readInt();
        this.isVoiceWeight = in.readByte() != 0;
        this.isVoiceBodyfat = in.readByte() != 0;
        this.isVoiceWeightTrend = in.readByte() != 0;
        this.isVoiceWeightTargetDistance = in.readByte() != 0;
        this.weightType = in.readInt();
        this.weightTrend = in.readInt();
        this.destWeight = in.readDouble();
        this.destWeighSchedule = in.readInt();
    }

    /**
     * Android calls createFromParcel to restore a config that writeToParcel flattened. newArray
     * only allocates an array of nulls of the given size.
     */
    public static final Creator<VoiceBroadcastConfig> CREATOR = new Creator<VoiceBroadcastConfig>() {
        @Override
        public VoiceBroadcastConfig createFromParcel(Parcel source) {
            return new VoiceBroadcastConfig(source);
        }

        @Override
        public VoiceBroadcastConfig[] newArray(int size) {
            return new VoiceBroadcastConfig[size];
        }
    };
}
