package com.dravanex.qnble.blemanage.profile;

/**
 * What a BleManager reports about its connection; BleProfileServiceManager turns each into a
 * local broadcast.
 */
public interface BleManagerCallbacks {

    void onDeviceConnected();

    void onDeviceDisconnecting();

    /**
     * The connection ended because it was asked to.
     */
    void onDeviceDisconnected();

    /**
     * The connection ended without being asked to.
     */
    void onLinklossOccur();

    /**
     * BleManager always passes false.
     */
    void onServicesDiscovered(boolean optionalServicesFound);

    /**
     * Every request of the init queue is done.
     */
    void onDeviceReady();

    void onDeviceNotSupported();

    void onBatteryValueReceived(int value);

    void onBondingRequired();

    void onBonded();

    /**
     * errorCode is the platform's GATT status for that event.
     */
    void onError(String message, int errorCode);
}
