/*
 * Constant pool for the scale Bluetooth layer: GATT service and characteristic UUIDs, default
 * advertised device names, algorithm codes, and weight and height unit codes.
 */
package com.dravanex.scale.constant;

import java.util.UUID;

public interface BleConst {


    /**
     * 广播数据
     */
    UUID UUID_IBT_SERVICES = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Read and write characteristics paired with UUID_IBT_SERVICES.
     */
    UUID UUID_IBT_READ = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    UUID UUID_IBT_WRITE = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

    /**
     * A second service with its own read and write pair.
     */
    UUID UUID_IBT_SERVICES_1 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    UUID UUID_IBT_READ_1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    UUID UUID_IBT_WRITE_1 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    UUID UUID_VA_FFF3 = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    UUID UUID_VA_FFF4 = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    /**
     * These are the standard Bluetooth battery service and battery-level characteristic.
     */
    UUID UUID_BATTERY_INFO_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    UUID UUID_BATTERY_INFO_READER = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * These are the standard Generic Access service and Device Name characteristic.
     */
    UUID UUID_IBT_NAME_SERVICES = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    UUID UUID_IBT_NAME_READ = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");

    /**
     * 心率秤专属读写
     */
    UUID UUID_IBT_BLE_WRITER = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    UUID UUID_IBT_BLE_READER = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * 秤的内更
     */
    UUID UUID_IBT_BLE_INTERNAL_MODEL = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");


    /** 秤OTA升级专属读写 */
    UUID UUID_OTA_SERVICES =UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1912");
    /**
     * Unlike the others, this UUID and UUID_OTA_SERVICES are not built on the Bluetooth base UUID.
     */
    UUID UUID_OTA_WRITE =UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b12");

    UUID UUID_ALI_SERVICES = UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb");


    /************ 设备信息 start ****************/
    String UUID_SN_SERVICES = "0000180a-0000-1000-8000-00805f9b34fb";   // 设备信息
    /**
     * Unlike the UUID constants above, these are kept as String values, so UUID.fromString is
     * needed wherever a UUID object is required.
     */
    String UUID_SN_READ = "00002a25-0000-1000-8000-00805f9b34fb";   // 序列号
    /************ 设备信息 end ****************/

    String DEFAULT_BLE_SCALE_NAME = "QN-Scale";
    String DEFAULT_BLE_SCALE_NAME_1 = "QN-Scale1";
    String DEFAULT_BROADCAST_SCALE_NAME = "QN-S3";
    String DEFAULT_BROADCAST_SCALE_NAME_QS1 = "QS1";

    String DEFAULT_BLE_FOODIET_SCALE_NAME = "QN-KS";
    String DEFAULT_BLE_WRIST_NAME = "QN-Band";

    /** 支持换算的型号列表 */
    String[] SEB_INTERNAL_MODEL_LIST = new String[]{"03CC", "03CD", "03D0", "0400", "0407"};

    /**
     * The algorithm codes run from 1 to 7 in steps of one, and the sport variant below uses 10.
     */
    int WEIGHT_ALGORITHM = 1;//单频V1.0
    int SINGLE_FREQUENCY_V1 = 2;    //单频V1.5
    int DOUBLE_FREQUENCY_V1 = 3;    //双频V1.0
    int DOUBLE_FREQUENCY_V2 = 4;    //双频V2.0
    int SINGLE_FREQUENCY_V2 = 5;    //单频V2.0
    int SINGLE_FREQUENCY_V3 = 6;    //单频V3.0
    int EIGHT_ELECTRODES = 7;    //八电极算法 8电极目前用的是8电极算法1.0，具体见v2协议 具体算法由第三方处理,秤不处理

    /**
     * 运动双频秤 协议
     */
    int SPORT_DOUBLE_FREQUENCY_V2 = 10;// 运动双频跟秤的协议和用户信息有些差异，长度占的是一个字节，其余一样，但是用户信息里面每个信息后面都只多了一个用户id，用户信息占用一个字节

    byte BROADCAST_VOICE_ZH = 1;
    byte BROADCAST_VOICE_EN = 2;

    /** v2 协议的称重单位 */
    byte UNIT_KG = 1;   // kg
    /**
     * Each weight unit is a distinct bit, so a set of units fits in one byte, e.g. kg and lb
     * together give 3.
     */
    byte UNIT_LB = 2;  // lb
    byte UNIT_JIN = 4;   // 斤
    byte UNIT_ST = 8;  // st lb
    byte UNIT_ST_ONLY = 0x10;  // st

    /** v2 协议的身高单位 */
    byte UNIT_CM = 1;
    /**
     * Height units reuse the bit values 1 to 8, so the same number means different units depending
     * on whether a weight or a height field is read.
     */
    byte UNIT_FT_IN = 2;
    byte UNIT_IN = 4;
    byte UNIT_FT = 8;

    /**
     * This value is -1, which none of the single unit codes above use.
     */
    byte UNIT_NO_CHANGE = -1;

}
