package com.dravanex.tape.decode;

import java.util.UUID;

/**
 * TapeDecoder
 * 智能卷尺数据解析接口
 */
public interface TapeDecoder {
    /**
     * 解析测量数据
     *
     * @param deviceMac 数据来源的UUID
     * @param data      测量数据
     */
    void decode(UUID deviceMac, byte[] data);
}
