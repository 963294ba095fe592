/*
 * Holds the scale's GATT service UUID, the characteristic UUID strings that the manager parses
 * with UUID.fromString, and the intent action and extra names for measurement data. Each UUID uses
 * the Bluetooth base UUID form with a 16-bit short id.
 */
package com.dravanex.scale.other.medisans.constant;

import java.util.UUID;

public class MedisansConst {
    // 服务
    public static final UUID UUID_MEDISANS_SERVICE = UUID.fromString("0000f800-0000-1000-8000-00805f9b34fb");
    // 读取数据
    // 8A20，read
    public static final String UUID_MEDISANS_CHARACTERISTIC_8A20 = "00008a20-0000-1000-8000-00805f9b34fb";
    // write发送数据
    public static final String UUID_MEDISANS_CHARACTERISTIC_8A81 = "00008a81-0000-1000-8000-00805f9b34fb";
    // indicate接收数据
    public static final String UUID_MEDISANS_CHARACTERISTIC_8A21 = "00008a21-0000-1000-8000-00805f9b34fb";
    /**
     * 8A22 and 8A82 are also indication channels; the manager enables indications on both.
     */
    public static final String UUID_MEDISANS_CHARACTERISTIC_8A22 = "00008a22-0000-1000-8000-00805f9b34fb";
    public static final String UUID_MEDISANS_CHARACTERISTIC_8A82 = "00008a82-0000-1000-8000-00805f9b34fb";

    /**
     * Action and extra keys for passing measurement results and the scale user inside an Intent.
     */
    public static final String ACTION_GET_MEDISANS_MEASURE_DATA = "com.dravanex.ACTION_GET_MEDISANS_MEASURE_DATA";
    public static final String EXTRA_GET_MEDISANS_MEASURE_DATA = "com.dravanex.EXTRA_GET_MEDISANS_MEASURE_DATA";
    public static final String EXTRA_MEDISANS_SCALE_USER = "com.dravanex.EXTRA_MEDISANS_SCALE_USER";
}
