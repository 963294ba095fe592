package com.qn.device.out;

/**
 * The kitchen scale settings an app hands to setBleKitchenDeviceConfig; nothing reads any yet.
 */
public class QNBleKitchenConfig {
}
