/*
 * Extends the scale data callbacks with user registration, location sync and factory reset
 * results, SN reads, and a hook that returns the previous data's hmac string for a user.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;

public interface QNWspScaleDataListener extends QNScaleDataListener {
    //用户注册完毕
    void wspRegisterUserComplete(QNBleDevice device, QNUser user);

    //定位
    void wspLocationSyncStatus(QNBleDevice device, boolean result);

    //获取SN
    void wspReadSnComplete(QNBleDevice device, String sn);

    //恢复出厂设置
    void wspRestoreFactorySettings(QNBleDevice device, boolean result);

    //获取上一次数据的hmac编码
    String wspGetLastDataHmac(QNBleDevice device, QNUser user);
}
