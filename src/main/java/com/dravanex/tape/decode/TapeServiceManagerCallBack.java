package com.dravanex.tape.decode;

import android.content.Context;

import com.dravanex.tape.model.TapeUser;

/**
 * TapeServiceManagerCallBack
 * 智能卷尺蓝牙连接的回调
 */
public interface TapeServiceManagerCallBack {

    /**
     * 开启设备连接
     *
     * @param context 上下文
     * @param user    蓝牙设备的用户信息
     */
    void startConnect(Context context, TapeUser user);

    /**
     * 停止设备连接
     */
    void stopConnect();
}
