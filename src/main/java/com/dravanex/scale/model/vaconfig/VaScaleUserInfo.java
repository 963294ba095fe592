/*
 * Adds a scale's per-user values (index, key, fatGrade, algorithmBodyAge, weight) to the fields of
 * SimpleScaleUserInfo and carries them across Android Parcels. writeToParcel writes the superclass
 * part first, then these five values, then the inherited gender, age, height, algorithm and
 * isAthlete. The Parcel constructor and readFromParcel read in that exact order, so a field added
 * in one of the three must be added at the same place in the other two.
 */
package com.dravanex.scale.model.vaconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.qnble.constant.Gender;
import com.dravanex.scale.model.SimpleScaleUserInfo;

public class VaScaleUserInfo extends SimpleScaleUserInfo implements Parcelable {
    /**
     * All five values default to 0 when the no-argument constructor is used.
     */
    private int index;
    private int key;
    private int fatGrade;
    private int algorithmBodyAge;
    private double weight;

    public VaScaleUserInfo() {
    }

    protected VaScaleUserInfo(Parcel in) {
        // super(in) has to consume its part of the Parcel before the reads below, because
        // writeToParcel put that part first.
        super(in);
        this.index = in.readInt();
        this.key = in.readInt();
        this.fatGrade = in.readInt();
        this.algorithmBodyAge = in.readInt();
        this.weight = in.readDouble();
        int tmpGender = in.readInt();
        // Gender travels as its ordinal, with -1 meaning null; an ordinal outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = in.readInt();
        this.height = in.readDouble();
        this.algorithm = in.readInt();
        this.isAthlete = in.readByte() != 0;
    }

    /**
     * Builds JSON-like text by hand, with gender quoted as its enum name and the numbers left
     * bare.
     */
    @Override
    public String toString() {
        return "{\"VaScaleUserInfo\": {" +
                "\"index\":" + index +
                ", \"key\":" + key  +
                ", \"fatGrade\":" + fatGrade +
                ", \"algorithmBodyAge\":" + algorithmBodyAge +
                ", \"weight\":" + weight +
                ", \"gender\": \"" + gender + '"' +
                ", \"age\":" + age +
                ", \"height\":" + height +
                ", \"algorithm\":" + algorithm +
                ", \"isAthlete\":" + isAthlete +
                "}" +
                '}';
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getFatGrade() {
        return fatGrade;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }

    public int getAlgorithmBodyAge() {
        return algorithmBodyAge;
    }

    public void setAlgorithmBodyAge(int algorithmBodyAge) {
        this.algorithmBodyAge = algorithmBodyAge;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.index);
        dest.writeInt(this.key);
        dest.writeInt(this.fatGrade);
        dest.writeInt(this.algorithmBodyAge);
        dest.writeDouble(this.weight);
        // A null gender is written as -1 so that both readers can restore it as null.
        dest.writeInt(this.gender == null ? -1 : this.gender.ordinal());
        dest.writeInt(this.age);
        dest.writeDouble(this.height);
        dest.writeInt(this.algorithm);
        dest.writeByte(this.isAthlete ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing object, calling the superclass reader first for the same reason the
     * Parcel constructor calls super(in).
     */
    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.index = source.readInt();
        this.key = source.readInt();
        this.fatGrade = source.readInt();
        this.algorithmBodyAge = source.readInt();
        this.weight = source.readDouble();
        int tmpGender = source.readInt();
        this.gender = tmpGender == -1 ? null : Gender.values()[tmpGender];
        this.age = source.readInt();
        this.height = source.readDouble();
        this.algorithm = source.readInt();
        this.isAthlete = source.readByte() != 0;
    }

    public static final Creator<VaScaleUserInfo> CREATOR = new Creator<VaScaleUserInfo>() {
        @Override
        public VaScaleUserInfo createFromParcel(Parcel source) {
            return new VaScaleUserInfo(source);
        }

        @Override
        public VaScaleUserInfo[] newArray(int size) {
            return new VaScaleUserInfo[size];
        }
    };
}
