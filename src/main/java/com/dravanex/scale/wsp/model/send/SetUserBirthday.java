/*
 * Wraps an optional birth date and moves it through an Android Parcel as one long of epoch
 * milliseconds. A null date is written as -1, and the Parcel constructor turns -1 back into null.
 */
package com.dravanex.scale.wsp.model.send;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * @describ 设置用户生日
 */
public class SetUserBirthday implements Parcelable {

    private Date birthday;

    public SetUserBirthday() {
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // -1 表示生日为空
        parcel.writeLong(this.birthday != null ? this.birthday.getTime() : -1);
    }

    /**
     * Reads the single long written by writeToParcel. The value -1 becomes null, and any other
     * value becomes a Date that many milliseconds from the epoch; for example, 0 gives the epoch
     * instant itself.
     */
    protected SetUserBirthday(Parcel in) {
        long temp = in.readLong();
        this.birthday = temp == -1 ? null : new Date(temp);
    }

    public static final Creator<SetUserBirthday> CREATOR = new Creator<SetUserBirthday>() {
        @Override
        public SetUserBirthday createFromParcel(Parcel source) {
            return new SetUserBirthday(source);
        }

        @Override
        public SetUserBirthday[] newArray(int size) {
            return new SetUserBirthday[size];
        }
    };
}
