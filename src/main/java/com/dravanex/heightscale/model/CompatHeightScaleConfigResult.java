/*
 * Carries the boolean outcomes of four settings changes (weight unit, height unit, voice, user
 * mode), each false until set. The values cross Android Parcels as one byte apiece, in a fixed
 * order that writeToParcel, readFromParcel and the Parcel constructor must all share. toString
 * renders them as JSON-style text.
 */
package com.dravanex.heightscale.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 兼容设置结果
 */
public class CompatHeightScaleConfigResult implements Parcelable {

    /**
     * The fields are package-private, so code in the same package can set them without the
     * setters.
     */
    boolean changeWeightUnitResult;

    boolean changeHeightUnitResult;

    boolean changeVoiceSetResult;

    boolean changeUserModeResult;

    public CompatHeightScaleConfigResult() {

    }

    @Override
    public String toString() {
        // The booleans are concatenated unquoted, giving for example
        // {"CompatHeightScaleConfigResult": {"changeWeightUnitResult":true,
        // "changeHeightUnitResult":false, ...}}.
        return "{" +
                "\"CompatHeightScaleConfigResult\": " +
                "{" +
                "\"changeWeightUnitResult\":" + changeWeightUnitResult +
                
                ", \"changeHeightUnitResult\":" + changeHeightUnitResult +
                
                ", \"changeVoiceSetResult\":" + changeVoiceSetResult +
                
                ", \"changeUserModeResult\":" + changeUserModeResult +
                
                "}" +
                "}";
    }

    public boolean isChangeWeightUnitResult() {
        return changeWeightUnitResult;
    }

    public void setChangeWeightUnitResult(boolean changeWeightUnitResult) {
        this.changeWeightUnitResult = changeWeightUnitResult;
    }

    public boolean isChangeHeightUnitResult() {
        return changeHeightUnitResult;
    }

    public void setChangeHeightUnitResult(boolean changeHeightUnitResult) {
        this.changeHeightUnitResult = changeHeightUnitResult;
    }

    public boolean isChangeVoiceSetResult() {
        return changeVoiceSetResult;
    }

    public void setChangeVoiceSetResult(boolean changeVoiceSetResult) {
        this.changeVoiceSetResult = changeVoiceSetResult;
    }

    public boolean isChangeUserModeResult() {
        return changeUserModeResult;
    }

    public void setChangeUserModeResult(boolean changeUserModeResult) {
        this.changeUserModeResult = changeUserModeResult;
    }


    /**
     * Returns 0 because only plain bytes are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 1 for true and 0 for false, in the order weight, height, voice, user mode; the flags
     * argument is unused.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (this.changeWeightUnitResult ? 1 : 0));
        parcel.writeByte((byte) (this.changeHeightUnitResult ? 1 : 0));
        parcel.writeByte((byte) (this.changeVoiceSetResult ? 1 : 0));
        parcel.writeByte((byte) (this.changeUserModeResult ? 1 : 0));
    }

    /**
     * Reads the four bytes back in the same order and overwrites the current values; any nonzero
     * byte counts as true.
     */
    public void readFromParcel(Parcel source) {
        this.changeWeightUnitResult = source.readByte() != 0;
        this.changeHeightUnitResult = source.readByte() != 0;
        this.changeVoiceSetResult = source.readByte() != 0;
        this.changeUserModeResult = source.readByte() != 0;
    }

    /**
     * Used by CREATOR and decodes exactly like readFromParcel, so any change to the byte layout
     * must be made here, in readFromParcel and in writeToParcel.
     */
    protected CompatHeightScaleConfigResult(Parcel in) {
        this.changeWeightUnitResult = in.readByte() != 0;
        this.changeHeightUnitResult = in.readByte() != 0;
        this.changeVoiceSetResult = in.readByte() != 0;
        this.changeUserModeResult = in.readByte() != 0;
    }

    /**
     * Required by Parcelable to rebuild instances; newArray returns an array whose slots are all
     * null.
     */
    public static final Creator<CompatHeightScaleConfigResult> CREATOR = new Creator<CompatHeightScaleConfigResult>() {
        @Override
        public CompatHeightScaleConfigResult createFromParcel(Parcel source) {
            return new CompatHeightScaleConfigResult(source);
        }

        @Override
        public CompatHeightScaleConfigResult[] newArray(int size) {
            return new CompatHeightScaleConfigResult[size];
        }
    };
}
