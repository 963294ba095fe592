/*
 * A plain bean for one indicator, filled through its setters, and toString prints all four fields.
 */
package com.qn.device.out;

/**
 * One indicator of a measurement. valueType 0 is a decimal value, 1 an integer one.
 */
public class QNScaleItemData {

    /**
     * An indicator number, like the 3-19 range that DeviceConfigStore's default model lists.
     */
    private int type;
    private String name;
    private double value;
    /**
     * Starts at 0, so an item counts as decimal until valueType is set to 1. Other values are
     * stored unchecked.
     */
    private int valueType;

    public QNScaleItemData() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getValueType() {
        return valueType;
    }

    public void setValueType(int valueType) {
        this.valueType = valueType;
    }

    @Override
    public String toString() {
        return "QNScaleItemData{type=" + type + ", name='" + name + "', value=" + value + ", valueType=" + valueType + "}";
    }

}
