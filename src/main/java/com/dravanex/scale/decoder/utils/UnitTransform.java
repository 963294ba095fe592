/*
 * Static lookup tables that convert unit codes between three schemes: broadcast codes, BLE codes
 * and Foodiet protocol codes. The private constructor means the class is never instantiated. An
 * optional boolean flag decides whether broadcast 0 and BLE 8 map to each other or fall back to 2.
 */
package com.dravanex.scale.decoder.utils;

public class UnitTransform {
    private UnitTransform() {

    }

    /**
     * 广播单位码转换为蓝牙单位码, param[0]为true时0转换为8
     */
    public static int broadcastToBle(int broadcastUnit, boolean... param) {
        // Only code 0 depends on the flag. With no argument, or with false, it maps to 2, so 0 and
        // 2 then give the same result. Any unlisted code, such as 1 or 5, becomes 1.
        switch (broadcastUnit) {
            case 0:
                if (param.length > 0 && param[0]) {
                    return 8;
                } else {
                    return 2;
                }
            case 2:
                return 2;
            case 3:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * 蓝牙单位码转换为广播单位码, param[0]为true时8转换为0
     */
    public static int bleToBroadcast(int bleUnit, boolean... param) {
        // BLE 2, BLE 16 and unflagged BLE 8 all become broadcast 2. A round trip such as 16 → 2 →
        // 2 therefore does not give back 16.
        switch (bleUnit) {
            case 2:
                return 2;
            case 4:
                return 3;
            case 8:
                if (param.length > 0 && param[0]) {
                    return 0;
                } else {
                    return 2;
                }
            case 16:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * 蓝牙单位码转换为Foodiet协议单位码, 未知单位返回-1
     */
    public static int foodietBleToFoodietProtocol(int foodietBleProtocol) {
        // Unlike the other mappings, an unrecognised code gives -1 instead of 1, so callers must
        // check for it.
        switch (foodietBleProtocol) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 4:
                return 5;
            case 8:
                return 3;
            case 16:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Foodiet协议单位码转换为蓝牙单位码
     */
    public static int foodietToBleProtocol(int foodietProtocol) {
        // Reverses foodietBleToFoodietProtocol for codes 2 to 5 (for example 5 → 4 → 5). Unknown
        // values, including -1, map to 1.
        switch (foodietProtocol) {
            case 2:
                return 2;
            case 3:
                return 8;
            case 4:
                return 16;
            case 5:
                return 4;
            default:
                return 1;
        }
    }
}
