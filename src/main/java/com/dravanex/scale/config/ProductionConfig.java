/*
 * Plain mutable bean for six device settings: a model string, three weight bounds kept as strings
 * with no parsing here, a battery type and a heart-rate flag. toString renders them as JSON-style
 * text nested under a "ProductionConfig" key.
 */
package com.dravanex.scale.config;

public class ProductionConfig {
    /**
     * All three weight fields are strings and stay null until set.
     */
    private String internalModel;
    private String minWeight;
    private String maxWeight;
    private String overWeight;
    private int batteryType;
    private int heartRateFlag;

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so an unset one prints as "null" inside quotes,
        // while the two ints print bare, e.g. batteryType 2 gives "batteryType":2 and an unset int
        // gives 0.
        return "{\"ProductionConfig\": {" +
                "\"internalModel\": \"" + internalModel + '"' +
                ", \"minWeight\": \"" + minWeight + '"' +
                ", \"maxWeight\": \"" + maxWeight + '"' +
                ", \"overWeight\": \"" + overWeight + '"' +
                ", \"batteryType\":" + batteryType +
                ", \"heartRateFlag\":" + heartRateFlag +
                "}}";
    }

    public String getInternalModel() {
        return internalModel;
    }

    public void setInternalModel(String internalModel) {
        this.internalModel = internalModel;
    }

    public String getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(String minWeight) {
        this.minWeight = minWeight;
    }

    public String getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(String maxWeight) {
        this.maxWeight = maxWeight;
    }

    public String getOverWeight() {
        return overWeight;
    }

    public void setOverWeight(String overWeight) {
        this.overWeight = overWeight;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(int batteryType) {
        this.batteryType = batteryType;
    }

    public int getHeartRateFlag() {
        return heartRateFlag;
    }

    public void setHeartRateFlag(int heartRateFlag) {
        this.heartRateFlag = heartRateFlag;
    }
}
