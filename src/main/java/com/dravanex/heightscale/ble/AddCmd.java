/*
 * Lets a caller queue raw bytes to be sent to the device.
 */
package com.dravanex.heightscale.ble;

/**
 * 功能：增加发送命令接口
 */
public interface AddCmd {
    void addCmd(byte[] data);
}
