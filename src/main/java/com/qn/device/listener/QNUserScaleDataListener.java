package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;

//传递数据
public interface QNUserScaleDataListener extends QNScaleDataListener {

    //用户注册完毕
    void registerUserComplete(QNBleDevice device, QNUser user);

    //获取上一次数据的hmac编码
    String getLastDataHmac(QNBleDevice device, QNUser user);
}
