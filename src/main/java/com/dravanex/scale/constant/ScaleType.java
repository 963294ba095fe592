package com.dravanex.scale.constant;

/**
 * Scale type codes shared by the constants below. The values are not contiguous and are not
 * ordered by number, so a new type must pick a value not already used here.
 */
public interface ScaleType {

    /**
     * 用于服务响应，请忽略该类型
     */
    int SCALE_ERROR_COMPANY = -1;

    /**
     * IOT 普通蓝牙秤,使用旧算法计算体脂的数据
     */
    int YOLANDA_BLE_OLD_IOT = 1;

    /**
     * Metal 普通蓝牙秤，使用旧算法计算体脂的数据
     */
    int YOLANDA_BLE_OLD_METAL = 2;

    /**
     * Peel 普通蓝牙秤，使用旧算法计算体脂的数据
     */
    int YOLANDA_BLE_OLD_WEIGHT = 140;

    /**
     * Common 普通蓝牙秤，使用旧算法计算体脂的数据
     */
    int YOLANDA_BLE_OLD_COMMON = 141;

    /**
     * 普通蓝牙秤,使用0x1003服务和自己的特征,使用0x1004的Code控制app端, 但是不共用0x1003
     */
    int SCALE_BLE_DEFAULT = 100;

    /**
     * 普通蓝牙秤，使用0x1003服务和自己的特征,使用0x1004的Code控制app端, 但是共用0x1003
     */
    int SCALE_BLE_DOUBLE = 130;

    /**
     * WSP 双频秤
     */
    int SCALE_BLE_DOUBLE_WSP = 131;

    /**
     * 新款 WSP 双频秤
     */
    int SCALE_BLE_NEW_DOUBLE_WSP = 132;

    /**
     * FF扫描广播数据单频秤
     */
    int SCALE_BROADCAST_SINGLE = 120;

    /**
     * FF扫描广播数据双频秤
     */
    int SCALE_BROADCAST_DOUBLE = 121;

    /**
     * 79ff广播，使用Metal内部的okokscale算法
     */
    int SCALE_BROADCAST_SINGLE_OKOK = 122;

    /**
     * 独立品牌
     */
    int SCALE_BROADCAST_SINGLE_OKOK_HEALTH = 145;

    /**
     * foodiet 79ff广播
     */
    int SCALE_BROADCAST_SINGLE_FOODIET = 123;

    /**
     * foodiet QS1 FF 广播解析阻抗
     */
    int SCALE_BROADCAST_DOUBLE_QS1 = 124;

    /**
     * foodiet 双频广播
     */
    int SCALE_BROADCAST_DOUBLE_FOODIET = 125;

    /**
     * FD ，Gatt 解析的秤
     */
    int SCALE_BLE_FOODIET = 101;

    /**
     * 普通ATT超八电极秤
     */
    int SCALE_BLE_EIGHT_ELECTRODES = 127;

    /**
     * 屏幕版
     */
    int SCALE_BLE_VA = 128;

    /**
     * TN 屏幕版
     */
    int SCALE_BLE_VA_TN = 129;

    /**
     * 普通kg浴室体重秤新款
     */
    int SCALE_BLE_NEW_DOUBLE_WSP_BATHROOM = 133;

    /**
     * Gatt 协议，支持8电极，但是不支持下位机算法
     */
    int SCALE_BLE_VA_EIGHT = 134;

    /**
     * Gatt 协议，FicomV通道
     */
    int SCALE_BLE_PREGNANT_27009 = 135;

    /**
     * Gatt 协议，普通kg 过渡协议（y/c 中 TED）,和72协议类似
     */
    int SCALE_BLE_MEDISANS = 136;

    /**
     * CP-30A 身高秤
     */
    int SCALE_HEIGHT_CP30A = 137;

    /**
     * CP-30B
     */
    int SCALE_HEIGHT_CP30B = 138;
    /**
     * Height scale type whose value sits between CP30B and CP30C in the file but is numerically
     * after them.
     */
    int SCALE_HEIGHT_COMPAT = 144;

    /**
     * CP-30C
     */
    int SCALE_HEIGHT_CP30C = 139;

    /**
     * 普通怀孕秤
     */
    int SCALE_BLE_PREGNANT_30003 = 142;

    /**
     * Screen version type; no comment on the value beyond its name.
     */
    int SCALE_BLE_VA_27003 = 143;

}
