/*
 * Describes a weight-only scale's capabilities: whether it reports time and supports multiple
 * users and BMI, plus integer weight and height ratios. It travels as a Parcelable, written as
 * three flag bytes and two ints and read back in that same order by the protected constructor.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

public class WSPScaleWeightSupportResult implements Parcelable {
    private boolean isSupportTime;
    private boolean isSupportMultiUser;
    private boolean isSupportBMI;
    /**
     * Passed through unchanged; nothing in this class scales values by it.
     */
    private int weightRatio;
    private int heightRatio;

    public WSPScaleWeightSupportResult() {
    }

    /**
     * Mirrors writeToParcel exactly: isSupportTime, isSupportMultiUser and isSupportBMI, then
     * weightRatio and heightRatio. Changing either side alone misassigns the later fields.
     */
    protected WSPScaleWeightSupportResult(Parcel in) {
        isSupportTime = in.readByte() != 0;
        isSupportMultiUser = in.readByte() != 0;
        isSupportBMI = in.readByte() != 0;
        weightRatio = in.readInt();
        heightRatio = in.readInt();
    }

    public static final Creator<WSPScaleWeightSupportResult> CREATOR = new Creator<WSPScaleWeightSupportResult>() {
        @Override
        public WSPScaleWeightSupportResult createFromParcel(Parcel in) {
            return new WSPScaleWeightSupportResult(in);
        }

        @Override
        public WSPScaleWeightSupportResult[] newArray(int size) {
            return new WSPScaleWeightSupportResult[size];
        }
    };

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

    public boolean isSupportBMI() {
        return isSupportBMI;
    }

    public void setSupportBMI(boolean supportBMI) {
        isSupportBMI = supportBMI;
    }

    public int getWeightRatio() {
        return weightRatio;
    }

    public void setWeightRatio(int weightRatio) {
        this.weightRatio = weightRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    public void setHeightRatio(int heightRatio) {
        this.heightRatio = heightRatio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a scale with time and BMI but a single user, the flags go out as 1, 0, 1 before the
        // two ratio ints.
        dest.writeByte((byte) (isSupportTime ? 1 : 0));
        dest.writeByte((byte) (isSupportMultiUser ? 1 : 0));
        dest.writeByte((byte) (isSupportBMI ? 1 : 0));
        dest.writeInt(weightRatio);
        dest.writeInt(heightRatio);
    }
}
