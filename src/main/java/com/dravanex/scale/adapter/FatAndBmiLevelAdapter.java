package com.dravanex.scale.adapter;

import com.dravanex.scale.model.BleScaleData;

/**
 * Bodyfat 和 Bmi的评级
 */
public abstract class FatAndBmiLevelAdapter {

    /**
     * 获取 bodyfat 评级
     * @param data 测量数据
     * @return bodyfat 评级
     */
    public abstract int getBodyfatLevel(BleScaleData data);



    /**
     * 获取 bmi 评级
     * @param data 测量数据
     * @return bmi 评级
     */
    public abstract int getBmiLevel(BleScaleData data);

}
