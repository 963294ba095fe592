/*
 * Turns decoder callbacks into broadcasts that stay within the app. Connection state codes go out
 * under BleProfileService's connection-state action together with the device address. Measurement
 * results go out as a parcelable extra under the tape action. setDeviceAddress can replace
 * mDeviceAddress, and each state broadcast uses the address held when it is sent.
 */
package com.dravanex.tape.decode;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.tape.constant.TapeConst;
import com.dravanex.tape.model.TapeMeasureResult;

/**
 * TapeMeasurePresenter
 * 智能卷尺测量结果的Presenter
 */
public class TapeMeasurePresenter {

    protected String mDeviceAddress;
    protected Context mCtx;

    /**
     * 构造方法
     *
     * @param deviceAddress 蓝牙设备MAC
     * @param ctx           上下文
     */
    public TapeMeasurePresenter(String deviceAddress, Context ctx) {
        mDeviceAddress = deviceAddress;
        mCtx = ctx;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.mDeviceAddress = deviceAddress;
    }

    public void onMeasureStateChange(int disconCode) {
        Intent intent = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
        intent.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, disconCode);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }


    /**
     * 获取卷尺的测量结果
     *
     * @param tapeMeasureResult 智能卷尺测量结果
     */
    public void onGetMeasureTapeResult(TapeMeasureResult tapeMeasureResult) {
        // No device address is attached here; receivers read the mac from the result itself.
        Intent intent = new Intent(TapeConst.ACTION_GET_TAPE_MEASURE_DATA);
        intent.putExtra(TapeConst.EXTRA_TAPE_MEASURE_DATA, tapeMeasureResult);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

}
