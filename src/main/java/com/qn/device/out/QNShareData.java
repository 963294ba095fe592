/*
 * Pairs a serial string with a QNScaleData and carries both across Android component boundaries as
 * a Parcelable.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 共享数据
 */

public class QNShareData implements Parcelable {
    private String sn;
    private QNScaleData qnScaleData;

    /**
     * Rebuilds instances through the Parcel constructor, as the Parcelable contract requires.
     */
    public static final Creator<QNShareData> CREATOR = new Creator<QNShareData>() {
        @Override
        public QNShareData createFromParcel(Parcel in) {
            return new QNShareData(in);
        }

        @Override
        public QNShareData[] newArray(int size) {
            return new QNShareData[size];
        }
    };

    /**
     * Package-private, so code outside com.qn.device.out cannot call it.
     */
    QNShareData() {

    }

    /**
     * Reads sn then qnScaleData in the order writeToParcel writes them; changing one order without
     * the other breaks unparceling.
     */
    protected QNShareData(Parcel in) {
        sn = in.readString();
        qnScaleData = in.readParcelable(QNScaleData.class.getClassLoader());
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public QNScaleData getQNScaleData() {
        return qnScaleData;
    }

    public void setQNScaleData(QNScaleData qnScaleData) {
        this.qnScaleData = qnScaleData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeParcelable(qnScaleData, flags);
    }

    @Override
    public String toString() {
        return "QNShareData{" +
                "sn='" + sn + '\'' +
                ", qnScaleData=" + qnScaleData +
                '}';
    }
}
