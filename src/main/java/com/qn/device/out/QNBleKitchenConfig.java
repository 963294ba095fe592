package com.qn.device.out;

/**
 * The kitchen scale settings an app hands to setBleKitchenDeviceConfig; the BLE kitchen decoder
 * applies them.
 */
public class QNBleKitchenConfig {

    /**
     * The unit the kitchen scale shows: 1 g, 2 ml, 3 oz, 4 lb:oz, 5 milk ml; 0 leaves it.
     */
    private int unit;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }
}
