/*
 * Relays decoder results to the rest of the app as local broadcasts, each tagged with the device
 * address so receivers can tell scales apart. Its handlers match the decoder callback methods by
 * payload but the class does not implement that interface, so a caller has to forward each event
 * to it. Every send builds a fresh Intent and goes through LocalBroadcastManager with the stored
 * context.
 */
package com.dravanex.scale.other.medisans.decode;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.other.medisans.constant.MedisansConst;
import com.dravanex.scale.other.medisans.model.MedisansMesureData;
import com.dravanex.scale.other.medisans.model.MedisansScaleUser;

public class MedisansMeasurePresenter {
    protected Context mCtx;
    protected String mDeviceAddress;

    /**
     * Only broadcasts sent after this call carry the new address.
     */
    public void setDeviceAddress(String deviceListAddress) {
        this.mDeviceAddress = deviceListAddress;
    }

    /**
     * 测量过程中状态发生改变
     *
     * @param state
     */
    public void onMeasureStateChange(int state) {
        // Uses the connection-state action and extra, so measure states reach the same receivers
        // as connection states.
        Intent intent = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
        intent.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, state);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * 获取测量数据
     *
     * @param user
     * @param data
     */
    public void onGetMeasureData(MedisansScaleUser user, MedisansMesureData data) {
        Intent intent = new Intent(MedisansConst.ACTION_GET_MEDISANS_MEASURE_DATA);
        // User and measurement go in as Parcelable extras, rebuilt on the receiving side through
        // their CREATOR fields.
        intent.putExtra(MedisansConst.EXTRA_MEDISANS_SCALE_USER, user);
        intent.putExtra(MedisansConst.EXTRA_GET_MEDISANS_MEASURE_DATA, data);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * The context is used by every send to get the LocalBroadcastManager, so it has to be set
     * before any handler runs.
     */
    public MedisansMeasurePresenter(String mDeviceAddress, Context mCtx) {
        this.mDeviceAddress = mDeviceAddress;
        this.mCtx = mCtx;
    }

    /**
     * 获取实时测量数据
     *
     * @param weight
     */
    public void onGetRealTimeWeight(double weight) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_WEIGHT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_WEIGHT, weight);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * 获取稳定体重数据
     *
     * @param weight  重量
     * @param isStabilized
     */
    public void onGetStableWeight(Double weight, int isStabilized) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_STABLE_WEIGHT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_STABLE_WEIGHT, weight);
        // The second argument travels under the EXTRA_LB_PRECISION key, so receivers read it from
        // there; the decoder passes 0.
        intent.putExtra(DecoderConst.EXTRA_LB_PRECISION, isStabilized);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

}
