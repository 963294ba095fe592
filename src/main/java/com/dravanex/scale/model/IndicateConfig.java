/*
 * Holds on/off switches for what a scale shows and does during and after a weighing: user name,
 * BMI, bone, fat, muscle, water, heart rate, weather, weight display style and sound. Every switch
 * starts true, so a new instance enables everything until a setter turns an item off. As a
 * Parcelable it writes each flag as one byte and reads them back in the same fixed order. BleUser
 * carries an instance of it inside its own parcel.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IndicateConfig implements Parcelable {

    /**
     * 显示用户名称
     */
    private boolean showUserName = true;

    /**
     * 显示bmi
     */
    private boolean showBmi = true;

    /**
     * 显示骨骼信息
     */
    private boolean showBone = true;

    /**
     * 显示脂肪信息
     */
    private boolean showFat = true;

    /**
     * 显示肌肉信息
     */
    private boolean showMuscle = true;

    /**
     * 显示水分信息
     */
    private boolean showWater = true;

    /**
     * 显示心率
     */
    private boolean showHeartRate = true;

    /**
     * 显示天气
     */
    private boolean showWeather = true;

    /**
     * 体重过程数据按一般屏幕显示形式
     */
    private boolean weightExtend = true;


    /**
     * 是否启用声音
     */
    private boolean sound = true;

    /**
     * Leaves every flag at its field default of true. This is the state BleUser holds once an
     * IndicateConfig has been created but no setter has been called.
     */
    public IndicateConfig() {

    }


    public boolean isShowBone() {
        return showBone;
    }

    public void setShowBone(boolean showBone) {
        this.showBone = showBone;
    }

    public boolean isShowMuscle() {
        return showMuscle;
    }

    public void setShowMuscle(boolean showMuscle) {
        this.showMuscle = showMuscle;
    }

    public boolean isShowWater() {
        return showWater;
    }

    public void setShowWater(boolean showWater) {
        this.showWater = showWater;
    }

    public boolean isShowUserName() {
        return showUserName;
    }

    public void setShowUserName(boolean showUserName) {
        this.showUserName = showUserName;
    }

    public boolean isShowBmi() {
        return showBmi;
    }

    public void setShowBmi(boolean showBmi) {
        this.showBmi = showBmi;
    }

    public boolean isShowFat() {
        return showFat;
    }

    public void setShowFat(boolean showFat) {
        this.showFat = showFat;
    }

    public boolean isShowHeartRate() {
        return showHeartRate;
    }

    public void setShowHeartRate(boolean showHeartRate) {
        this.showHeartRate = showHeartRate;
    }

    public boolean isShowWeather() {
        return showWeather;
    }

    public void setShowWeather(boolean showWeather) {
        this.showWeather = showWeather;
    }

    public boolean isWeightExtend() {
        return weightExtend;
    }

    public void setWeightExtend(boolean weightExtend) {
        this.weightExtend = weightExtend;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    @Override
    public String toString() {
        // The sound flag is printed under the label showVoice, so logs show that name rather than
        // the field name.
        return "IndicateConfig{" +
                "showUserName=" + showUserName +
                ", showBmi=" + showBmi +
                ", showBone=" + showBone +
                ", showFat=" + showFat +
                ", showMuscle=" + showMuscle +
                ", showWater=" + showWater +
                ", showHeartRate=" + showHeartRate +
                ", showWeather=" + showWeather +
                ", weightExtend=" + weightExtend +
                ", showVoice=" + sound +
                '}';
    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten flags are written in this exact order as 1 or 0. The Parcel constructor reads them
        // back in the same order, so adding or moving a flag means changing both methods together.
        dest.writeByte(this.showUserName ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showBmi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showBone ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showFat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showMuscle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showWater ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showHeartRate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showWeather ? (byte) 1 : (byte) 0);
        dest.writeByte(this.weightExtend ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sound ? (byte) 1 : (byte) 0);
    }

    protected IndicateConfig(Parcel in) {
        // Any non-zero byte reads as true. Reading out of order would assign each byte to the
        // wrong display flag.
        this.showUserName = in.readByte() != 0;
        this.showBmi = in.readByte() != 0;
        this.showBone = in.readByte() != 0;
        this.showFat = in.readByte() != 0;
        this.showMuscle = in.readByte() != 0;
        this.showWater = in.readByte() != 0;
        this.showHeartRate = in.readByte() != 0;
        this.showWeather = in.readByte() != 0;
        this.weightExtend = in.readByte() != 0;
        this.sound = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild instances from a Parcel. BleUser reaches it through
     * readParcelable with this class's loader.
     */
    public static final Parcelable.Creator<IndicateConfig> CREATOR = new Parcelable.Creator<IndicateConfig>() {
        @Override
        public IndicateConfig createFromParcel(Parcel source) {
            return new IndicateConfig(source);
        }

        @Override
        public IndicateConfig[] newArray(int size) {
            return new IndicateConfig[size];
        }
    };
}
