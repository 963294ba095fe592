/*
 * Wraps one scan hit (a device, its signal strength, the parsed ScanRecord and the platform's own
 * scan result) and derives a display name from it. getLocalName starts from the advertised name,
 * falls back to signatures in the raw advertisement bytes, and then folds older model names into
 * one. Instances are equal by MAC address, sort strongest signal first, and travel across Parcels
 * field by field in a fixed order.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class ScanResult implements Parcelable, Comparable<ScanResult> {

    public static final String OKOK_NAME = "OKOK";
    public static final String FOODIET_NAME = "KitchenScale";

    public static final String BROADCAST_QS1 = "QS1";
    public static final String BROADCAST_QS2 = "QS2";

    /**
     * getLocalName maps every name in this list to OLD_YOLANDA_DEVICE_NAME.
     */
    public static final List<String> OLD_IOT_DEVICES = Arrays.asList(
            "Yolanda-CS10",
            "Yolanda-CS10C",
            "Yolanda-CS20A"
    );

    public static final List<String> OLD_METAL_DEVICES = Arrays.asList(
            "Yolanda-CS20E",
            "Yolanda-CS20F",
            "Yolanda-CS20G"
    );
    public static final String OLD_YOLANDA_CS30C = "CS30C";
    public static final List<String> OLD_WEIGHT_DEVICES = Arrays.asList(
            "Yolanda-CS30A",
            OLD_YOLANDA_CS30C
    );

    public static final String OLD_YOLANDA_DEVICE_NAME = "Yolanda-CS10C";

    public static final List<String> OLD_COMMON_DEVICES = Arrays.asList(
            "Yolanda-CS20E1",
            "Yolanda-CS20F1",
            "Yolanda-CS20G1",
            "Beryl-CS40A",
            "Yolanda-CS10C1",
            "Yolanda-CS20E2",
            "Yolanda-CS20F2",
            "Yolanda-CS20G2",
            "Yolanda-CS11",
            "Yolanda-CS20H",
            "Yolanda-CS20I",
            "Sunnyway-CS50A",
            "Yolanda-CS20B",
            "Wbird-CS50A",
            "Dretec-CS50A",
            "JiaHua-CS50A",
            "JiaBao-CS50A",
            "Beryl-CS50A",
            "Hyundai-CS50A"
    );

    private BluetoothDevice bluetoothDevice;
    private int rssi;
    private ScanRecord scanRecord;

    private final String OKOK_MANUFACTURER_DATA_PREFIX = "AA75";
    private final String FOODIET_MANUFACTURER_DATA_PREFIX = "7A5F";
    private final String FOODIET_DOUBLE_MANUFACTURER_DATA_PREFIX = "7A60";
    // 存放完整的ble4.0广播数据
    private android.bluetooth.le.ScanResult androidScanResult;

    /**
     * Stores the references as given. getLocalName, getMac, equals, hashCode and toString need
     * bluetoothDevice and scanRecord to be non-null.
     */
    public ScanResult(BluetoothDevice bluetoothDevice, ScanRecord scanRecord, int rssi, android.bluetooth.le.ScanResult scanResult) {
        this.bluetoothDevice = bluetoothDevice;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.androidScanResult = scanResult;
    }

    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public android.bluetooth.le.ScanResult getAndroidScanResult() {
        return androidScanResult;
    }

    public String getLocalName() {
        String localName = getTruthLocalName();
        byte[] bytes = scanRecord.getBytes();
        // The raw-byte checks run only when no name was advertised and the record has more than 16
        // bytes, so indexes 2, 3, 7 and 8 are in range. Bytes 2 and 3 are matched as four hex
        // digits against the prefix fields; for example, 7A 5F gives FOODIET_NAME. The signature
        // at bytes 7 and 8 is checked after that and overrides it.
        if (localName == null && bytes != null && bytes.length > 16) {
            String nameFromMiFitManufacturerData = String.format("%02X%02X", bytes[2], bytes[3]);
            if (OKOK_MANUFACTURER_DATA_PREFIX.equalsIgnoreCase(nameFromMiFitManufacturerData)) {
                localName = OKOK_NAME;
            } else if (FOODIET_MANUFACTURER_DATA_PREFIX.equalsIgnoreCase(nameFromMiFitManufacturerData)) {
                localName = FOODIET_NAME;
            }
            // 按广播数据第 7、8 字节的标识确定设备名称
            if (String.format("%02X%02X", bytes[7], bytes[8]).equals("AABB")) {
                localName = BROADCAST_QS1;
            } else if (String.format("%02X%02X", bytes[7], bytes[8]).equals("AACC")) {
                localName = BROADCAST_QS1;
            } else if (String.format("%02X%02X", bytes[7], bytes[8]).equals(FOODIET_DOUBLE_MANUFACTURER_DATA_PREFIX)) {
                localName = FOODIET_NAME;
            }
        }

        // A 19-character name with this prefix collapses to OLD_YOLANDA_DEVICE_NAME, as does any
        // name in OLD_IOT_DEVICES. That list holds the target name itself, so applying the mapping
        // again changes nothing.
        if (localName != null && localName.startsWith("Yolanda") && localName.length() == 19) {
            localName = OLD_YOLANDA_DEVICE_NAME;
        }

        if (localName != null && OLD_IOT_DEVICES.contains(localName)) {
            localName = OLD_YOLANDA_DEVICE_NAME;
        }
        return localName;
    }

    /**
     * The name exactly as advertised, without the fallbacks and remapping of getLocalName; null
     * when none was advertised.
     */
    public String getTruthLocalName() {
        return scanRecord.getDeviceName();
    }

    public String getMac() {
        return bluetoothDevice.getAddress();
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    @Override
    public int compareTo(@NonNull ScanResult scanResult) {
        // Higher RSSI sorts first. Comparing a result at -40 with one at -70 gives -70 - (-40) =
        // -30, so the -40 result comes first.
        return scanResult.rssi - this.rssi;
    }

    @Override
    public boolean equals(Object o) {
        ScanResult bleScanResult = (ScanResult) o;
        // Results are equal when their devices report the same MAC, whatever their RSSI or
        // advertisement; hashCode uses the same MAC, so hash collections keep one entry per
        // device.
        return getMac().equals(bleScanResult.getMac());
    }

    @Override
    public int hashCode() {
        return getMac().hashCode();
    }

    @Override
    public String toString() {
        return bluetoothDevice.getAddress() + " " + rssi + " " + getLocalName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The readers take fields in this same order. The platform result is written only on API
        // 21 and later, and both readers skip it under the same check.
        dest.writeParcelable(this.bluetoothDevice, flags);
        dest.writeParcelable(this.scanRecord, flags);
        dest.writeInt(this.rssi);
        if (Build.VERSION.SDK_INT >= 21) {
            dest.writeParcelable(this.androidScanResult, flags);
        }
    }

    /**
     * Refills an existing instance in place, in the same order as the Parcel constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.bluetoothDevice = source.readParcelable(BluetoothDevice.class.getClassLoader());
        this.scanRecord = source.readParcelable(ScanRecord.class.getClassLoader());
        this.rssi = source.readInt();
        if (Build.VERSION.SDK_INT >= 21) {
            this.androidScanResult = source.readParcelable(android.bluetooth.le.ScanResult.class.getClassLoader());
        }
    }

    protected ScanResult(Parcel in) {
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.scanRecord = in.readParcelable(ScanRecord.class.getClassLoader());
        this.rssi = in.readInt();
        if (Build.VERSION.SDK_INT >= 21) {
            this.androidScanResult = in.readParcelable(android.bluetooth.le.ScanResult.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<ScanResult> CREATOR = new Parcelable.Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {
            return new ScanResult(source);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
