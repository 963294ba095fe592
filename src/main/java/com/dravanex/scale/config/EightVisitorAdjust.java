package com.dravanex.scale.config;

import com.dravanex.scale.model.ScaleMeasuredBean;

/**
 * 八电极计算算法，系数获取需要从服务器获取，所以会丢给应用层进行计算，SDK内内置的计算方法不开放
 */
public interface EightVisitorAdjust {

    /**
     * 计算算法接口
     *
     * @param currUserId          当前操作用户ID
     * @param scaleMeasuredBean   测量结果实体类
     * @param isSupportPregnantWomen   测量结果是否支持孕妇模式
     */
    ScaleMeasuredBean calcEightVisitorData(String currUserId, ScaleMeasuredBean scaleMeasuredBean,boolean isSupportPregnantWomen);


}
