/*
 * Holds an algorithm code and a sport level as plain ints and carries them through an Android
 * Parcel. writeToParcel and the Parcel constructor must handle the two fields in the same order,
 * algorithm then sport level, because a Parcel keeps values only by position.
 */
package com.dravanex.scale.wsp.model.send;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @describ 设置用户算法
 */
public class SetUserAlgorithm implements Parcelable {


    //算法
    private int algorithm;
    //运动等级
    private int sportLevel;

    public SetUserAlgorithm() {
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getSportLevel() {
        return sportLevel;
    }

    public void setSportLevel(int sportLevel) {
        this.sportLevel = sportLevel;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.algorithm);
        parcel.writeInt(this.sportLevel);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote them. Since both values are ints,
     * swapping the two reads would fail silently and exchange algorithm and sport level.
     */
    protected SetUserAlgorithm(Parcel in) {
        this.algorithm = in.readInt();
        this.sportLevel = in.readInt();
    }

    public static final Creator<SetUserAlgorithm> CREATOR = new Creator<SetUserAlgorithm>() {
        @Override
        public SetUserAlgorithm createFromParcel(Parcel source) {
            return new SetUserAlgorithm(source);
        }

        @Override
        public SetUserAlgorithm[] newArray(int size) {
            return new SetUserAlgorithm[size];
        }
    };

}
