/*
 * Plain mutable holder for the attributes of one scale: an address string, a category, BLE and
 * scale version numbers, a unit and a broadcast device type. Each is read and written through its
 * own getter and setter, with no validation and no derived values.
 */
package com.dravanex.scale.model;

/**
 * 体脂秤信息实体
 */
public class ScaleInfo {
    private String mac;

    /**
     * Defaults to 100 rather than 0, so a new instance reports 100 until setScaleCategory
     * overwrites it.
     */
    private int scaleCategory = 100;

    private int bleVersion;

    private int scaleVersion;

    private int scaleUnit;


    private int broadCastDeviceType;

    public int getBroadCastDeviceType() {
        return broadCastDeviceType;
    }

    public void setBroadCastDeviceType(int broadCastDeviceType) {
        this.broadCastDeviceType = broadCastDeviceType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getBleVersion() {
        return bleVersion;
    }

    public void setBleVersion(int bleVersion) {
        this.bleVersion = bleVersion;
    }

    public int getScaleVersion() {
        return scaleVersion;
    }

    public void setScaleVersion(int scaleVersion) {
        this.scaleVersion = scaleVersion;
    }

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}
