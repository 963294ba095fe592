/*
 * Holds one process-wide HeightScaleWifiDecoder slot, created through the holder class on the
 * first getInstance call. The BLE service manager fills it on connect and clears it on teardown,
 * so getHeightScaleWifiDecoder returns null outside a connection.
 */
package com.dravanex.heightscale.config;

public class HeightScaleDecoderManager {

    private HeightScaleWifiDecoder heightScaleWifiDecoder;

    private HeightScaleDecoderManager() {
    }

    private static class SingletonHolder {

        private static HeightScaleDecoderManager instance = new HeightScaleDecoderManager();
    }

    public static HeightScaleDecoderManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setHeightScaleWifiDecoder(HeightScaleWifiDecoder heightScaleWifiDecoder) {
        this.heightScaleWifiDecoder = heightScaleWifiDecoder;
    }

    public HeightScaleWifiDecoder getHeightScaleWifiDecoder() {
        return heightScaleWifiDecoder;
    }
}
