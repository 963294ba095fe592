/*
 * Constant UUID strings for the scale's GATT services and characteristics, each a 16-bit ID
 * written in full form with the Bluetooth base UUID. The newer WSP layout puts everything under
 * one service, with separate notify and read channels for business data and for wifi. The older
 * layout spreads data over several services: time, wifi, user profile fields, weight, body data, a
 * custom pair, hardware info and OTA. Each service constant is followed by the characteristic
 * constants declared beneath it.
 */
package com.dravanex.scale.constant;

public interface WSPBleConst {
    /********************************新的体重秤和双频体重秤广播有所不同
     * 针对新的体重秤和双频体重秤
     * 广播类型：
     *      WSP自定义广播类型
     *      0001
     *      11
     *      00|01 是否配网|菜单类型 0,01表示未配网，符合判断是否配网
     *      000000
     *      00 是否绑定
     *      00|00|000|000 wifi 连接状态|wifi信号|错误码|预留
     *      0000地址偏移
     *      00|000|00 sn0|5|7
     *      00
     *      000
     */
    String UUID_NEW_WSP_SERVICES = "0000ffa0-0000-1000-8000-00805f9b34fb";
    /**
     * 通知，体重信息
     */
    String UUID_NEW_WSP_BUSINESS_NOTIFY = "0000ffa1-0000-1000-8000-00805f9b34fb";
    /**
     * 读写，读取体臧信息、故署写入信息
     */
    String UUID_NEW_WSP_BUSINESS_READ = "0000ffa2-0000-1000-8000-00805f9b34fb";
    /**
     * 各种通知wifi信号状态信息
     */
    String UUID_NEW_WSP_WIFI_NOTIFY = "0000ffa3-0000-1000-8000-00805f9b34fb";
    /**
     * 读取wifi列表信息、读取各种wifi信号状态数据
     */
    String UUID_NEW_WSP_WIFI_READ = "0000ffa4-0000-1000-8000-00805f9b34fb";


    /**
     * 老的体重秤
     */
    /**
     * 时间信息
     */
    String UUID_TIME_SERVICES = "00001805-0000-1000-8000-00805f9b34fb";
    /**
     * 收到下发超时断开connection
     */
    String UUID_TIME_WRITE_READ = "00002a2b-0000-1000-8000-00805f9b34fb";

    /**
     * wifi信息
     */
    String UUID_WIFI_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * Paired with UUID_WIFI_READ; the two differ only in the 16-bit ID, 0xfff1 for reading and
     * 0xfff2 for writing.
     */
    String UUID_WIFI_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";

    /**
     * 用户信息
     */
    String UUID_USER_SERVICES = "0000181c-0000-1000-8000-00805f9b34fb";
    /**
     * 用户可以拥有很多用户Id
     */
    String UUID_USER_WRITE_READ = "00002a9f-0000-1000-8000-00805f9b34fb";
    /**
     * 用户性别
     */
    String UUID_USER_GRAND_UPDATE = "00002a8c-0000-1000-8000-00805f9b34fb";
    /**
     * 用户身高
     */
    String UUID_USER_HEIGHT_UPDATE = "00002a8e-0000-1000-8000-00805f9b34fb";
    /**
     * 用户出生日期
     */
    String UUID_USER_BIRTHDAY_UPDATE = "00002a85-0000-1000-8000-00805f9b34fb";
    /**
     * 用户年龄
     */
    String UUID_USER_AGE_UPDATE = "00002a80-0000-1000-8000-00805f9b34fb";
    /**
     * wspBase控制
     */
    String UUID_USER_ALGORITHM_UPDATE = "00002aff-0000-1000-8000-00805f9b34fb";


    /**
     * 体重信息
     */
    String UUID_WEIGHT_SERVICES = "0000181d-0000-1000-8000-00805f9b34fb";
    /**
     * The weight data has two characteristics with adjacent IDs, one for reads and one for
     * notifications.
     */
    String UUID_WEIGHT_READ = "00002a9e-0000-1000-8000-00805f9b34fb";
    String UUID_WEIGHT_NOTIFY = "00002a9d-0000-1000-8000-00805f9b34fb";

    /**
     * 身体数据
     */
    String UUID_BODY_SERVICES = "0000181b-0000-1000-8000-00805f9b34fb";
    /**
     * As with the weight constants, notify and read are separate characteristics with adjacent
     * IDs.
     */
    String UUID_BODY_NOTIFY = "00002a9c-0000-1000-8000-00805f9b34fb";
    String UUID_BODY_READ = "00002a9b-0000-1000-8000-00805f9b34fb";

    /**
     * 自定义服务(写操作会失败)
     */
    String UUID_USER_DEFINED_WRITE = "0000ffe2-0000-1000-8000-00805f9b34fb";
    /**
     * In this custom pair the read ID, 0xffe1, is one below the write ID, 0xffe2, which the
     * comment above marks as failing.
     */
    String UUID_USER_DEFINED_READ = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * 硬件信息
     */
    String UUID_SN_SERVICES = "0000180a-0000-1000-8000-00805f9b34fb";
    /**
     * Declared under the hardware-information service constant above.
     */
    String UUID_SN_READ = "00002a25-0000-1000-8000-00805f9b34fb";

    /**
     * OTA服务
     */
    String UUID_CUSTOMIZE_SERVICES = "0000ffe0-0000-1000-8000-00805f9b34fb";
}
