/*
 * Holds the fixed criteria of one scan filter: the constructor sets them once, and
 * ScanFilterManager's software matching reads them. The arrays are kept as given, not copied.
 */
package com.dravanex.qnble.scanner;

import android.os.ParcelUuid;

/**
 * What a scanned device must show to be reported; a null field (or a negative manufacturer id)
 * matches anything.
 */
public class ScanFilter {

    private final String deviceAddress;
    private final String deviceName;
    private final ParcelUuid serviceUuid;
    /**
     * Only the bits set in this mask are compared against serviceUuid; null compares all 128 bits.
     */
    private final ParcelUuid serviceUuidMask;
    private final ParcelUuid serviceDataUuid;
    /**
     * Prefix that the service data under serviceDataUuid must begin with; null only needs that
     * data to be present.
     */
    private final byte[] serviceData;
    /**
     * A negative value turns off the manufacturer check.
     */
    private final int manufacturerId;
    private final byte[] manufacturerData;
    /**
     * Byte-by-byte mask over manufacturerData; when given, it must be at least as long as
     * manufacturerData.
     */
    private final byte[] manufacturerDataMask;

    public ScanFilter(String deviceAddress, String deviceName, ParcelUuid serviceUuid, ParcelUuid serviceUuidMask,
                      ParcelUuid serviceDataUuid, byte[] serviceData, int manufacturerId, byte[] manufacturerData,
                      byte[] manufacturerDataMask) {
        this.deviceAddress = deviceAddress;
        this.deviceName = deviceName;
        this.serviceUuid = serviceUuid;
        this.serviceUuidMask = serviceUuidMask;
        this.serviceDataUuid = serviceDataUuid;
        this.serviceData = serviceData;
        this.manufacturerId = manufacturerId;
        this.manufacturerData = manufacturerData;
        this.manufacturerDataMask = manufacturerDataMask;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public ParcelUuid getServiceUuidMask() {
        return serviceUuidMask;
    }

    public ParcelUuid getServiceDataUuid() {
        return serviceDataUuid;
    }

    public byte[] getServiceData() {
        return serviceData;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public byte[] getManufacturerData() {
        return manufacturerData;
    }

    public byte[] getManufacturerDataMask() {
        return manufacturerDataMask;
    }
}
