/*
 * A compact user profile (gender, age, height, algorithm code, athlete flag) that can be filled
 * from raw scale codes and passed between Android components as a Parcelable.
 * setGenderFromScaleData and setAlgorithmScaleData turn device codes into the Gender enum and the
 * model's algorithm numbering, while the plain setters store values as given. Parcel writing and
 * both readers share one field order, and a missing gender is encoded as -1.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.qnble.constant.Gender;

/**
 * 简要的用户信息
 */
public class SimpleScaleUserInfo implements Parcelable {
    protected Gender gender;//性别

    protected int age;

    protected double height;

    protected int algorithm;

    protected boolean isAthlete;

    public SimpleScaleUserInfo() {
    }

    public void setGenderFromScaleData(int gender) {
        // Only 0 maps to male; every other code, negatives included, maps to female.
        if (gender == 0) {
            this.gender = Gender.MALE;
        } else {
            this.gender = Gender.FEMALE;
        }
    }

    public void setAlgorithmScaleData(int algorithm) {
        // Codes above 10 are the athlete forms of 1 to 6. The flag is set from the raw code even
        // when the switch below finds no match.
        isAthlete = algorithm > 10;
        // Each pair n and n+10 maps to the same algorithm, so 3 and 13 both give 2. Unmatched
        // codes such as 0 or 7 leave the previous algorithm value in place.
        switch (algorithm) {
            case 1:
            case 11:
                this.algorithm = 3;
                break;
            case 2:
            case 12:
                this.algorithm = 4;
                break;
            case 3:
            case 13:
                this.algorithm = 2;
                break;
            case 4:
            case 14:
                this.algorithm = 5;
                break;
            case 5:
            case 15:
                this.algorithm = 6;
                break;
            case 6:
            case 16:
                this.algorithm = 1;
                break;
        }
    }

    @Override
    public String toString() {
        return "{" + "\"VaScaleSimpleUserInfo\": " +
                "{"
                + "\"gender\": " + "\"" + gender + '\"'
                + ", \"age\":" + age
                + ", \"height\":" + height
                + ", \"algorithm\":" + algorithm
                + ", \"isAthlete\":" + isAthlete
                + '}'
                + '}';
    }


    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public boolean isAthlete() {
        return isAthlete;
    }

    public void setAthlete(boolean athlete) {
        isAthlete = athlete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gender is stored by enum ordinal, so reordering the Gender constants changes how parcels
        // already written are read back.
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
        dest.writeInt(this.age);
        dest.writeDouble(this.height);
        dest.writeInt(this.algorithm);
        dest.writeByte(this.isAthlete ? (byte) 1 : (byte) 0);
    }

    protected SimpleScaleUserInfo(Parcel in) {
        int tmpGender = in.readInt();
        // -1 restores a null gender; any other value is used as an index into Gender.values().
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = in.readInt();
        this.height = in.readDouble();
        this.algorithm = in.readInt();
        this.isAthlete = in.readByte() != 0;
    }


    public static final Creator<SimpleScaleUserInfo> CREATOR = new Creator<SimpleScaleUserInfo>() {
        @Override
        public SimpleScaleUserInfo createFromParcel(Parcel source) {
            return new SimpleScaleUserInfo(source);
        }

        @Override
        public SimpleScaleUserInfo[] newArray(int size) {
            return new SimpleScaleUserInfo[size];
        }
    };

    /**
     * Same sequence as the Parcel constructor, used to refill an existing instance.
     */
    public void readFromParcel(Parcel source) {
        int tmpGender = source.readInt();
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = source.readInt();
        this.height = source.readDouble();
        this.algorithm = source.readInt();
        this.isAthlete = source.readByte() != 0;

    }
}
