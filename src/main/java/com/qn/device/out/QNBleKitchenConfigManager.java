/*
 * Keeps a single kitchen-scale configuration in a process-wide singleton built by the holder-class
 * idiom on the first getInstance call. setConfig replaces the stored config, and getConfig returns
 * null until one has been set.
 */
package com.qn.device.out;

public class QNBleKitchenConfigManager {

    private QNBleKitchenConfig config;

    private QNBleKitchenConfigManager() {

    }

    public static QNBleKitchenConfigManager getInstance() {
        return KitchenConfigSingletonHolder.INSTANCE;
    }

    public void setConfig(QNBleKitchenConfig config) {
        this.config = config;
    }

    public QNBleKitchenConfig getConfig() {
        return config;
    }



    /**
     * QNBleKitchenConfigManager单例模式实现
     * Lazy initialization holder class
     */
    private static class KitchenConfigSingletonHolder {

        private static QNBleKitchenConfigManager INSTANCE = new QNBleKitchenConfigManager();
    }
}
