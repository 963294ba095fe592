package com.dravanex.heightscale.config;

import com.dravanex.common.decoder.QNBaseDecoder;
import com.dravanex.heightscale.constant.UserMode;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;

/**
 * Implemented by decoders that can push WiFi settings and user QR code URLs to a connected height
 * scale.
 */
public interface HeightScaleWifiDecoder extends QNBaseDecoder {
    /**
     * 设置wifi属性
     * @param wifiInfo wifi相关信息
     * @return 是否发送成功
     */
    boolean sendWIFIInfo(HeightScaleWiFIInfo wifiInfo);

    /**
     * 发送用户id地址
     * @param qrCodeUrl 用户id字符串
     * @param workMode 使用模式
     * @return 是否发送成功,true:成功,false:失败
     */
    boolean sendQrCodeUrl(UserMode workMode, String qrCodeUrl);
}
