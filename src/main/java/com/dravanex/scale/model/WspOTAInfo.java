/*
 * Carries a scale's model, firmware and version numbers, its MAC string, and a firmware update
 * payload with its version, through plain getters and setters and across Android Parcels.
 * writeToParcel and the Parcel constructor share one fixed order: internal_model, three ints, mac,
 * the payload bytes, then OTAVer. A field added or moved in one of them must change in the other
 * at the same position, or every later value is read into the wrong field.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WspOTAInfo implements Parcelable {
    private String internal_model;
    private int hardware_model;
    private int current_firmware_version;
    private int scaleVersion;
    private String mac;
    private byte[] OTAData;
    private int OTAVer;

    public WspOTAInfo() {
    }

    protected WspOTAInfo(Parcel in) {
        internal_model = in.readString();
        hardware_model = in.readInt();
        current_firmware_version = in.readInt();
        scaleVersion = in.readInt();
        mac = in.readString();
        // createByteArray returns null when a null array was written, so OTAData may come back
        // null.
        OTAData = in.createByteArray();
        OTAVer = in.readInt();
    }

    /**
     * Returns the stored array itself, so any change the caller makes to its bytes shows up in
     * this object.
     */
    public byte[] getOTAData() {
        return OTAData;
    }

    /**
     * Keeps the caller's array as is, so later changes to that array also change the payload held
     * here.
     */
    public void setOTAData(byte[] OTAData) {
        this.OTAData = OTAData;
    }

    public int getOTAVer() {
        return OTAVer;
    }

    public void setOTAVer(int OTAVer) {
        this.OTAVer = OTAVer;
    }

    public String getInternal_model() {
        return internal_model;
    }

    public void setInternal_model(String internal_model) {
        this.internal_model = internal_model;
    }

    public int getHardware_model() {
        return hardware_model;
    }

    public void setHardware_model(int hardware_model) {
        this.hardware_model = hardware_model;
    }

    public int getCurrent_firmware_version() {
        return current_firmware_version;
    }

    public void setCurrent_firmware_version(int current_firmware_version) {
        this.current_firmware_version = current_firmware_version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getScaleVersion() {
        return scaleVersion;
    }

    public void setScaleVersion(int scaleVersion) {
        this.scaleVersion = scaleVersion;
    }

    /**
     * The payload bytes are left out of the text, so logging this never prints the firmware data.
     */
    @Override
    public String toString() {
        return "WspOTAInfo{" +
                "internal_model='" + internal_model + '\'' +
                ", hardware_model=" + hardware_model +
                ", current_firmware_version=" + current_firmware_version +
                ", scaleVersion=" + scaleVersion +
                ", mac='" + mac + '\'' +
                ", OTAVer='" + OTAVer + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(internal_model);
        dest.writeInt(hardware_model);
        dest.writeInt(current_firmware_version);
        dest.writeInt(scaleVersion);
        dest.writeString(mac);
        dest.writeByteArray(OTAData);
        dest.writeInt(OTAVer);
    }

    public static final Creator<WspOTAInfo> CREATOR = new Creator<WspOTAInfo>() {
        @Override
        public WspOTAInfo createFromParcel(Parcel in) {
            return new WspOTAInfo(in);
        }

        @Override
        public WspOTAInfo[] newArray(int size) {
            return new WspOTAInfo[size];
        }
    };
}
