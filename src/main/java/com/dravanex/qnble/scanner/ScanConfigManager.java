/*
 * Holds one process-wide ScanConfig through a lazily created singleton, handing out a
 * default-built config until a caller sets one.
 */
package com.dravanex.qnble.scanner;

public class ScanConfigManager {
    private static class InstanceHolder {
        private static ScanConfigManager INSTANCE = new ScanConfigManager();
    }

    private ScanConfig mConfig;

    private ScanConfigManager() {

    }

    public static ScanConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the default on the first call and caches it; after setConfig(null), the next call
     * builds a fresh default.
     */
    public ScanConfig getConfig() {
        if (mConfig == null) {
            mConfig = new ScanConfig.ScanConfigBuilder().build();
        }
        return mConfig;
    }

    public void setConfig(ScanConfig config) {
        this.mConfig = config;
    }

}
