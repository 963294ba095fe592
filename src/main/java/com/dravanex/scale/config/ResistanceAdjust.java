package com.dravanex.scale.config;

import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

/**
 * 阻抗调整接口
 */
public interface ResistanceAdjust {

    /**
     * 从服务器获取标准数据时计算结果返回的接口
     */
    ScaleMeasuredBean adjustResistance(ScaleMeasuredBean bleUtilBean);

    /**
     * 八电极计算算法，由应用层本地计算
     */
    ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean bleUtilBean, boolean isMale, BleUser bleUser);

    /**
     * 是否需要通过服务从器获取标准数据
     *
     * @param bleMacName      蓝牙mac地址
     * @param internalModel   秤内更型号
     * @param scaleUnit       秤当前的测量单位
     * @param currentScaleMac 当前秤mac地址
     */
    boolean shouldOfferEightResData(String bleMacName, String internalModel, String scaleUnit, int currentScaleMac);
}
