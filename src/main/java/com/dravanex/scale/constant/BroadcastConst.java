/*
 * Constants for recognising broadcast scales by advertised-data prefixes, plus a connect timeout,
 * a weight ratio and sequential broadcast unit codes.
 */
package com.dravanex.scale.constant;

public interface BroadcastConst {

    /**
     * 标准广播数据包头
     */
    String MANUFACTURER_DATA_PREFIX = "0201060609";

    String MANUFACTURER_DATA_PREFIX_QS1 = "0201061BFF";
    /**
     * 特征
     */
    String MARK_QS1_PREFIX = "AABB";

    String MARK_QS1_ST_PREFIX = "AACC";

    /**
     * 标准广播数据包头
     */
    String OKOK_MANUFACTURER_DATA_PREFIX = "AA75";

    String FOODFIET_MANUFACTURER_DATA_PREFIX = "7A5F";

    String FOODIET_DOUBLE_MANUFACTURER_DATA_PREFIX = "7A60";

    /**
     * 5 * 1000 = 5000 milliseconds. It is a long, so it can go straight into millisecond APIs.
     */
    long TIME_CONNECTED_OUT_MILLS = 5 * 1000;

    /**
     * Declared as a double, so arithmetic with it is floating-point rather than integer.
     */
    double BROADCAST_WEIGHT_RATIO = 100.0;


    String ADVERTISE_SCAN_DATA_UUID_PREFIX = "fefe";

    String ADVERTISE_SCAN_DATA_UUID_SUFFIX = "0000000000";

    /** 广播秤单位支持新增 */
    int UNIT_ST_BROADCAST = 0;// st
    int UNIT_KG_BROADCAST = 1;    // kg
    int UNIT_LB_BROADCAST = 2;   // LB
    int UNIT_JIN_BROADCAST = 3;  // 斤

}
