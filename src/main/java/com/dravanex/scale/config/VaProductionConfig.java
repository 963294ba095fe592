/*
 * Mutable bean for one device's settings: an identifier, weight bounds and overweight as strings,
 * battery count, weight precision, and several display and heart-rate switches. toString emits
 * JSON-style text under a "VaProductionConfig" key. Unset fields keep Java defaults: null strings,
 * 0 ints, false booleans and 0.0 precision.
 */
package com.dravanex.scale.config;

public class VaProductionConfig {
    private String qnId;
    private String scaleMin;
    private String scaleMax;
    private String overWeight;
    private int batteryNum;
    private boolean isSupportHeartRate;
    /**
     * Held as a double and printed through Java's default double formatting, so 0.1 prints as 0.1
     * and an unset value prints as 0.0.
     */
    private double weightPrecision;
    private boolean isFixKgUnit;
    private boolean isDisplayTemperature;
    private int displayIndicator;
    private int indicatorValueDisplayType;

    @Override
    public String toString() {
        // Only the four string fields are quoted. Numbers and booleans are printed bare, so an
        // untouched object yields "qnId": "null", "batteryNum":0, "isSupportHeartRate":false and
        // "weightPrecision":0.0.
        return "{\"VaProductionConfig\": {" +
                "\"qnId\": \"" + qnId + '"' +
                ", \"scaleMin\": \"" + scaleMin + '"' +
                ", \"scaleMax\": \"" + scaleMax + '"' +
                ", \"overWeight\": \"" + overWeight + '"' +
                ", \"batteryNum\":" + batteryNum +
                ", \"isSupportHeartRate\":" + isSupportHeartRate +
                ", \"weightPrecision\":" + weightPrecision +
                ", \"isFixKgUnit\":" + isFixKgUnit +
                ", \"isDisplayTemperature\":" + isDisplayTemperature +
                ", \"displayIndicator\":" + displayIndicator +
                ", \"indicatorValueDisplayType\":" + indicatorValueDisplayType +
                "}}";
    }

    public String getQnId() {
        return qnId;
    }

    public void setQnId(String qnId) {
        this.qnId = qnId;
    }

    public String getScaleMin() {
        return scaleMin;
    }

    public void setScaleMin(String scaleMin) {
        this.scaleMin = scaleMin;
    }

    public String getScaleMax() {
        return scaleMax;
    }

    public void setScaleMax(String scaleMax) {
        this.scaleMax = scaleMax;
    }

    public String getOverWeight() {
        return overWeight;
    }

    public void setOverWeight(String overWeight) {
        this.overWeight = overWeight;
    }

    public int getBatteryNum() {
        return batteryNum;
    }

    public void setBatteryNum(int batteryNum) {
        this.batteryNum = batteryNum;
    }

    public boolean isSupportHeartRate() {
        return isSupportHeartRate;
    }

    /**
     * The parameter drops the "is" prefix, so the unqualified name on the left is the field itself
     * and no "this." is needed.
     */
    public void setSupportHeartRate(boolean supportHeartRate) {
        isSupportHeartRate = supportHeartRate;
    }

    public double getWeightPrecision() {
        return weightPrecision;
    }

    public void setWeightPrecision(double weightPrecision) {
        this.weightPrecision = weightPrecision;
    }

    public boolean isFixKgUnit() {
        return isFixKgUnit;
    }

    /**
     * Same naming pattern as setSupportHeartRate: the bare name is the field isFixKgUnit.
     */
    public void setFixKgUnit(boolean fixKgUnit) {
        isFixKgUnit = fixKgUnit;
    }

    public boolean isDisplayTemperature() {
        return isDisplayTemperature;
    }

    /**
     * The field isDisplayTemperature is assigned directly because the parameter name differs from
     * it.
     */
    public void setDisplayTemperature(boolean displayTemperature) {
        isDisplayTemperature = displayTemperature;
    }

    public int getDisplayIndicator() {
        return displayIndicator;
    }

    public void setDisplayIndicator(int displayIndicator) {
        this.displayIndicator = displayIndicator;
    }

    public int getIndicatorValueDisplayType() {
        return indicatorValueDisplayType;
    }

    public void setIndicatorValueDisplayType(int indicatorValueDisplayType) {
        this.indicatorValueDisplayType = indicatorValueDisplayType;
    }
}
