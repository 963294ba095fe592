package com.dravanex.tape.decode;

import com.dravanex.tape.model.TapeMeasureResult;

/**
 * TapeDecoderCallback
 */
public interface TapeDecoderCallback {

    /**
     * 智能卷尺测量状态回调
     *
     * @param disconCode 蓝牙通信断开码
     */
    void onMeasureStateChange(int disconCode);


    /**
     * 获取卷尺测量结果
     *
     * @param tapeMeasureResult 卷尺测量结果
     */
    void onGetMeasureTapeResult(TapeMeasureResult tapeMeasureResult);

    /**
     * Invoked by the decoder when a frame carries byte 15 equal to 0x31, in place of delivering a
     * result.
     */
    void disConnect();


}
