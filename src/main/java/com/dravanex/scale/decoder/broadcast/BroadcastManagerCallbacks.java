package com.dravanex.scale.decoder.broadcast;

/**
 * A broadcast scale has no link: its decoder tells the manager when the scale counts as connected
 * (bound to this phone) and when it no longer does.
 */
public interface BroadcastManagerCallbacks {

    /**
     * Called by the decoder, never from a GATT link.
     */
    void onDeviceConnected();

    void onDeviceDisconnected();
}
