package com.dravanex.scale.config;

import androidx.annotation.NonNull;

/**
 * 双频秤协议的解密接口，此接口在应用层实现
 */
public interface DoubleDecoderAdapter {
    /**
     * 加密传输wifi信息
     *
     * @param ssid wifi名称
     * @param pwd  wifi密码
     * @return 是否调用成功
     */
    boolean sendWIFIInfo(@NonNull String ssid,
                         @NonNull String pwd,
                         int type,
                         int mode);
}
