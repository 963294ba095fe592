/*
 * Pairs each result code with a Chinese message, read through getCode and getMsg. OK is 0 and the
 * errors run from 1001 to 1031 in declaration order, one apart, so each code is unique.
 */
package com.qn.device.constant;

/**
 * Result codes handed to the app's callbacks. The error codes start above the GATT status range,
 * because ERROR_BLE_CONNECT_OVERTIME reaches onConnectError beside raw GATT codes.
 */
public enum CheckStatus {
    /**
     * RegisterDeviceTask passes getCode and getMsg to onResult, so apps see these numbers rather
     * than ordinals, and renumbering a constant changes what apps receive.
     */
    OK(0, "成功"),
    ERROR_NOT_INIT_SDK(1001, "SDK未初始化"),
    ERROR_ILLEGAL_ARGUMENT(1002, "参数不合法"),
    ERROR_INVALIDATE_APP_ID(1003, "appId无效"),
    ERROR_PACKAGE_NAME(1004, "包名与配置不符"),
    ERROR_FIRST_DATA_FILE_URI(1005, "初始化文件路径无效"),
    ERROR_INIT_FILE(1006, "初始化文件无法解析"),
    ERROR_BLUETOOTH_UNSUPPORTED(1007, "设备不支持蓝牙BLE"),
    ERROR_BLUETOOTH_CLOSED(1008, "蓝牙未开启"),
    ERROR_LOCATION_PERMISSION(1009, "缺少定位权限或定位未开启"),
    ERROR_MISS_DISCOVERY_LISTENER(1010, "未设置扫描监听"),
    ERROR_MISS_DATA_LISTENER(1011, "未设置数据监听"),
    ERROR_DEVICE_TYPE(1012, "设备类型不支持此操作"),
    ERROR_USER_GENDER(1013, "用户性别无效"),
    ERROR_USER_ID_EMPTY(1014, "用户ID为空"),
    ERROR_USER_BIRTHDAY(1015, "用户生日无效"),
    ERROR_USER_ATHLETE_TYPE(1016, "用户运动员类型无效"),
    ERROR_USER_SHAPE_GOAL_TYPE(1017, "用户体型与目标组合无效"),
    /**
     * The WSP codes below repeat this 1-9999 secret range and the 1-8 index range.
     */
    ERROR_USER_SECRET(1018, "用户密钥须在1到9999之间"),
    ERROR_USER_INDEX(1019, "用户索引须在1到8之间"),
    ERROR_WSP_USER_SECRET(1020, "WSP用户密钥须在1到9999之间"),
    ERROR_WSP_USER_INDEX(1021, "WSP用户索引须在1到8之间"),
    ERROR_WIFI_PARAMS(1022, "WiFi参数无效"),
    ERROR_REGISTER_DEVICE(1023, "设备注册失败"),
    ERROR_NOCOMPLETE_MEASURE(1024, "测量未完成"),
    ERROR_NOSUPPORT_MODIFY(1025, "设备不支持修改"),
    ERROR_CODER(1026, "分享码解析失败"),
    ERROR_CODER_INVALID(1027, "分享码无效"),
    ERROR_BLE_CONNECT_OVERTIME(1028, "蓝牙连接超时"),
    INVALIDATE_HMAC(1029, "hmac无效"),
    DATA_VALIDATION_FAILED(1030, "数据校验失败"),
    SHOULD_ENABLE_RES_ENCRYPT(1031, "须开启电阻加密");

    /**
     * Fixed per constant, and this enum has no method that maps a code back to its constant.
     */
    private final int code;
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
