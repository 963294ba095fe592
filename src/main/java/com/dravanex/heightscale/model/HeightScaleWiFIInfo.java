package com.dravanex.heightscale.model;

import android.os.Parcel;

import com.dravanex.scale.model.WSPWiFIInfo;

/**
 * The network and server settings sent to a height scale: the same fields as a WSP scale's, under
 * the type that BleScale parcels.
 */
public class HeightScaleWiFIInfo extends WSPWiFIInfo {

    /**
     * The empty constructor is for filling the fields before sending.
     */
    public HeightScaleWiFIInfo() {
    }

    /**
     * The parent reads every field, in the order its writeToParcel wrote them.
     */
    protected HeightScaleWiFIInfo(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR, so unparceling gives a HeightScaleWiFIInfo rather than a WSPWiFIInfo.
     */
    public static final Creator<HeightScaleWiFIInfo> CREATOR = new Creator<HeightScaleWiFIInfo>() {
        @Override
        public HeightScaleWiFIInfo createFromParcel(Parcel source) {
            return new HeightScaleWiFIInfo(source);
        }

        @Override
        public HeightScaleWiFIInfo[] newArray(int size) {
            return new HeightScaleWiFIInfo[size];
        }
    };
}
