package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 *  系统蓝牙开关状态监听类
 */
public interface QNBleStateListener {
    //系统蓝牙开关状态
    void onBleSystemState(QNBLEState qnbleState);
}
