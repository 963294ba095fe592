/*
 * Describes a distance-measuring device found in a Bluetooth scan and lets it pass between Android
 * components as a Parcelable. buildData fills MAC, model id, name and RSSI from a ScanResult.
 * writeToParcel, the Parcel constructor and readFromParcel all use the same field order.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.tape.util.TapeUtils;

/**
 * <p><b>描述：</b>蓝牙搜索到的测距设备类<br>
 * <b>功能：</b>保存蓝牙设备基本信息<br>
 * <b>场景：</b>蓝牙的搜索,支持序列化<br>
 **/

public class QNBleRulerDevice implements Parcelable {
    
    /**
     * Rebuilds instances through the Parcel constructor, so fields are read in writeToParcel's
     * order.
     */
    public static final Parcelable.Creator<QNBleRulerDevice> CREATOR = new Parcelable.Creator<QNBleRulerDevice>() {
        @Override
        public QNBleRulerDevice createFromParcel(Parcel source) {
            return new QNBleRulerDevice(source);
        }
        
        @Override
        public QNBleRulerDevice[] newArray(int size) {
            return new QNBleRulerDevice[size];
        }
    };
    private final String tag = QNBleRulerDevice.class.getSimpleName();
    //设备mac
    private String mac;
    //设备modeid
    private String modeId;
    //蓝牙设备的名称
    private String bluetoothName;
    //RSSI
    private int rssi;
    
    public QNBleRulerDevice() {
    }
    
    protected QNBleRulerDevice(Parcel in) {
        mac = in.readString();
        modeId = in.readString();
        bluetoothName = in.readString();
        rssi = in.readInt();
    }
    
    /**
     * 组装设备的基本信息<br>
     * 无法解析出型号时不做修改
     */
    public void buildData(ScanResult result) {
        // A null result is ignored rather than clearing the fields.
        if (result == null) {
            return;
        }
        
        // The model is decoded before anything is assigned, so the four fields change together or
        // not at all.
        String internalModeId = TapeUtils.decodeInternalModel(result);
        if (TextUtils.isEmpty(internalModeId)) {
            return;
        }
        
        this.mac = result.getMac();
        this.modeId = internalModeId;
        // The name comes from the scan result's device, not from the decoded advertisement.
        this.bluetoothName = result.getDevice().getName();
        this.rssi = result.getRssi();
    }
    
    @Override
    public String toString() {
        return "QNBleRulerDevice{" +
                ", mac='" + mac + '\'' +
                ", modeId='" + modeId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", RSSI=" + rssi +
                '}';
    }
    
    /**
     * 获取设备mac
     */
    public String getMac() {
        return mac;
    }
    
    /**
     * 获取ModeId
     */
    public String getModeId() {
        return modeId;
    }
    
    /**
     * 获取蓝牙的广播名
     */
    public String getBluetoothName() {
        return bluetoothName;
    }
    
    /**
     * 获取蓝牙的RSSI
     */
    public int getRSSI() {
        return rssi;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Order must match the Parcel constructor and readFromParcel: mac, modeId, bluetoothName,
     * rssi.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeString(this.modeId);
        dest.writeString(this.bluetoothName);
        dest.writeInt(this.rssi);
    }
    
    /**
     * Overwrites this instance in the order writeToParcel used.
     */
    public void readFromParcel(Parcel source) {
        this.mac = source.readString();
        this.modeId = source.readString();
        this.bluetoothName = source.readString();
        this.rssi = source.readInt();
    }
}
