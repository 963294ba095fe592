package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;

import java.util.List;

/**
 * 传递数据
 */
public interface QNScaleDataListener {

    //获取不稳定体重
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    //传递数据
    void onGetScaleData(QNBleDevice device, QNScaleData scaleData);

    //传递存储数据
    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storeDataList);

    //传递电量
    void onGetElectric(QNBleDevice device, int electric);

    //秤状态
    void onScaleStateChange(QNBleDevice device, int status);

    //秤事件
    void onScaleEventChange(QNBleDevice device, int event);

    //获取SN
    void readSnComplete(QNBleDevice device, String sn);
}
