/*
 * Carries one user's profile and flags as an Android Parcelable. writeToParcel flattens the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Getters and setters store values without checks, so the ranges in the class comment
 * are not enforced here.
 */
package com.dravanex.scale.wsp.model.send;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A user as a WSP scale registers it; gender in the GATT coding (male 0, female 1), key 1..9999.
 */
public class UserInfo implements Parcelable {

    private int userIndex;
    private int height;
    private int gender;
    private int age;
    private int key;
    private int algorithm;
    /**
     * The only reference field; it crosses the parcel as epoch milliseconds.
     */
    private Date date;
    private int sportLevel;
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;

    /**
     * Leaves the numbers at 0, the flags false and date null.
     */
    public UserInfo() {
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getSportLevel() {
        return sportLevel;
    }

    public void setSportLevel(int sportLevel) {
        this.sportLevel = sportLevel;
    }

    public boolean isCloseMeasureBodyFat() {
        return closeMeasureBodyFat;
    }

    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) {
        this.closeMeasureBodyFat = closeMeasureBodyFat;
    }

    public boolean isHideIndicator() {
        return hideIndicator;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public boolean isBleTransfer() {
        return bleTransfer;
    }

    public void setBleTransfer(boolean bleTransfer) {
        this.bleTransfer = bleTransfer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the fields back in this order; a null date is -1.
        dest.writeInt(this.userIndex);
        dest.writeInt(this.height);
        dest.writeInt(this.gender);
        dest.writeInt(this.age);
        dest.writeInt(this.key);
        dest.writeInt(this.algorithm);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeInt(this.sportLevel);
        // Each boolean takes a whole byte, 1 for true and 0 for false.
        dest.writeByte(this.closeMeasureBodyFat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideIndicator ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideWeight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.closeHeartRate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bleTransfer ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by CREATOR. Each read must mirror writeToParcel one for one, or fields receive each
     * other's values.
     */
    protected UserInfo(Parcel in) {
        this.userIndex = in.readInt();
        this.height = in.readInt();
        this.gender = in.readInt();
        this.age = in.readInt();
        this.key = in.readInt();
        this.algorithm = in.readInt();
        // A long is read here because a long was written; reading an int would shift every later
        // field.
        long tempDate = in.readLong();
        this.date = tempDate == -1 ? null : new Date(tempDate);
        this.sportLevel = in.readInt();
        // Any nonzero byte reads back as true.
        this.closeMeasureBodyFat = in.readByte() != 0;
        this.hideIndicator = in.readByte() != 0;
        this.hideWeight = in.readByte() != 0;
        this.closeHeartRate = in.readByte() != 0;
        this.bleTransfer = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a UserInfo from
     * a parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new UserInfo[size];
        }
    };
}
