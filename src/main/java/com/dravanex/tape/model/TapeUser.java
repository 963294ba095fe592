/*
 * Holds the device and user details that the decoder copies into every measurement result, and
 * moves them between components as a Parcelable. All four fields are strings, written and read in
 * the same fixed order.
 */
package com.dravanex.tape.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TapeUser
 * 智能卷尺用户
 */
public class TapeUser implements Parcelable {

    /**
     * 设备MAC地址
     */
    private String mac;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 设备蓝牙名称
     */
    private String bluetoothName;

    /**
     * 设备内部型号
     */
    private String internalModel;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Sets only mac and userId; bluetoothName and internalModel stay null until their setters are
     * called.
     */
    public TapeUser(String mac, int gender, String userId) {
        this.mac = mac;
        this.userId = userId;
    }

    /**
     * Leaves every field null until it is set.
     */
    public TapeUser() {
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public void setInternalModel(String internalModel) {
        this.internalModel = internalModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor, and a null string is written and read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeString(this.userId);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.internalModel);
    }

    protected TapeUser(Parcel in) {
        this.mac = in.readString();
        this.userId = in.readString();
        this.bluetoothName = in.readString();
        this.internalModel = in.readString();
    }

    /**
     * Required by Parcelable to rebuild users from a Parcel and to create typed arrays.
     */
    public static final Creator<TapeUser> CREATOR = new Creator<TapeUser>() {
        @Override
        public TapeUser createFromParcel(Parcel source) {
            return new TapeUser(source);
        }

        @Override
        public TapeUser[] newArray(int size) {
            return new TapeUser[size];
        }
    };
}
