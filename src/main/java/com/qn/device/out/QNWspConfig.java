/*
 * A mutable bean that a WSP connection reads its settings from, and nothing here validates a
 * value. Every flag starts false and every reference field starts null, except deleteUsers, which
 * starts as an empty list and is kept non-null by its setter.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a connection to a WSP (Wi-Fi user) scale: the user and what to do with it, its
 * location, the users to delete, the Wi-Fi and servers, OTA.
 */
public class QNWspConfig {

    /**
     * The user the connection acts for. The regist, change and visitor flags say what is done with
     * it; they are independent fields, and this class relates none of them.
     */
    private QNUser curUser;
    private boolean visitor;
    private boolean regist;
    private boolean change;
    /**
     * getDeleteUsers hands out this same list, so adding to the returned list changes the config.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    private boolean hideWeight;
    private boolean closeHeartRate;
    private boolean bleTransfer;
    /**
     * Longitude and latitude are plain strings, and no format or range is checked here.
     */
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;
    /**
     * Stored as given, like the server strings below, with no check in this class.
     */
    private QNWiFiConfig wifiConfig;
    private String dataUrl;
    private String otaUrl;
    private String encryption;
    /**
     * The firmware image and version for an OTA, as a parcelable QNBleOTAConfig; it stays null
     * until set.
     */
    private QNBleOTAConfig otaConfig;

    public QNWspConfig() {
    }

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show through
     * here.
     */
    public void setDeleteUsers(List<Integer> deleteUsers) {
        // Never null: the connect path iterates it.
        this.deleteUsers = deleteUsers == null ? new ArrayList<>() : deleteUsers;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public boolean isBleTransfer() {
        return bleTransfer;
    }

    public void setBleTransfer(boolean bleTransfer) {
        this.bleTransfer = bleTransfer;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }
}
