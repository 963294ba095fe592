package com.qn.device.constant;

/**
 * Status codes passed to onScaleStateChange; the value 4 is never used, so codes are not
 * contiguous and must not be treated as an index.
 */
public interface QNScaleStatus {
    int STATE_LINK_LOSS = -1; //异常断开
    int STATE_DISCONNECTED = 0; //断开
    int STATE_CONNECTED = 1; //连接
    int STATE_CONNECTING = 2; //连接中
    int STATE_DISCONNECTING = 3; //断开中
    int STATE_START_MEASURE = 5; // 测量开始
    int STATE_REAL_TIME = 6; // 实时数据
    int STATE_BODYFAT = 7; // 体脂数据
    int STATE_HEART_RATE = 8; // 心率数据
    int STATE_MEASURE_COMPLETED = 9; // 测量完成
    int STATE_WIFI_BLE_START_NETWORK = 10; // 秤开始配网
    int STATE_WIFI_BLE_NETWORK_SUCCESS = 11; // 配网成功
    int STATE_WIFI_BLE_NETWORK_FAIL = 12; // 配网失败
    int STATE_BLE_KITCHEN_PEELED = 13; // 去皮
    int STATE_HEIGH_SCALE_MEASURE_FAIL = 14; // 测量失败
}
