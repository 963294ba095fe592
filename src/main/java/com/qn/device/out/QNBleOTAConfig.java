/*
 * Makes the OTA image and its version parcelable. writeToParcel and the Parcel constructor must
 * keep the same order, byte array then int, or the fields read back wrong.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A firmware image and its version, for a scale's BLE OTA.
 */
public class QNBleOTAConfig implements Parcelable {

    private byte[] OTAData;
    private int OTAVer;

    public QNBleOTAConfig() {
    }

    public byte[] getOTAData() {
        return OTAData;
    }

    public void setOTAData(byte[] OTAData) {
        this.OTAData = OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }

    public void setOTAVer(int OTAVer) {
        this.OTAVer = OTAVer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeByteArray writes the length first, and a null array is written so that
        // createByteArray returns null again.
        dest.writeByteArray(this.OTAData);
        dest.writeInt(this.OTAVer);
    }

    protected QNBleOTAConfig(Parcel in) {
        this.OTAData = in.createByteArray();
        this.OTAVer = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to unmarshal instances.
     */
    public static final Creator<QNBleOTAConfig> CREATOR = new Creator<QNBleOTAConfig>() {
        @Override
        public QNBleOTAConfig createFromParcel(Parcel source) {
            return new QNBleOTAConfig(source);
        }

        @Override
        public QNBleOTAConfig[] newArray(int size) {
            return new QNBleOTAConfig[size];
        }
    };
}
