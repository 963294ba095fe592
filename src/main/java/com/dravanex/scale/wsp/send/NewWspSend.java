package com.dravanex.scale.wsp.send;

import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.model.fuction.NewWspSupportFunction;
import com.dravanex.scale.wsp.model.fuction.ScaleUserGoal;
import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Wsp 发送指令
 *
 */
public interface NewWspSend {

    /**
     * 下发时间
     *
     * @param date 时间
     */
    void syncTime(Date date);

    /**
     * 删除用户
     *
     * @param userIndex 用户index
     * @param key       key
     */
    void deleteUser(int userIndex, int key);

    /**
     * 删除用户
     *
     * @param users 用户列表
     */
    void deleteUserWithDefined(ArrayList<VisitUser> users);

    /**
     * 删除用户
     *
     * @param userIndex 用户列表
     */
    void deleteUserByIndexes(List<Integer> userIndex);

    /**
     * 发送WiFi配网数据
     *
     * @param data wifi 配网数据
     */
    void sendWIFIData(byte[] data);

    /**
     * 写称的单位
     *
     * @param unit 单位
     */
    void writeWeightUnit(int unit);

    /**
     * 启动蓝牙OTA
     * @param otaTotal             ota总包数
     * @param otaPacketOneMsgTotal 每包中小数据总条数
     */
    void startBleOTA(int otaTotal, long otaPacketOneMsgTotal);

    /**
     * 开始扫描Wi-Fi列表
     */
    void startWifiScan();

    /**
     * 回复WiFi指令
     *
     * @param inReplyByte 回复字节
     */
    void writeWifiReply(byte inReplyByte);


    /**
     * 触发扫描结束
     */
    void writeWifiScanOver();


    /**
     * 同步用户信息
     *
     * @param bleUser           用户
     * @param function          支持功能
     */
    void newSyncUserInfo(BleUser bleUser, NewWspSupportFunction function);


    /**
     * 读取设备信息
     */
    void readWspDeviceInfo();

    /**
     * 开关抱婴模式
     * @param hasOpen 开启
     */
    void switchHoldBabyMode(boolean hasOpen);

    /**
     * 设置目标体重
     * @param scaleUserGoal 目标信息
     */
    void setGoal(ScaleUserGoal scaleUserGoal);

    /**
     * 下发体重数值
     * @param weight 体重数值
     * @param type 类型
     */
    void identifyWeight(Double weight, int type);
}
