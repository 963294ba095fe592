/*
 * A plain settings bean with no checks: each field starts at Java's default of 0 or false, and
 * each setter stores whatever it is given. ConfigHolder keeps the instance the SDK uses.
 */
package com.qn.device.out;

/**
 * The app's scan and unit settings. unit is a QNUnit code; duration is in ms, 0 never stops the
 * scan.
 */
public class QNConfig {

    /**
     * UnitConverter turns this into a scale's BLE flag as 1 << code, so 3 (st:lb) gives 8. Values
     * outside 0-4 fall back to kg.
     */
    private int unit;
    private int heightUnit;
    private boolean notCheckGPS;
    private boolean enhanceBleBroadcast;
    /**
     * Negative values are stored as they are; only 0 has a stated meaning.
     */
    private int duration;
    private boolean allowDuplicates;
    private boolean onlyScreenOn;

    public QNConfig() {
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getHeightUnit() {
        return heightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        this.heightUnit = heightUnit;
    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public boolean isOnlyScreenOn() {
        return onlyScreenOn;
    }

    public void setOnlyScreenOn(boolean onlyScreenOn) {
        this.onlyScreenOn = onlyScreenOn;
    }
}
