/*
 * Carries an integer visit result code and a user index, and passes them through a Parcel as two
 * ints written and read in the same order.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户访客结果
 */

public class UserVisitResult implements Parcelable {
    private int visitResult;
    private int userIndex;

    /**
     * Both values stay 0 until their setters run.
     */
    public UserVisitResult() {
    }

    /**
     * Reads visitResult and then userIndex, the order in which writeToParcel writes them. Swapping
     * either side alone would exchange the two values silently.
     */
    protected UserVisitResult(Parcel in) {
        visitResult = in.readInt();
        userIndex = in.readInt();
    }

    public static final Creator<UserVisitResult> CREATOR = new Creator<UserVisitResult>() {
        @Override
        public UserVisitResult createFromParcel(Parcel in) {
            return new UserVisitResult(in);
        }

        @Override
        public UserVisitResult[] newArray(int size) {
            return new UserVisitResult[size];
        }
    };

    public int getVisitResult() {
        return visitResult;
    }

    public void setVisitResult(int visitResult) {
        this.visitResult = visitResult;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(visitResult);
        dest.writeInt(userIndex);
    }
}
