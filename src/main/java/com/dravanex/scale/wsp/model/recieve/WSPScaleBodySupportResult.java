/*
 * Describes which measurements and features a body-composition scale reports (time, multiple
 * users, basal metabolism, muscle, muscle mass, fat-free mass, soft lean mass, water, resistance,
 * weight and height), plus integer mass and height ratios. All state is plain fields with getters
 * and setters. The only logic is the Parcelable round trip: writeToParcel emits eleven flags
 * followed by two ints, and the Parcel constructor reads them back in the identical sequence.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

public class WSPScaleBodySupportResult implements Parcelable {

    private boolean isSupportTime;
    private boolean isSupportMultiUser;
    private boolean isSupportBasalMetabolism;
    private boolean isSupportMuscle;
    private boolean isSupportFatFreeMass;
    private boolean isSupportSoftLeanMass;
    private boolean isSupportWater;
    private boolean isSupportResistance;
    private boolean isSupportWeight;
    private boolean isSupportHeight;
    /**
     * Integer ratio kept alongside the flags; it is copied through the Parcel unchanged, and no
     * arithmetic here uses it.
     */
    private int massRatio;
    private int heightRatio;
    /**
     * Declared last among the fields but serialized fifth, right after isSupportMuscle. The Parcel
     * position, not the declaration order, is what must stay fixed.
     */
    private boolean isSupportMuscleMass;

    /**
     * All flags start false and both ratios start at 0 until set.
     */
    public WSPScaleBodySupportResult() {
    }

    /**
     * Reads eleven bytes, each nonzero byte meaning true, then massRatio and heightRatio as ints.
     * A new flag added here must be inserted at the same position in writeToParcel, or every later
     * field reads the wrong value.
     */
    protected WSPScaleBodySupportResult(Parcel in) {
        isSupportTime = in.readByte() != 0;
        isSupportMultiUser = in.readByte() != 0;
        isSupportBasalMetabolism = in.readByte() != 0;
        isSupportMuscle = in.readByte() != 0;
        isSupportMuscleMass = in.readByte() != 0;
        isSupportFatFreeMass = in.readByte() != 0;
        isSupportSoftLeanMass = in.readByte() != 0;
        isSupportWater = in.readByte() != 0;
        isSupportResistance = in.readByte() != 0;
        isSupportWeight = in.readByte() != 0;
        isSupportHeight = in.readByte() != 0;
        massRatio = in.readInt();
        heightRatio = in.readInt();
    }

    public boolean isSupportTime() {
        return isSupportTime;
    }

    public void setSupportTime(boolean supportTime) {
        isSupportTime = supportTime;
    }

    public boolean isSupportMultiUser() {
        return isSupportMultiUser;
    }

    public void setSupportMultiUser(boolean supportMultiUser) {
        isSupportMultiUser = supportMultiUser;
    }

    public boolean isSupportBasalMetabolism() {
        return isSupportBasalMetabolism;
    }

    public void setSupportBasalMetabolism(boolean supportBasalMetabolism) {
        isSupportBasalMetabolism = supportBasalMetabolism;
    }

    public boolean isSupportMuscle() {
        return isSupportMuscle;
    }

    public void setSupportMuscle(boolean supportMuscle) {
        isSupportMuscle = supportMuscle;
    }

    public boolean isSupportFatFreeMass() {
        return isSupportFatFreeMass;
    }

    public void setSupportFatFreeMass(boolean supportFatFreeMass) {
        isSupportFatFreeMass = supportFatFreeMass;
    }

    public boolean isSupportSoftLeanMass() {
        return isSupportSoftLeanMass;
    }

    public void setSupportSoftLeanMass(boolean supportSoftLeanMass) {
        isSupportSoftLeanMass = supportSoftLeanMass;
    }

    public boolean isSupportWater() {
        return isSupportWater;
    }

    public void setSupportWater(boolean supportWater) {
        isSupportWater = supportWater;
    }

    public boolean isSupportResistance() {
        return isSupportResistance;
    }

    public void setSupportResistance(boolean supportResistance) {
        isSupportResistance = supportResistance;
    }

    public boolean isSupportWeight() {
        return isSupportWeight;
    }

    public void setSupportWeight(boolean supportWeight) {
        isSupportWeight = supportWeight;
    }

    public boolean isSupportHeight() {
        return isSupportHeight;
    }

    public void setSupportHeight(boolean supportHeight) {
        isSupportHeight = supportHeight;
    }

    public int getMassRatio() {
        return massRatio;
    }

    public void setMassRatio(int massRatio) {
        this.massRatio = massRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    public boolean isSupportMuscleMass() {
        return isSupportMuscleMass;
    }

    public void setSupportMuscleMass(boolean isSupportMuscleMass) {
        this.isSupportMuscleMass = isSupportMuscleMass;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor and allocate
     * typed arrays.
     */
    public static final Creator<WSPScaleBodySupportResult> CREATOR = new Creator<WSPScaleBodySupportResult>() {
        @Override
        public WSPScaleBodySupportResult createFromParcel(Parcel in) {
            return new WSPScaleBodySupportResult(in);
        }

        @Override
        public WSPScaleBodySupportResult[] newArray(int size) {
            return new WSPScaleBodySupportResult[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes each flag as 1 or 0 in the fixed order. For example, a scale supporting only weight
     * and height gives nine 0 flags, then 1 and 1, then massRatio and heightRatio.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSupportTime ? 1 : 0));
        dest.writeByte((byte) (isSupportMultiUser ? 1 : 0));
        dest.writeByte((byte) (isSupportBasalMetabolism ? 1 : 0));
        dest.writeByte((byte) (isSupportMuscle ? 1 : 0));
        dest.writeByte((byte) (isSupportMuscleMass ? 1 : 0));
        dest.writeByte((byte) (isSupportFatFreeMass ? 1 : 0));
        dest.writeByte((byte) (isSupportSoftLeanMass ? 1 : 0));
        dest.writeByte((byte) (isSupportWater ? 1 : 0));
        dest.writeByte((byte) (isSupportResistance ? 1 : 0));
        dest.writeByte((byte) (isSupportWeight ? 1 : 0));
        dest.writeByte((byte) (isSupportHeight ? 1 : 0));
        dest.writeInt(massRatio);
        dest.writeInt(heightRatio);
    }
}
