/*
 * Wraps a single success flag for a delete operation so it can be passed as a Parcelable. A new
 * instance starts with the flag false.
 */
package com.dravanex.scale.wsp.model.recieve;

import android.os.Parcel;
import android.os.Parcelable;

public class UserDefinedDeleteResult implements Parcelable {

    private boolean deleteSuccess;

    public UserDefinedDeleteResult() {
    }

    /**
     * Reads the one byte written by writeToParcel; any nonzero byte counts as success.
     */
    protected UserDefinedDeleteResult(Parcel in) {
        deleteSuccess = in.readByte() != 0;
    }

    public static final Creator<UserDefinedDeleteResult> CREATOR = new Creator<UserDefinedDeleteResult>() {
        @Override
        public UserDefinedDeleteResult createFromParcel(Parcel in) {
            return new UserDefinedDeleteResult(in);
        }

        @Override
        public UserDefinedDeleteResult[] newArray(int size) {
            return new UserDefinedDeleteResult[size];
        }
    };

    public boolean isDeleteSuccess() {
        return deleteSuccess;
    }

    public void setDeleteSuccess(boolean deleteSuccess) {
        this.deleteSuccess = deleteSuccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stores the flag as a single byte, 1 for true and 0 for false, matching the Parcel
        // constructor.
        dest.writeByte((byte) (deleteSuccess ? 1 : 0));
    }
}
