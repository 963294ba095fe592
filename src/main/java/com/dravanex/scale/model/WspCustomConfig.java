/*
 * Holds two on/off options for a scale, packs them into an int bit field with getHexIntByBit, and
 * carries them across Android Parcels. The Parcel constructor must read the two bytes in the same
 * order writeToParcel writes them, closeMeasureFat first, with any nonzero byte read as true.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WspCustomConfig implements Parcelable {
    private boolean closeMeasureFat;
    private boolean effectDurable;

    protected WspCustomConfig(Parcel in) {
        closeMeasureFat = in.readByte() != 0;
        effectDurable = in.readByte() != 0;
    }

    /**
     * Both options start false, so getHexIntByBit returns 0 until a setter is called.
     */
    public WspCustomConfig() {
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isEffectDurable() {
        return effectDurable;
    }

    public void setEffectDurable(boolean effectDurable) {
        this.effectDurable = effectDurable;
    }

    /**
     * Bit 0 holds closeMeasureFat and bit 1 holds effectDurable, and all other bits stay 0; for
     * example, only effectDurable set gives 2 and both set give 3.
     */
    public int getHexIntByBit() {
        int result = 0;
        result |= closeMeasureFat ? 1 : 0;
        result |= (effectDurable ? 1 : 0) << 1;
        return result;
    }

    @Override
    public String toString() {
        return "VaCustomConfig{" +
                "closeMeasureFat=" + closeMeasureFat +
                "effectDurable=" + effectDurable +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (closeMeasureFat ? 1 : 0));
        dest.writeByte((byte) (effectDurable ? 1 : 0));
    }

    public static final Creator<WspCustomConfig> CREATOR = new Creator<WspCustomConfig>() {
        @Override
        public WspCustomConfig createFromParcel(Parcel in) {
            return new WspCustomConfig(in);
        }

        @Override
        public WspCustomConfig[] newArray(int size) {
            return new WspCustomConfig[size];
        }
    };
}
