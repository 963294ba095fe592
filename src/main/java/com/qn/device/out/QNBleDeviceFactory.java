/*
 * Provides QNBleDevice instances through one shared factory whose holder class is initialized on
 * the first getInstance call; each createDevice call returns a new, separate device.
 */
package com.qn.device.out;

/**
 * 创建QNBleDevice
 */
public class QNBleDeviceFactory {
    private QNBleDeviceFactory() {
    }

    public static QNBleDeviceFactory getInstance() {
        return DeviceFactorySingletonHolder.INSTANCE;
    }

    public QNBleDevice createDevice() {
        return new QNBleDevice();
    }


    /**
     * QNBleDeviceFactory单例模式Lazy initialization holder class
     */
    private static class DeviceFactorySingletonHolder {
        /**
         * 单例对象实例
         */
        private static QNBleDeviceFactory INSTANCE = new QNBleDeviceFactory();
    }
}
