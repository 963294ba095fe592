package com.dravanex.scale.other.medisans.decode;

import com.dravanex.scale.other.medisans.model.MedisansMesureData;
import com.dravanex.scale.other.medisans.model.MedisansScaleUser;

/**
 * Receives everything the decoder produces; onWriteBleData carries bytes the caller must write to
 * the device.
 */
public interface MedisansDecoderCallback {

    /**
     * 发送数据
     *
     * @param datas
     */
    void onWriteBleData(byte[] datas);

    /**
     * 测量过程中状态发生改变
     *
     * @param bleState
     */
    void onMeasureStateChange(int bleState);

    /**
     * 获取实时测量数据
     *
     * @param weight
     */
    void onGetRealTimeWeight(double weight);

    /**
     * 获取稳定体重数据
     *
     * @param weight
     * @param isStabilized
     */
    void getStableWeightData(double weight, int isStabilized);

    /**
     * 获取测量数据
     *
     * @param user
     * @param data
     */
    void onGetMeasureData(MedisansScaleUser user, MedisansMesureData data);

}
