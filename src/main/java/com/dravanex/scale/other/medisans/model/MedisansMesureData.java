/*
 * Holds one decoded body-fat measurement, filled through the decoder's setters and carried between
 * components as a Parcelable Intent extra. writeToParcel, the Parcel constructor and
 * readFromParcel handle the same twelve fields in the same order, so a field added to one must be
 * added to all three at the same position or every later value shifts. The type enum travels as
 * its ordinal, with -1 standing for null.
 */
package com.dravanex.scale.other.medisans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.scale.other.medisans.constant.MedisansDataType;

public class MedisansMesureData implements Parcelable {

    /**
     * May be null; it is written as -1 and read back as null.
     */
    private MedisansDataType dataType;
    private int userIndex;
    private double weight;
    /**
     * Holds whatever secondBytes2Utc returns for the four time bytes of the measurement packet.
     */
    private long measureTime;
    private int res50Hz;
    private int res500Hz;
    private double fatRate;
    private double bone;
    private double waterRate;
    private double muscleRate;
    private double bmi;
    /**
     * Declared double although the decoder fills it from an integer value.
     */
    private double bmr;

    public MedisansMesureData() {
    }

    protected MedisansMesureData(Parcel in) {
        int tmpDataType = in.readInt();
        // The ordinal indexes values(), so reordering or inserting enum constants changes which
        // constant an existing parcel maps to, and an ordinal past the end throws
        // ArrayIndexOutOfBoundsException.
        this.dataType = tmpDataType == -1 ? null : MedisansDataType.values()[tmpDataType];
        this.userIndex = in.readInt();
        this.weight = in.readDouble();
        this.measureTime = in.readLong();
        this.res50Hz = in.readInt();
        this.res500Hz = in.readInt();
        this.fatRate = in.readDouble();
        this.bone = in.readDouble();
        this.waterRate = in.readDouble();
        this.muscleRate = in.readDouble();
        this.bmi = in.readDouble();
        this.bmr = in.readDouble();
    }

    /**
     * Required by Parcelable so the framework can rebuild the object from an Intent extra.
     */
    public static final Creator<MedisansMesureData> CREATOR = new Creator<MedisansMesureData>() {
        @Override
        public MedisansMesureData createFromParcel(Parcel source) {
            return new MedisansMesureData(source);
        }

        @Override
        public MedisansMesureData[] newArray(int size) {
            return new MedisansMesureData[size];
        }
    };

    public MedisansDataType getDataType() {
        return dataType;
    }

    public void setDataType(MedisansDataType dataType) {
        this.dataType = dataType;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    /**
     * Returns the int field widened to double, while the setter takes an int.
     */
    public double getRes50Hz() {
        return res50Hz;
    }

    public void setRes50Hz(int res50Hz) {
        this.res50Hz = res50Hz;
    }

    /**
     * Same widening as getRes50Hz.
     */
    public double getRes500Hz() {
        return res500Hz;
    }

    public void setRes500Hz(int res500Hz) {
        this.res500Hz = res500Hz;
    }

    public double getFatRate() {
        return fatRate;
    }

    public void setFatRate(double fatRate) {
        this.fatRate = fatRate;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public double getWaterRate() {
        return waterRate;
    }

    public void setWaterRate(double waterRate) {
        this.waterRate = waterRate;
    }

    public double getMuscleRate() {
        return muscleRate;
    }

    public void setMuscleRate(double muscleRate) {
        this.muscleRate = muscleRate;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBmr() {
        return bmr;
    }

    public void setBmr(double bmr) {
        this.bmr = bmr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing -1 for null pairs with the -1 check in both readers.
        dest.writeInt(this.dataType == null ? -1 : this.dataType.ordinal());
        dest.writeInt(this.userIndex);
        dest.writeDouble(this.weight);
        dest.writeLong(this.measureTime);
        dest.writeInt(this.res50Hz);
        dest.writeInt(this.res500Hz);
        dest.writeDouble(this.fatRate);
        dest.writeDouble(this.bone);
        dest.writeDouble(this.waterRate);
        dest.writeDouble(this.muscleRate);
        dest.writeDouble(this.bmi);
        dest.writeDouble(this.bmr);
    }

    /**
     * Overwrites this object in place, reading in exactly the order writeToParcel wrote.
     */
    public void readFromParcel(Parcel source) {
        int tmpDataType = source.readInt();
        this.dataType = tmpDataType == -1 ? null : MedisansDataType.values()[tmpDataType];
        this.userIndex = source.readInt();
        this.weight = source.readDouble();
        this.measureTime = source.readLong();
        this.res50Hz = source.readInt();
        this.res500Hz = source.readInt();
        this.fatRate = source.readDouble();
        this.bone = source.readDouble();
        this.waterRate = source.readDouble();
        this.muscleRate = source.readDouble();
        this.bmi = source.readDouble();
        this.bmr = source.readDouble();
    }

    /**
     * Lists every field, for log output.
     */
    @Override
    public String toString() {
        return "MedisansMesureData{" +
                "dataType=" + dataType +
                ", userIndex=" + userIndex +
                ", weight=" + weight +
                ", measureTime=" + measureTime +
                ", res50Hz=" + res50Hz +
                ", res500Hz=" + res500Hz +
                ", fatRate=" + fatRate +
                ", bone=" + bone +
                ", waterRate=" + waterRate +
                ", muscleRate=" + muscleRate +
                ", bmi=" + bmi +
                ", bmr=" + bmr +
                '}';
    }
}
