package com.dravanex.scale.decoder;

/**
 * Describe: Bluetooth broadcast callback.
 */
public interface AdvertiseStatusCallback {
    /**
     * Called once when advertising starts, or fails to start.
     */
    void onStartSuccess();
    void onStartFailure();
}
