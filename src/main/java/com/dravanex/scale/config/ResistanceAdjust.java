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
    ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean bleUtilBean, boolean isRemote, BleUser bleUser);

    /**
     * 是否需要通过服务从器获取标准数据
     *
     * @param mac           蓝牙mac地址
     * @param scene         场景 (DecoderConst.SCENE_*)
     * @param userId        当前用户id
     * @param scaleCategory 秤类型
     */
    boolean shouldOfferEightResData(String mac, String scene, String userId, int scaleCategory);
}
