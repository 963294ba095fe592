/*
 * Holds one ruler reading as a numeric value with its unit; value starts at 0 and unit at null
 * until set.
 */
package com.qn.device.out;

import com.qn.device.constant.QNBleRulerUnit;

public class QNBleRulerData {
    
    double value;
    QNBleRulerUnit unit;
    
    public QNBleRulerData() {
    }
    
    public double getValue() {
        return value;
    }
    
    public void setValue(double value) {
        this.value = value;
    }
    
    public QNBleRulerUnit getUnit() {
        return unit;
    }
    
    public void setUnit(QNBleRulerUnit unit) {
        this.unit = unit;
    }
}
