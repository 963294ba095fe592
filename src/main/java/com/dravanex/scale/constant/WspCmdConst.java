/*
 * Keys and codes for asking for a WSP command to be sent: an action name, an extra key that
 * carries the command type, the int command types 800 to 819, and for some types an extra key
 * naming where that command's argument goes. The codes are not contiguous: 803 to 808, 811 and 812
 * have no constant here.
 */
package com.dravanex.scale.constant;

/**
 * WSP 控制命令
 */
public interface WspCmdConst {
    /**
     * The action string and the type key below are shared by every command; the per-type
     * EXTRA_TYPE_* keys carry the arguments.
     */
    String ACTION_SEND_WSP_CMD = "action_send_wsp_cmd";
    String EXTRA_WSP_CMD_TYPE = "extra_wsp_cmd_type";

    /**
     * 时间对表
     */
    int CMD_TYPE_SYNC_TIME = 800;
    String EXTRA_TYPE_SYNC_TIME = "extra_type_sync_time";
    /**
     * 用户注入
     */
    int CMD_TYPE_USER_REGISTER = 801;
    String EXTRA_TYPE_USER_REGISTER = "extra_type_user_register";
    /**
     * 用户身份访问
     */
    int CMD_TYPE_USER_VISIT = 802;
    String EXTRA_TYPE_USER_VISIT = "extra_type_user_visit";
    /**
     * 体重数据：读取support
     */
    int CMD_TYPE_WEIGHT_SUPPORT_READ = 809;
    /**
     * 体脂数据：读取support
     */
    int CMD_TYPE_BODY_SUPPORT_READ = 810;
    /**
     * 删除之前下发的userList
     */
    int CMD_TYPE_USER_LIST_DELETE = 813;
    String EXTRA_TYPE_USER_LIST_DELETE = "extra_type_user_list_delete";
    /**
     * 单个用户信息修改：适用于修改Algorithm算法
     */
    int CMD_TYPE_USER_INFO_MODIFY = 814;
    String EXTRA_TYPE_USER_INFO_MODIFY = "extra_type_user_info_modify";
    /**
     * 重新下发连接alone消息
     */
    int CMD_TYPE_WIFI_CONNECT_STATUS = 815;
    /**
     * 删除app本地已下发的userList
     */
    int CMD_TYPE_USER_DEFINED_LIST_DELETE = 816;
    /**
     * Unlike the lowercase keys above, this key and the ones after it use uppercase values, so
     * callers must use the constant and not retype the string.
     */
    String EXTRA_TYPE_USER_DEFINED_LIST_DELETE = "EXTRA_TYPE_USER_DEFINED_LIST_DELETE";
    /**
     * 修改是否立即断开蓝牙连接的逻辑
     */
    int CMD_TYPE_NOTIFY_DELAY_DISCONNECT = 817;
    /**
     * 更新已领取的保底测量记录
     */
    int CMD_TYPE_UPDATE_MEASURE_RECORD = 818;
    String EXTRA_TYPE_UPDATE_MEASURE_RECORD = "EXTRA_TYPE_UPDATE_MEASURE_RECORD";
    /**
     * 升级：thirdOTA
     */
    int CMD_TYPE_START_OTA = 819;
    /**
     * The OTA command has two argument keys, one for a version and one for other data.
     */
    String EXTRA_TYPE_START_OTA_VERSION = "EXTRA_TYPE_START_OTA_VERSION";
    String EXTRA_TYPE_START_OTA_OTHER = "EXTRA_TYPE_START_OTA_OTHER";

}
