package com.dravanex.heightscale.decoder;

import com.dravanex.heightscale.config.HeightScaleWifiDecoder;

/**
 * 身高秤解码器接口
 */
public interface HeightScaleDecoder extends HeightScaleWifiDecoder {

}
