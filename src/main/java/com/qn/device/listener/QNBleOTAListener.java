/*
 * Firmware upgrade callbacks for a device: start, ongoing, completion, failure with an error code,
 * and progress as an int.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

public interface QNBleOTAListener {
    //开始升级
    void onOTAStart(QNBleDevice device);

    //升级中
    void onOTAUpgrading(QNBleDevice device);

    //升级完成
    void onOTACompleted(QNBleDevice device);

    //升级失败
    void onOTAFailed(QNBleDevice device, int errorCode);

    //升级进度
    void onOTAProgress(QNBleDevice device, int progress);
}
