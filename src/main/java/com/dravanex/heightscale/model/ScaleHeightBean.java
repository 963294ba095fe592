/*
 * Carries one height-scale measurement between Android components as a Parcelable. It holds plain
 * fields with getters and setters; writeToParcel flattens them into a Parcel, and CREATOR rebuilds
 * the bean through the Parcel constructor.
 */
package com.dravanex.heightscale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A height scale's (CP30A) result: weight in kg, height in cm, body fat in %, at the phone's time.
 */
public class ScaleHeightBean implements Parcelable {

    private String userId;
    private String mac;
    private double weight;
    private double height;
    private double bodyfat;
    private int age;
    private int gender;
    private int mode;
    private int method;
    /**
     * Null until it is set, and it stays null through a parcel round trip.
     */
    private Date measureDate;

    public ScaleHeightBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getBodyfat() {
        return bodyfat;
    }

    public void setBodyfat(double bodyfat) {
        this.bodyfat = bodyfat;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public Date getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(Date measureDate) {
        this.measureDate = measureDate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the fields back in this order; a null date is -1.
        dest.writeString(this.userId);
        // mac and userId go through writeString, so null values come back as null.
        dest.writeString(this.mac);
        dest.writeDouble(this.weight);
        dest.writeDouble(this.height);
        dest.writeDouble(this.bodyfat);
        dest.writeInt(this.age);
        dest.writeInt(this.gender);
        dest.writeInt(this.mode);
        dest.writeInt(this.method);
        dest.writeLong(this.measureDate != null ? this.measureDate.getTime() : -1);
    }

    /**
     * Must read in exactly the order writeToParcel writes; any mismatch shifts every later field.
     */
    protected ScaleHeightBean(Parcel in) {
        this.userId = in.readString();
        this.mac = in.readString();
        this.weight = in.readDouble();
        this.height = in.readDouble();
        this.bodyfat = in.readDouble();
        this.age = in.readInt();
        this.gender = in.readInt();
        this.mode = in.readInt();
        this.method = in.readInt();
        long tempMeasureDate = in.readLong();
        // Only the -1 marker maps back to null; any other stored value, including 0, becomes a
        // Date.
        this.measureDate = tempMeasureDate == -1 ? null : new Date(tempMeasureDate);
    }

    /**
     * Parcel and Intent extras rebuild the bean through this field; Android looks it up by the
     * exact name CREATOR.
     */
    public static final Creator<ScaleHeightBean> CREATOR = new Creator<ScaleHeightBean>() {
        @Override
        public ScaleHeightBean createFromParcel(Parcel source) {
            return new ScaleHeightBean(source);
        }

        @Override
        public ScaleHeightBean[] newArray(int size) {
            // Returns an array of nulls for the Parcel to fill.
            return new ScaleHeightBean[size];
        }
    };
}
