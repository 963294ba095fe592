/*
 * Carries an integer delete result code and the index of the affected user, and moves both through
 * a Parcel as two ints.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户删除结果
 */

public class UserDeleteResult implements Parcelable {
    private int deleteResult;
    private int userIndex;

    /**
     * Both ints stay 0 until their setters run.
     */
    public UserDeleteResult() {
    }

    /**
     * Reads deleteResult first and userIndex second. This order must match writeToParcel because a
     * Parcel carries no field names.
     */
    protected UserDeleteResult(Parcel in) {
        deleteResult = in.readInt();
        userIndex = in.readInt();
    }

    public static final Creator<UserDeleteResult> CREATOR = new Creator<UserDeleteResult>() {
        @Override
        public UserDeleteResult createFromParcel(Parcel in) {
            return new UserDeleteResult(in);
        }

        @Override
        public UserDeleteResult[] newArray(int size) {
            return new UserDeleteResult[size];
        }
    };

    public int getDeleteResult() {
        return deleteResult;
    }

    public void setDeleteResult(int deleteResult) {
        this.deleteResult = deleteResult;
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
        // The values go out as deleteResult then userIndex, the sequence the Parcel constructor
        // expects.
        dest.writeInt(deleteResult);
        dest.writeInt(userIndex);
    }
}
