/*
 * Holds one weighing from an eight-electrode scale: the weight, a timestamp, and ten impedance
 * readings. The readings cover right hand, left hand, trunk, right foot and left foot, each at 20
 * kHz and at 100 kHz. It only stores values through plain getters and setters, with no checks or
 * conversion. toString renders the record as a JSON-style object wrapped under an
 * "EightResistanceData" key.
 */
package com.dravanex.scale.model;

public class EightResistanceData {
    private double weight;            //体脂称体重数据
    private long timestamp;           //时间戳
    /**
     * The five body segments repeat for each frequency. Each reading in the 20 kHz group has a
     * matching 100 kHz field with the same segment code.
     */
    private double resistanceRH20;      //RH20*	 20kHz/右侧手电阻
    private double resistanceLH20;      //LH20*	 20kHz/左侧手电阻
    private double resistanceT20;       //T20* 	 20kHz/躯干电阻
    private double resistanceRF20;      //RF20* 	 20kHz/右侧脚电阻
    private double resistanceLF20;      //LF20*	 20kHz/左侧脚电阻
    private double resistanceRH100;     //RH100*	 100kHz/右侧手电阻
    private double resistanceLH100;     //LH100* 	 100kHz/左侧手电阻
    private double resistanceT100;      //T100* 	 100kHz/躯干电阻
    private double resistanceRF100;     //RF100*	 100kHz/右侧脚电阻
    private double resistanceLF100;     //LF100*	 100kHz/左侧脚电阻

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getResistanceRH20() {
        return resistanceRH20;
    }

    public void setResistanceRH20(double resistanceRH20) {
        this.resistanceRH20 = resistanceRH20;
    }

    public double getResistanceLH20() {
        return resistanceLH20;
    }

    public void setResistanceLH20(double resistanceLH20) {
        this.resistanceLH20 = resistanceLH20;
    }

    public double getResistanceT20() {
        return resistanceT20;
    }

    public void setResistanceT20(double resistanceT20) {
        this.resistanceT20 = resistanceT20;
    }

    public double getResistanceRF20() {
        return resistanceRF20;
    }

    public void setResistanceRF20(double resistanceRF20) {
        this.resistanceRF20 = resistanceRF20;
    }

    public double getResistanceLF20() {
        return resistanceLF20;
    }

    public void setResistanceLF20(double resistanceLF20) {
        this.resistanceLF20 = resistanceLF20;
    }

    public double getResistanceRH100() {
        return resistanceRH100;
    }

    public void setResistanceRH100(double resistanceRH100) {
        this.resistanceRH100 = resistanceRH100;
    }

    public double getResistanceLH100() {
        return resistanceLH100;
    }

    public void setResistanceLH100(double resistanceLH100) {
        this.resistanceLH100 = resistanceLH100;
    }

    public double getResistanceT100() {
        return resistanceT100;
    }

    public void setResistanceT100(double resistanceT100) {
        this.resistanceT100 = resistanceT100;
    }

    public double getResistanceRF100() {
        return resistanceRF100;
    }

    public void setResistanceRF100(double resistanceRF100) {
        this.resistanceRF100 = resistanceRF100;
    }

    public double getResistanceLF100() {
        return resistanceLF100;
    }

    public void setResistanceLF100(double resistanceLF100) {
        this.resistanceLF100 = resistanceLF100;
    }

    @Override
    public String toString() {
        // Numbers are written unquoted in the order of the fields, wrapped in one outer object. A
        // weight of 60.5 appears as "weight":60.5.
        return "{\"EightResistanceData\": {\"weight\":" + weight + ", \"timestamp\":" + timestamp + ", \"resistanceRH20\":" + resistanceRH20
                + ", \"resistanceLH20\":" + resistanceLH20 + ", \"resistanceT20\":" + resistanceT20 + ", \"resistanceRF20\":" + resistanceRF20
                + ", \"resistanceLF20\":" + resistanceLF20 + ", \"resistanceRH100\":" + resistanceRH100 + ", \"resistanceLH100\":" + resistanceLH100
                + ", \"resistanceT100\":" + resistanceT100 + ", \"resistanceRF100\":" + resistanceRF100 + ", \"resistanceLF100\":" + resistanceLF100 
                + "}}";
    }
}
