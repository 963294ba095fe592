package com.dravanex.heightscale.decoder;

import com.dravanex.heightscale.model.CompatHeightScaleConfigResult;
import com.dravanex.heightscale.model.HeightModeStatus;
import com.dravanex.scale.decoder.MeasureCallback;

import java.util.UUID;

/**
 * 身高秤解码器回调
 */
public interface HeightScaleDecoderCallBack extends MeasureCallback {


    /**
     * 发送命令到蓝牙
     *
     * @param uuid
     * @param data
     */
    void onWriteScaleData(UUID uuid, byte[] data);

    /**
     * 读取电量
     *
     * @param uuid
     */
    void readBattery(UUID uuid);

    /**
     * 获取实时电量
     *
     * @param power
     */
    void onGetBatteryInfo(int power);

    /**
     * 是否是心率秤
     *
     * @param isHeartRate
     */
    void isHeartRateScale(boolean isHeartRate);

    /**
     * 获取实时身高
     *
     * @param realTimeHeight 实时身高
     * @param reason         模式状态
     */
    void getRealTimeHeight(double realTimeHeight, HeightModeStatus reason);

    /**
     * 获取实时身高异常
     *
     * @param heightModeStatus 模式状态
     */
    void getRealTimeHeightFail(HeightModeStatus heightModeStatus);

    /**
     * 实时体重
     *
     * @param realTimeWeight
     */
    void onGetRealTimeWeight(double realTimeWeight, HeightModeStatus reason);

    /**
     * 获取到条码
     *
     * @param code
     */
    void onGetBarCode(String code);

    /**
     * 获取条码失败
     */
    void onGetBarCodeFail();

    /**
     * 设置配置的结果
     *
     * @param compatHeightScaleConfigResult
     */
    void onSetCompatConfigResult(CompatHeightScaleConfigResult compatHeightScaleConfigResult);

    /**
     * 开始交互
     */
    void onStartInteracting();

}
