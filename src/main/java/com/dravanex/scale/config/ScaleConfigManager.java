package com.dravanex.scale.config;

import com.dravanex.scale.model.BleScaleConfig;

/**
 * Keeps the scale settings (units, light) for the next connection; never null.
 */
public class ScaleConfigManager {

    private ScaleConfigManager() {
    }

    /**
     * Starts with the defaults, so getScaleConfig never returns null. QNDecoderImpl reads the unit
     * from it every time it writes 0x13.
     */
    private volatile BleScaleConfig scaleConfig = new BleScaleConfig();

    public static ScaleConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }

    /**
     * Null puts the defaults back.
     */
    public void setScaleConfig(BleScaleConfig scaleConfig) {
        this.scaleConfig = scaleConfig == null ? new BleScaleConfig() : scaleConfig;
    }

    private static class SingletonHolder {
        private static final ScaleConfigManager instance = new ScaleConfigManager();
    }
}
