package com.dravanex.scale.decoder;

/**
 * 秤回调，可以连接
 */
public interface FoodMeasureBleCallback extends FoodMeasureCallback {

    /**
     * 蓝牙秤写入的命令
     *
     * @param data
     */
    void writeBleData(byte[] data);

    /**
     * 更新待机状态
     *
     * @param status
     */
    void setStandby(int status);

    /**
     * 去皮开关结果方法
     *
     * @param isOpen
     */
    void onFetchIsStartPeel(boolean isOpen);

    /**
     * 设置超时时间结果
     *
     * @param isSuccess
     */
    void onSetScaleOvertimeResult(boolean isSuccess);

    /**
     * 切换微量测量模式结果
     *
     * @param isSuccess
     */
    void onSwitchMicroMeasureModeResult(boolean isSuccess);
}
