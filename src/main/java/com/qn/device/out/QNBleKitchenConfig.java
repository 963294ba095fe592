package com.qn.device.out;

/**
 * The kitchen scale settings an app hands to setBleKitchenDeviceConfig; the BLE kitchen decoder
 * applies them.
 */
public class QNBleKitchenConfig {

    /**
     * The unit the kitchen scale shows, as QNBleKitchenDevice.getUnit gives it: 10 g, 11 ml,
     * 12 oz, 13 lb:oz, 14 milk ml; 0 leaves it.
     */
    private int unit;

    public int getUnit() {
        return unit;
    }

    /**
     * Takes the same codes QNBleKitchenDevice.getUnit reports, so a unit read back can be set
     * again.
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }
}
