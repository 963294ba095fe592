/*
 * Holds three capability flags for a scale (pregnant mode, hold-baby mode and goal setting) and
 * carries them between Android components as a Parcelable. writeToParcel stores each flag as one
 * byte. Both the Parcel constructor and readFromParcel read those bytes back in the same order, so
 * all three methods must stay in step.
 */
package com.dravanex.scale.wsp.model.fuction;

import android.os.Parcel;
import android.os.Parcelable;

public class NewWspSupportFunction implements Parcelable{

    private boolean isSupportPregnantMode;
    private boolean isSupportHoldBabyMode;
    private boolean isSupportSetGoal;

    public NewWspSupportFunction() {

    }

    /**
     * Reads in the fixed order pregnant, set-goal, hold-baby, which differs from the field
     * declaration order. It must match writeToParcel byte for byte, or the flags land in the wrong
     * fields.
     */
    protected NewWspSupportFunction(Parcel in) {
        isSupportPregnantMode = in.readByte() != 0;
        isSupportSetGoal = in.readByte() != 0;
        isSupportHoldBabyMode = in.readByte() != 0;
    }

    public boolean isSupportPregnantMode() {
        return isSupportPregnantMode;
    }

    public void setSupportPregnantMode(boolean supportPregnantMode) {
        isSupportPregnantMode = supportPregnantMode;
    }

    public boolean isSupportSetGoal() {
        return isSupportSetGoal;
    }

    public void setSupportSetGoal(boolean supportSetGoal) {
        isSupportSetGoal = supportSetGoal;
    }

    public boolean isSupportHoldBabyMode() {
        return isSupportHoldBabyMode;
    }

    public void setSupportHoldBabyMode(boolean supportHoldBabyMode) {
        isSupportHoldBabyMode = supportHoldBabyMode;
    }

    @Override
    public String toString() {
        return "NewWspSupportFunction{" +
                "isSupportPregnantMode=" + isSupportPregnantMode +
                ", isSupportHoldBabyMode=" + isSupportHoldBabyMode +
                ", isSupportSetGoal=" + isSupportSetGoal +
                '}';
    }

    public static final Creator<NewWspSupportFunction> CREATOR = new Creator<NewWspSupportFunction>() {
        @Override
        public NewWspSupportFunction createFromParcel(Parcel in) {
            return new NewWspSupportFunction(in);
        }

        @Override
        public NewWspSupportFunction[] newArray(int size) {
            return new NewWspSupportFunction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSupportPregnantMode ? 1 : 0));
        dest.writeByte((byte) (isSupportSetGoal ? 1 : 0));
        dest.writeByte((byte) (isSupportHoldBabyMode ? 1 : 0));
    }

    /**
     * Refills an existing instance using the same read order as the Parcel constructor, instead of
     * allocating a new object.
     */
    public void readFromParcel(Parcel in) {
        isSupportPregnantMode = in.readByte() != 0;
        isSupportSetGoal = in.readByte() != 0;
        isSupportHoldBabyMode = in.readByte() != 0;
    }
}
