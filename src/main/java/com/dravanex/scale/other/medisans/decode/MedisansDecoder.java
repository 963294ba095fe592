package com.dravanex.scale.other.medisans.decode;

import java.util.UUID;

/**
 * Decodes notifications from the scale and drives its measure state; replies go out through the
 * callback rather than being written directly.
 */
public interface MedisansDecoder {
    /**
     * 数据到来
     *
     * @param uuid
     * @param data
     */
    void decodeData(UUID uuid, byte[] data);

    /**
     * 同步时间
     */
    void syncTime();

    /**
     * 更改测量状态
     *
     * @param newState
     */
    void changeMeasureState(int newState);
}
