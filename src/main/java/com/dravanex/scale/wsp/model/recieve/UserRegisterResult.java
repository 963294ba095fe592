/*
 * Reports the outcome of registering a user: a success flag, the assigned index and a user id
 * string, passed between components as a Parcelable.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户注册结果
 */

public class UserRegisterResult implements Parcelable {
    private boolean isSuccess;
    private String userId;
    /**
     * Defaults to -1, so an instance whose index was never set reads -1 rather than 0.
     */
    private int userIndex=-1;

    public UserRegisterResult() {
    }

    /**
     * Read order is the flag byte, then the index int, then the id string, mirroring
     * writeToParcel. A null userId written with writeString comes back null.
     */
    protected UserRegisterResult(Parcel in) {
        isSuccess = in.readByte() != 0;
        userIndex = in.readInt();
        userId = in.readString();
    }

    public static final Creator<UserRegisterResult> CREATOR = new Creator<UserRegisterResult>() {
        @Override
        public UserRegisterResult createFromParcel(Parcel in) {
            return new UserRegisterResult(in);
        }

        @Override
        public UserRegisterResult[] newArray(int size) {
            return new UserRegisterResult[size];
        }
    };

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeInt(userIndex);
        dest.writeString(userId);
    }
}
