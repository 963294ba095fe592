/*
 * Reports whether the buzzer and light strip settings were applied, as two booleans carried across
 * Android Parcels as one byte each, buzzer first.
 */
package com.dravanex.scale.model.vaconfig;

import android.os.Parcel;
import android.os.Parcelable;

public class VaScaleConfigResult implements Parcelable {
    /**
     * These fields are package-private, so code in this package can set them without the setters.
     */
    boolean setBuzzerResult;
    boolean setStripLightResult;

    public VaScaleConfigResult() {
    }

    /**
     * Builds JSON-like text by hand, with each flag written as a bare true or false.
     */
    @Override
    public String toString() {
        return "{\"VaScaleConfigResult\": {" +
                "\"setBuzzerResult\":" + setBuzzerResult +
                ", \"setStripLightResult\":" + setStripLightResult +
                "}" +
                '}';
    }

    public boolean isSetBuzzerResult() {
        return setBuzzerResult;
    }

    public void setSetBuzzerResult(boolean setBuzzerResult) {
        this.setBuzzerResult = setBuzzerResult;
    }

    public boolean isSetStripLightResult() {
        return setStripLightResult;
    }

    public void setSetStripLightResult(boolean setStripLightResult) {
        this.setStripLightResult = setStripLightResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any nonzero byte is read as true, and the read order must match writeToParcel.
     */
    protected VaScaleConfigResult(Parcel in) {
        this.setBuzzerResult = in.readByte() != 0;
        this.setStripLightResult = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.setBuzzerResult ? (byte)1 : (byte)0);
        dest.writeByte(this.setStripLightResult ? (byte)1 : (byte)0);
    }

    /**
     * Overwrites both flags of an existing object, reading the two bytes in the order
     * writeToParcel wrote them.
     */
    public void readFromParcel(Parcel source) {
        this.setBuzzerResult = source.readByte() != 0;
        this.setStripLightResult = source.readByte() != 0;
    }

    public static final Creator<VaScaleConfigResult> CREATOR = new Creator<VaScaleConfigResult>() {
        @Override
        public VaScaleConfigResult createFromParcel(Parcel in) {
            return new VaScaleConfigResult(in);
        }

        @Override
        public VaScaleConfigResult[] newArray(int size) {
            return new VaScaleConfigResult[size];
        }
    };
}
