/*
 * Pairs a user index with an integer key and carries both through an Android Parcel. writeToParcel
 * and the Parcel constructor keep the same order, index first and key second.
 */
package com.dravanex.scale.wsp.model.send;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @describ 访问用户
 */
public class VisitUser implements Parcelable {

    private int userIndex;
    private int key;

    public VisitUser() {
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.userIndex);
        parcel.writeInt(this.key);
    }

    /**
     * Mirrors writeToParcel read for read. Both fields are ints, so an order mismatch would not
     * fail; it would silently put the key into userIndex.
     */
    protected VisitUser(Parcel in) {
        this.userIndex = in.readInt();
        this.key = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel. newArray returns an array of the
     * requested size whose slots are all null.
     */
    public static final Creator<VisitUser> CREATOR = new Creator<VisitUser>() {
        @Override
        public VisitUser createFromParcel(Parcel source) {
            return new VisitUser(source);
        }

        @Override
        public VisitUser[] newArray(int size) {
            return new VisitUser[size];
        }
    };
}
