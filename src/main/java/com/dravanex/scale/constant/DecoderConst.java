/*
 * Holds the shared constants for scale decoding: a year-2000 epoch base chosen at run time, timing
 * and weight values, string keys for broadcast actions and the extras that go with them,
 * measurement state codes, a battery sentinel and scene names. As interface fields, every value is
 * implicitly public, static and final, so any class can read them by name or inherit them by
 * implementing the interface. The one method, getBaseTime2000YearSeconds, is the only logic here.
 * It reads BleScaleData.NOW_APP_ID on each call rather than once, so its answer follows that
 * field's current value. Most action keys have one or more EXTRA_ keys that share their suffix,
 * which is how payload keys are grouped with their action.
 */
package com.dravanex.scale.constant;

import com.dravanex.qnble.utils.QNBleLogger;
import com.dravanex.scale.model.BleScaleData;

/**
 * Implementers inherit only the fields, not the static method. Java does not inherit static
 * interface methods, so the method must always be called as
 * DecoderConst.getBaseTime2000YearSeconds().
 */
public interface DecoderConst {

    /**
     * UTC+8 midnight comes eight hours before UTC midnight, so this is the smaller of the two
     * bases. Anything counted from it differs from a count based on the UTC base by exactly 28800
     * seconds.
     */
    long BASE_TIME_2000_YEAR_SECONDS_EAST_EIGHT = 946656000L;//东八区2000.1.1 0点距1970.1.1 0点(UTC)的秒数
    /**
     * 28800 is 8 × 3600, the UTC+8 offset in seconds, so this works out to 946656000 + 28800 =
     * 946684800.
     */
    long BASE_TIME_2000_YEAR_SECONDS = BASE_TIME_2000_YEAR_SECONDS_EAST_EIGHT + 28800L;//UTC 2000.1.1 0点距1970.1.1 0点(UTC)的秒数

    /**
     * Chooses which epoch base the time sync uses: the UTC base when BleScaleData.NOW_APP_ID
     * matches the app id it is compared with, otherwise the UTC+8 base. The choice between
     * branches shifts the result by exactly 28800, so a value built with one base and read with
     * the other is off by eight hours.
     */
    static long getBaseTime2000YearSeconds() {
        // Uses equals, not ==, so an app id string built at run time with the same content still
        // selects the UTC branch.
        if (BleScaleData.RENPHO_APP_ID.equals(BleScaleData.NOW_APP_ID)) {//切换逻辑了
            // Each call that takes this branch writes one debug line, marked as the new time-sync
            // path, with the UTC base value.
            QNBleLogger.d("同步时间新逻辑 BASE_TIME_2000_YEAR_SECONDS " + BASE_TIME_2000_YEAR_SECONDS);
            return BASE_TIME_2000_YEAR_SECONDS;
        }
        // Every id that does not match falls through to here, including one that was never set. It
        // logs the old time-sync path and returns the UTC+8 base.
        QNBleLogger.d("同步时间旧逻辑 BASE_TIME_2000_YEAR_SECONDS_EAST_EIGHT " + BASE_TIME_2000_YEAR_SECONDS_EAST_EIGHT);
        return BASE_TIME_2000_YEAR_SECONDS_EAST_EIGHT;
    }

    /**
     * These two timing values come in the same unit. The cast time of 4500 is three times this
     * 1500 delay, and the two add up to 6000.
     */
    long DELAY_PREPARE_MEASURE_FAT = 1500L;
    long MEASURE_FAT_CAST_TIME = 4500L;

    /**
     * Declared as double, so integer readings combined with these values are promoted, not
     * truncated. For example, 725 / DEFAULT_DIVISION is 72.5, while 725 / 10 in int arithmetic
     * gives 72.
     */
    double MAX_WEIGHT = 300.0;
    double DEFAULT_DIVISION = 10.0;
    //------------------------称重仪成品相关-----------------------------
    /**
     * 秤信息
     */
    String EXTRA_SCALE = "com.dravanex.scale.constant.EXTRA_SCALE";
    /**
     * 用户信息
     */
    String EXTRA_USER = "com.dravanex.scale.constant.EXTRA_USER";
    /**
     * 是否不检查GPS权限
     */
    String EXTRA_NOT_CHECK_GPS_PERMISSION = "com.dravanex.scale.constant.EXTRA_NOT_CHECK_GPS_PERMISSION";
    /**
     * 实时体重
     */
    String BROADCAST_GET_REAL_TIME_WEIGHT = "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT";
    /**
     * 实时体重值
     */
    String EXTRA_WEIGHT = "com.dravanex.scale.constant.EXTRA_WEIGHT";
    /**
     * 实时左体重值
     */
    String EXTRA_WEIGHT_LEFT = "com.dravanex.scale.constant.EXTRA_WEIGHT_LEFT";
    /**
     * 是否是18888屏幕的体脂秤
     */
    String EXTRA_IS_18888_SCREEN = "com.dravanex.scale.constant.EXTRA_IS_18888_SCREEN";
    /**
     * 是否是孕妇
     */
    String EXTRA_IS_PREGNANT_WOMAN = "com.dravanex.scale.constant.EXTRA_IS_PREGNANT_WOMAN";
    /**
     * 是否抱着宝宝
     */
    String EXTRA_IS_HOLD_BABY = "com.dravanex.scale.constant.EXTRA_IS_HOLD_BABY";
    /**
     * lb停重精度
     */
    String EXTRA_LB_PRECISION = "com.dravanex.scale.constant.EXTRA_LB_PRECISION";
    /**
     * 实时数据
     */
    String BROADCAST_GET_REAL_TIME_DATA = "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA";
    /**
     * 实时模式测量数据
     */
    String EXTRA_MEASURED_DATA = "com.dravanex.scale.constant.EXTRA_MEASURED_DATA";

    /**
     * 原始实时数据
     */
    String BROADCAST_GET_ORIGIN_REAL_TIME_DATA = "com.dravanex.scale.constant.BROADCAST_GET_ORIGIN_REAL_TIME_DATA";
    /**
     * 原始实时数据内容
     */
    String EXTRA_ORIGIN_MEASURED_DATA = "com.dravanex.scale.constant.EXTRA_ORIGIN_MEASURED_DATA";
    /**
     * 存储数据
     */
    String BROADCAST_GET_STORE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA";
    /**
     * 存储数据值
     */
    String EXTRA_STORE_DATAS = "com.dravanex.scale.constant.EXTRA_STORE_DATAS";
    /**
     * 秤支持的单位列表
     */
    String BROADCAST_GET_SCALE_SUPPORT_UNIT_LIST = "com.dravanex.scale.constant.BROADCAST_GET_SCALE_SUPPORT_UNIT_LIST";
    /**
     * 秤支持的单位列表
     */
    String EXTRA_SCALE_SUPPORT_UNIT_LIST = "com.dravanex.scale.constant.EXTRA_SCALE_SUPPORT_UNIT_LIST";
    /**
     * 获取秤电量异常报警
     */
    String EXTRA_BATTERY_DATA = "com.dravanex.scale.constant.EXTRA_BATTERY_DATA";
    /**
     * 获取秤电量异常报警
     */
    String BROADCAST_GET_BATTERY_DATA = "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA";
    /**
     * 获取是否支持心率测试
     */
    String EXTRA_IS_SUPPORT_HEART_DATA = "com.dravanex.scale.constant.IS_SUPPORT_HEART_DATA";
    /**
     * 获取是否支持心率测试
     */
    String BROADCAST_GET_IS_SUPPORT_HEART_DATA = "com.dravanex.scale.constant.BROADCAST_GET_IS_SUPPORT_DATA";

    /**
     * 果蔬秤实时皮重
     */
    String BROADCAST_FOODIET_BLE_PEEL = "com.dravanex.scale.constant.BROADCAST_FOODIET_BLE_PEEL";
    /**
     * This action's result travels under EXTRA_SET_SCALE_OVERTIME_RESULT, declared below with the
     * same suffix.
     */
    String BROADCAST_SET_SCALE_OVERTIME_RESULT = "com.dravanex.scale.constant.BROADCAST_SET_SCALE_OVERTIME_RESULT";
    /**
     * Its payload key is EXTRA_SWITCH_MICRO_MEASURE_MODE_RESULT, which shares this suffix.
     */
    String BROADCAST_SWITCH_MICRO_MEASURE_MODE_RESULT = "com.dravanex.scale.constant.BROADCAST_SWITCH_MICRO_MEASURE_MODE_RESULT";
    /**
     * No EXTRA_ key here shares the FOOD_SCALE_DATA suffix, so naming alone ties no payload key to
     * this action.
     */
    String BROADCAST_GET_FOOD_SCALE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA";
    /**
     * 果蔬秤实时皮重值
     */
    String EXTRA_IS_WEIGHT_PEEL = "com.dravanex.scale.constant.EXTRA_IS_WEIGHT_PEEL";
    /**
     * 设置秤自动关机时间的结果
     */
    String EXTRA_SET_SCALE_OVERTIME_RESULT = "com.dravanex.scale.constant.EXTRA_SET_SCALE_OVERTIME_RESULT";
    /**
     * 设置秤的微小体重测量模式的结果
     */
    String EXTRA_SWITCH_MICRO_MEASURE_MODE_RESULT = "com.dravanex.scale.constant.EXTRA_SWITCH_MICRO_MEASURE_MODE_RESULT";
    /**
     * 果蔬秤返回的数据是否是负数
     */
    String EXTRA_IS_WEIGHT_NEGATIVE = "com.dravanex.scale.constant.EXTRA_IS_WEIGHT_NEGATIVE";
    /**
     * 果蔬秤是否称重过载
     */
    String EXTRA_IS_WEIGHT_OVERLOAD = "com.dravanex.scale.constant.EXTRA_IS_WEIGHT_OVERLOAD";
    /**
     * 秤广播扫描数据
     */
    String EXTRA_SCAN_RESULT_DATA = "com.dravanex.scale.constant.EXTRA_SCAN_RESULT_DATA";
    /**
     * 秤广播带有信号强度的数据
     */
    String EXTRA_SCAN_RESULT_DATA_NEW = "com.dravanex.scale.constant.EXTRA_SCAN_RESULT_DATA_NEW";
    /**
     * 秤版本号
     */
    String EXTRA_SCALE_VERSION = "com.dravanex.scale.constant.EXTRA_SCALE_VERSION";
    /**
     * 秤稳定性
     */
    String EXTRA_IS_STEADY = "com.dravanex.scale.constant.EXTRA_IS_STEADY";
    /**
     * 秤的单位转化率
     */
    String EXTRA_WEIGHTRADIO = "com.dravanex.scale.constant.EXTRA_WEIGHTRADIO";
    /**
     * 秤是否处于待机状态
     */
    String EXTRA_IS_STANDBY = "com.dravanex.scale.constant.EXTRA_IS_STANDBY";
    /**
     * 是否支持app切换单位功能
     */
    String EXTRA_IS_SUPPORT_APP_SWITCH_UNIT = "com.dravanex.scale.constant.EXTRA_IS_SUPPORT_APP_SWITCH_UNIT";
    /**
     * 是否支持计算皮重功能
     */
    String EXTRA_IS_SUPPORT_APP_PEEL = "com.dravanex.scale.constant.EXTRA_IS_SUPPORT_APP_PEEL";
    /**
     * 支持的单位列表
     */
    String EXTRA_SUPPORT_UNIT_LIST = "com.dravanex.scale.constant.EXTRA_SUPPORT_UNIT_LIST";
    /**
     * 待机时间
     */
    String EXTRA_SCALE_OVERTIME = "com.dravanex.scale.constant.EXTRA_SCALE_OVERTIME";
    /**
     * 获取当前单位的转化率
     */
    String EXTRA_CUR_UNIT_RATIO = "com.dravanex.scale.constant.EXTRA_CUR_UNIT_RATIO";
    /**
     * 是否支持设置自动关机时间
     */
    String EXTRA_IS_SUPPORT_SET_SCALE_OVERTIME = "com.dravanex.scale.constant.EXTRA_IS_SUPPORT_SET_SCALE_OVERTIME";

    /**
     * 是否支持设置微小体重锁定精度
     */
    String EXTRA_IS_SUPPORT_MICRO_MEASURE_MODE = "com.dravanex.scale.constant.IS_SUPPORT_MICRO_MEASURE_MODE";
    /**
     * 秤蓝牙版本号
     */
    String EXTRA_BLE_VERSION = "com.dravanex.scale.constant.EXTRA_BLE_VERSION";
    /**
     * 食物秤的最大称量
     */
    String EXTRA_FOODIET_MAX_WEIGHT = "com.dravanex.scale.constant.FOODIET_MAX_WEIGHT";
    /**
     * This action and the _NEW one on the next line have different string values, so code
     * listening for one never matches the other.
     */
    String BROADCAST_FOOD_GET_SCALE = "com.dravanex.scale.constant.BROADCAST_FOOD_GET_SCALE";
    String BROADCAST_FOOD_GET_SCALE_NEW = "com.dravanex.scale.constant.BROADCAST_FOOD_GET_SCALE_NEW";

    /**
     * 写入称的模式
     */
    String BROADCAST_WRITE_SCALE_MODEL = "com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL";
    /**
     * 写入称的mac地址
     */
    String EXTRA_WRITE_SCALE_MODEL_MAC = "com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_MAC";
    /**
     * 写称模式内部转换用
     */
    String EXTRA_WRITE_SCALE_MODEL_INTERNALMODEL = "com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_INTERNALMODEL";
    /**
     * 写入称的模式写入成功广播
     */
    String BROADCAST_WRITE_SCALE_MODEL_SUCCESS = "com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL_SUCCESS";
    /**
     * 写入称的模式写入失败广播
     */
    String BROADCAST_WRITE_SCALE_MODEL_FAIL = "com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL_FAIL";

    /**
     * 体脂秤配网结束
     */
    String BROADCAST_ACTION_END_AUTOMATION = "com.dravanex.scale.constant.broadcast_action_end_automation";
    /**
     * The action above and this extra use lowercase values, unlike most keys in this interface.
     * Any string comparison must use the lowercase form exactly.
     */
    String EXTRA_END_AUTOMATION = "com.dravanex.scale.constant.extra_end_automation";
    /**
     * 秤返回鉴权信息
     */
    String BROADCAST_GET_SN = "com.dravanex.scale.constant.BROADCAST_GET_SN";
    /**
     * Payload key for BROADCAST_GET_SN above, which the Javadoc describes as the scale's
     * authentication information.
     */
    String EXTRA_GET_SN = "com.dravanex.scale.constant.EXTRA_GET_SN";
    /**
     * 设置秤测脂功能是否打开的返回结果
     */
    String BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT = "com.dravanex.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT";
    /**
     * Carries the result for BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT, which reports whether
     * switching fat measurement on or off was accepted.
     */
    String EXTRA_SET_NORMAL_SCALE_MEASURE_FAT_RESULT = "com.dravanex.scale.constant.EXTRA_SET_NORMAL_SCALE_MEASURE_FAT_RESULT";

    /**
     * 体脂秤访客模式注册数据
     */
    String BROADCAST_VA_USER_REGISTER_DATA = "com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA";
    /**
     * 体脂秤访客模式测量数据
     */
    String BROADCAST_VA_USER_VISIT_DATA = "com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA";
    /**
     * 体脂秤访客模式删除数据
     */
    String BROADCAST_VA_USER_DELETE_DATA = "com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA";

    /**
     * 修改一个已注册的用户
     */
    String BROADCAST_VA_UPDATE_USERINFO_WITHOUT_VISIT = "com.dravanex.scale.constant.BROADCAST_VA_UPDATE_USERINFO_WITHOUT_VISIT";
    /**
     * The index and result keys both carry the prefix of
     * BROADCAST_VA_UPDATE_USERINFO_WITHOUT_VISIT, grouping both values under that one action.
     */
    String EXTRA_VA_UPDATE_USERINFO_WITHOUT_VISIT_INDEX = "com.dravanex.scale.constant.EXTRA_VA_UPDATE_USERINFO_WITHOUT_VISIT_INDEX";
    String EXTRA_VA_UPDATE_USERINFO_WITHOUT_VISIT_RESULT = "com.dravanex.scale.constant.EXTRA_VA_UPDATE_USERINFO_WITHOUT_VISIT_RESULT";

    /**
     * 用户注册返回信息
     */
    String BROADCAST_GET_USER_REGISTER_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA";
    /**
     * Each user-management action in this block is followed by exactly one EXTRA_ key with the
     * same suffix.
     */
    String EXTRA_USER_REGISTER_DATA = "com.dravanex.scale.constant.EXTRA_USER_REGISTER_DATA";
    /**
     * 删除用户信息返回结果
     */
    String BROADCAST_GET_USER_DELETE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA";
    String EXTRA_USER_DELETE_DATA = "com.dravanex.scale.constant.EXTRA_USER_DELETE_DATA";
    /**
     * 删除用户信息返回结果(携带注册信息)
     */
    String BROADCAST_GET_USER_DEFINED_DELETE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA";
    /**
     * This is separate from EXTRA_USER_DELETE_DATA. The "defined" action is the variant that, per
     * its Javadoc, also carries registration information.
     */
    String EXTRA_USER_DEFINED_DELETE_DATA = "com.dravanex.scale.constant.EXTRA_USER_DEFINED_DELETE_DATA";
    /**
     * 体脂称测量数据返回结果
     */
    String BROADCAST_GET_USER_VISIT_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA";
    String EXTRA_USER_VISIT_DATA = "com.dravanex.scale.constant.EXTRA_USER_VISIT_DATA";

    /**
     * 设置体脂称连接的wifi的状态
     */
    String BROADCAST_GET_WIFI_CONNECT_STATUS = "com.dravanex.scale.constant.WIFI_CONNECT_STATUS";
    /**
     * The action value above lacks the BROADCAST_GET_ part of its field name, while this extra's
     * value keeps EXTRA_. Match on the string values, not on the field names.
     */
    String EXTRA_WIFI_CONNECT_STATUS = "com.dravanex.scale.constant.EXTRA_WIFI_CONNECT_STATUS";
    /**
     * 准备读取体重体脂数据
     */
    String BROADCAST_ON_READY_READ_WEIGHT_BODY_DATA = "com.dravanex.scale.constant.BROADCAST_ON_READY_READ_WEIGHT_BODY_DATA";

    /**
     * 和秤同步用户信息成功后回调此结果
     */
    String BROADCAST_ON_SYNC_USER_INFO_COMPLETE = "com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE";
    /**
     * The user id, index and result keys all carry the EXTRA_ON_SYNC_USER_ prefix, grouping them
     * under BROADCAST_ON_SYNC_USER_INFO_COMPLETE.
     */
    String EXTRA_ON_SYNC_USER_ID = "com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_ID";
    String EXTRA_ON_SYNC_USER_INDEX = "com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_INDEX";
    String EXTRA_ON_SYNC_USER_RESULT = "com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_RESULT";

    /**
     * 脂肪秤锁定之后测得的体重信息
     */
    String BROADCAST_GET_STABLE_WEIGHT = "com.dravanex.scale.constant.BROADCAST_GET_STABLE_WEIGHT";
    /**
     * The value drops the EXTRA_ prefix that the field name has, so use the string as written.
     */
    String EXTRA_STABLE_WEIGHT = "com.dravanex.scale.constant.STABLE_WEIGHT";

    /**
     * 是否支持OTA
     */
    String BROADCAST_GET_SCALE_OTA_INFO = "com.dravanex.scale.constant.BROADCAST_GET_SCALE_OTA_INFO";
    /**
     * The two version keys and the support flag share the OTA grouping of
     * BROADCAST_GET_SCALE_OTA_INFO above.
     */
    String EXTRA_OTA_SCALE_VERSION = "com.dravanex.scale.constant.EXTRA_OTA_SCALE_VERSION";
    String EXTRA_OTA_BLE_VERSION = "com.dravanex.scale.constant.EXTRA_OTA_BLE_VERSION";
    String EXTRA_IS_SUPPORT_OTA = "com.dravanex.scale.constant.EXTRA_IS_SUPPORT_OTA";

    //获取硬件版本
    String BROADCAST_GET_SCALE_HARDWARE_VERSION = "com.dravanex.scale.constant.BROADCAST_GET_SCALE_HARDWARE_VERSION";
    String EXTRA_SCALE_HARDWARE_VERSION = "com.dravanex.scale.constant.EXTRA_SCALE_HARDWARE_VERSION";

    //OTA升级进度
    String BROADCAST_GET_OTA_PROGRESS = "com.dravanex.scale.constant.BROADCAST_GET_OTA_PROGRESS";
    /**
     * This key is not OTAConst.EXTRA_OTA_PROGRESS, whose value is the bare extra_ota_progress. The
     * two strings differ, so the keys are not interchangeable.
     */
    String EXTRA_OTA_PROGRESS = "com.dravanex.scale.constant.EXTRA_OTA_PROGRESS";

    /**
     * 血压枕获取测量的地点
     */
    String BROADCAST_GET_WSP_BOW_LOCATION = "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION";
    /**
     * Each blood-pressure-pillow (WSP) action has a single EXTRA_ key with the same suffix.
     */
    String EXTRA_WSP_BOW_LOCATION = "com.dravanex.scale.constant.EXTRA_WSP_BOW_LOCATION";
    /**
     * 血压枕获取测量的sn
     */
    String BROADCAST_GET_WSP_BOW_SN = "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN";
    String EXTRA_GET_WSP_BOW_SN = "com.dravanex.scale.constant.EXTRA_GET_WSP_BOW_SN";

    /**
     * 血压枕获取wifi信息
     */
    String BROADCAST_WSP_WIFI_INFO = "broadcast_wsp_wifi_info";
    /**
     * Both WSP wifi keys are bare lowercase strings without the package prefix the other keys
     * carry. They still differ from every other value in this interface and in OTAConst's bare
     * action names.
     */
    String EXTRA_WSP_WIFI_INFO = "extra_wsp_wifi_info";

    /**
     * 血压枕复位返回的结果
     */
    String BROADCAST_GET_WSP_RESET_RESULT = "com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT";
    String EXTRA_GET_WSP_RESET_RESULT = "com.dravanex.scale.constant.EXTRA_GET_WSP_RESET_RESULT";

    /**
     * 八电极秤覆盖用户信息完成
     */
    String BROADCAST_EIGHT_RES_OVERWRITE_COMPLETE = "com.dravanex.scale.constant.BROADCAST_EIGHT_RES_OVERWRITE_COMPLETE";
    /**
     * Both overwrite extras drop the EXTRA_ prefix in their values. COMPLETE and RESULT are
     * separate keys under the same action.
     */
    String EXTRA_EIGHT_RES_OVERWRITE_COMPLETE = "com.dravanex.scale.constant.EIGHT_RES_OVERWRITE_COMPLETE";
    String EXTRA_EIGHT_RES_OVERWRITE_RESULT = "com.dravanex.scale.constant.EIGHT_RES_OVERWRITE_RESULT";

    /**
     * 修改秤锁定阻抗误差返回结果
     */
    String BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT = "com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT";
    /**
     * 修改秤锁定阻抗用
     */
    String EXTRA_UPDATE_IDENTIFY_WEIGHT = "com.dravanex.scale.constant.EXTRA_UPDATE_IDENTIFY_WEIGHT";

    /**
     * 设置固件配置用户配置的返回
     */
    String BROADCAST_SET_USER_SCALE_CONFIG_RESULT = "com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT";
    /**
     * Result key for the user scale-config action. The VA config result below uses a separate
     * action and key pair.
     */
    String EXTRA_SET_USER_SCALE_CONFIG_RESULT = "com.dravanex.scale.constant.EXTRA_SET_USER_SCALE_CONFIG_RESULT";

    /**
     * 设置固件配置VA用户配置的返回
     */
    String BROADCAST_SET_VA_SCALE_CONFIG_RESULT = "com.dravanex.scale.constant.BROADCAST_SET_VA_SCALE_CONFIG_RESULT";
    String EXTRA_SET_VA_SCALE_CONFIG_RESULT = "com.dravanex.scale.constant.EXTRA_SET_VA_SCALE_CONFIG_RESULT";

    /**
     * 读取秤存储的userinfo信息返回结果
     */
    String BROADCAST_VA_READ_SCALE_USERINFO_RESULT = "com.dravanex.scale.constant.BROADCAST_VA_READ_SCALE_USERINFO_RESULT";
    /**
     * Two payload keys under BROADCAST_VA_READ_SCALE_USERINFO_RESULT: the registered indexes and
     * the user-info list.
     */
    String EXTRA_VA_READ_SCALE_REGISTER_INDEXES_RESULT = "com.dravanex.scale.constant.EXTRA_VA_READ_SCALE_REGISTER_INDEXES_RESULT";
    String EXTRA_VA_READ_SCALE_USERINFO_LIST_RESULT = "com.dravanex.scale.constant.EXTRA_VA_READ_SCALE_USERINFO_LIST_RESULT";
    /**
     * VA秤返回普通信息数据
     */
    String BROADCAST_GET_VA_SCALE_INFO = "com.dravanex.scale.constant.BROADCAST_GET_VA_SCALE_INFO";

    /**
     * 回调秤修改用户信息时候是否是无访客模式的广播描述
     */
    String BROADCAST_GET_IS_SUPPORT_UPDATE_USERINFO_WITHOUT_VISIT = "com.dravanex.scale.constant.BROADCAST_GET_IS_SUPPORT_UPDATE_USERINFO_WITHOUT_VISIT";
    /**
     * This key and the three below are bare lowercase strings, unlike the prefixed action they
     * accompany.
     */
    String EXTRA_IS_SUPPORT_UPDATE_USERINFO_WITHOUT_VISIT = "extra_is_support_update_userinfo_without_visit";
    /**
     * 获取秤支持功能描述
     */
    String BROADCAST_GET_DEVICE_SUPPORT_FUNCTION = "com.dravanex.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION";
    /**
     * 是否支持控制测脂功能
     */
    String EXTRA_IS_SUPPORT_CONTROL_FAT_MEASUREMENT = "extra_is_support_control_fat_measurement";
    /**
     * 是否支持阻抗误差功能
     */
    String EXTRA_IS_SUPPORT_IDENTIFY_WEIGHT = "extra_is_support_identify_weight";

    /**
     * 存储数据的userinfo信息描述
     */
    String EXTRA_IS_STORAGE_DATA_HAS_USERINFO = "extra_is_storage_data_has_userinfo";

    /**
     * The measurement state codes run 5 through 11 without gaps. None of them overlaps the codes
     * in DoubleConst, which start at 20, so one int can hold a code from either set without
     * ambiguity.
     */
    int STATE_START_MEASURE = 5;
    int STATE_REAL_TIME = 6;
    int STATE_BODYFAT = 7;
    int STATE_HEART_RATE = 8;
    /**
     * The order of the numbers is not the order of a measurement. For example, a check like state
     * >= STATE_MEASURE_COMPLETED would also accept STATE_REAL_TIME_HEIGHT (10) and
     * STATE_MEASURE_FAIL (11).
     */
    int STATE_MEASURE_COMPLETED = 9;
    int STATE_REAL_TIME_HEIGHT = 10;
    int STATE_MEASURE_FAIL = 11;

    /**
     * Negative, so it can never equal a zero or positive battery reading. Compare against this
     * constant rather than testing for zero.
     */
    int NONE_BATTERY_VALUE = -1;

    //使用一个场景才会去注册体脂秤用户
    String SCENE_REGISTER_SCALE_USER = "scene_register_scale_user";
    //在连接时就去覆盖秤的用户信息
    String SCENE_OVERWRITE_WHEN_CONNECT = "scene_overwrite_when_connect";
}
