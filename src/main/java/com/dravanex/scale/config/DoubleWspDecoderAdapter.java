/*
 * Callback interface that sends a WSPWiFIInfo and reports a boolean result.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.WSPWiFIInfo;

public interface DoubleWspDecoderAdapter {


    /**
     * 加密传输wifi信息
     */
    boolean sendWIFIInfo(WSPWiFIInfo wspWiFIInfo);
}
