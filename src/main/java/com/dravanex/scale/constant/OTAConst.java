/*
 * Bluetooth UUIDs and plain-string action names for firmware OTA. Each UUID is a 16-bit value
 * (0x8018 and 0x8020 to 0x8023) expanded on the standard Bluetooth base UUID. The action strings
 * carry no package prefix.
 */
package com.dravanex.scale.constant;

import java.util.UUID;

public interface OTAConst {
    UUID UUID_OTA_SERVICES = UUID.fromString("00008018-0000-1000-8000-00805f9b34fb");
    UUID UUID_OTA_RECV = UUID.fromString("00008020-0000-1000-8000-00805f9b34fb");
    UUID UUID_OTA_PROGRESS = UUID.fromString("00008021-0000-1000-8000-00805f9b34fb");
    UUID UUID_OTA_COMMAND = UUID.fromString("00008022-0000-1000-8000-00805f9b34fb");
    UUID UUID_OTA_CUSTOMER = UUID.fromString("00008023-0000-1000-8000-00805f9b34fb");

    String ACTION_OTA_START = "action_ota_start";//ota开始
    String ACTION_OTA_UPGRADING = "action_ota_upgrading";//ota进行中
    String ACTION_OTA_COMPLETED = "action_ota_completed";//ota成功完成
    String ACTION_OTA_FAILED = "action_ota_failed";//ota进行中失败
    String ACTION_OTA_PROGRESS = "action_ota_progress";//ota进度
    String EXTRA_OTA_PROGRESS = "extra_ota_progress";//ota进度值
}
