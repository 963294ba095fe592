/*
 * Carries one tape reading, together with the device and user details it was taken for, and moves
 * it between components as a Parcelable. writeToParcel and the Parcel constructor write and read
 * the fields in the same fixed order, with the date sent as epoch milliseconds. equals and
 * hashCode cover the same seven fields, so results that match in everything but measurement time
 * count as the same map key or set member.
 */
package com.dravanex.tape.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

/**
 * TapeMeasureResult
 * 智能卷尺测量结果
 */
public class TapeMeasureResult implements Parcelable {

    /**
     * 测量设备的mac
     */
    private String mac;

    /**
     * 测量结果内容
     */
    private double value;

    /**
     * 单位(0公制；1英制)
     */
    private int unit;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 测量日期
     */
    private Date measureDate;

    /**
     * 测量设备的蓝牙名称
     */
    private String bluetoothName;

    /**
     * 测量设备的内部型号
     */
    private String internalModel;

    /**
     * 当前测量值是否是被保存的稳定值
     */
    private boolean isSave;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public Date getMeasureDate() {
        return measureDate;
    }

    public void setMeasureDate(Date measureDate) {
        this.measureDate = measureDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }

    /**
     * Creates an empty result for the decoder to fill through its setters; every field starts as
     * null, zero or false.
     */
    public TapeMeasureResult() {
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public void setInternalModel(String internalModel) {
        this.internalModel = internalModel;
    }

    /**
     * No special objects such as file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly; a new field has to be
     * written and read at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeDouble(this.value);
        dest.writeInt(this.unit);
        dest.writeString(this.userId);
        // A null date is encoded as -1, so a date exactly 1 ms before the epoch also comes back as
        // null.
        dest.writeLong(this.measureDate != null ? this.measureDate.getTime() : -1);
        dest.writeString(this.bluetoothName);
        dest.writeString(this.internalModel);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isSave ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; any mismatch shifts every later field.
     */
    protected TapeMeasureResult(Parcel in) {
        this.mac = in.readString();
        this.value = in.readDouble();
        this.unit = in.readInt();
        this.userId = in.readString();
        long tmpMeasureDate = in.readLong();
        this.measureDate = tmpMeasureDate == -1 ? null : new Date(tmpMeasureDate);
        this.bluetoothName = in.readString();
        this.internalModel = in.readString();
        this.isSave = in.readByte() != 0;
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel and to create typed arrays.
     */
    public static final Creator<TapeMeasureResult> CREATOR = new Creator<TapeMeasureResult>() {
        @Override
        public TapeMeasureResult createFromParcel(Parcel source) {
            return new TapeMeasureResult(source);
        }

        @Override
        public TapeMeasureResult[] newArray(int size) {
            return new TapeMeasureResult[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TapeMeasureResult)) {
            return false;
        }
        TapeMeasureResult tapeMeasureResult = (TapeMeasureResult) obj;
        // Strings are compared by content; measureDate is not compared, so results measured at
        // different times can be equal.
        if (Objects.equals(tapeMeasureResult.getMac(), this.getMac()) && tapeMeasureResult.isSave() == this.isSave()
                && tapeMeasureResult.getUnit() == this.getUnit() && tapeMeasureResult.getValue() == this.getValue()
                && Objects.equals(tapeMeasureResult.getInternalModel(), this.getInternalModel())
                && Objects.equals(tapeMeasureResult.getBluetoothName(), this.getBluetoothName())
                && Objects.equals(tapeMeasureResult.getUserId(), this.getUserId())) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, leaving out measureDate, so equal results
        // share a hash code.
        return Objects.hash(mac, isSave, unit, value, internalModel, bluetoothName, userId);
    }

    /**
     * Unlike equals, this includes measureDate.
     */
    @Override
    public String toString() {
        return "TapeMeasureResult{" +
                "mac='" + mac + '\'' +
                ", value=" + value +
                ", unit=" + unit +
                ", userId='" + userId + '\'' +
                ", measureDate=" + measureDate +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", internalModel='" + internalModel + '\'' +
                ", isSave=" + isSave +
                '}';
    }
}
