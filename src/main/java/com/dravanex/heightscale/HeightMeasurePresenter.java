/*
 * Turns height-scale measurement events into in-process broadcasts, each tagged with the inherited
 * device address and sent through LocalBroadcastManager on the inherited context. Every method
 * builds an Intent for one event kind, attaches the reading or result, and attaches the BleScale,
 * so a receiver can tell which device and scale the event came from. Receivers must be registered
 * with the same LocalBroadcastManager to see these intents.
 */
package com.dravanex.heightscale;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.heightscale.model.CompatHeightScaleConfigResult;
import com.dravanex.heightscale.model.HeightModeStatus;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;

public class HeightMeasurePresenter extends MeasurePresenter {
    public HeightMeasurePresenter(String macAddress, Context ctx) {
        super(macAddress, ctx);
    }

    /**
     * Unlike the other methods here, uses the DecoderConst weight action rather than a
     * height-scale one, and sets the connection-state extra to a fixed 1 beside the weight and
     * mode status.
     */
    public void onGetRealTimeWeight(double weight, HeightModeStatus modeStatus, BleScale scale) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_WEIGHT);
        intent.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, 1);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_WEIGHT, weight);
        intent.putExtra(HeightScaleConstant.EXTRA_MODE_STATUS, modeStatus);
        intent.putExtra(DecoderConst.EXTRA_SCALE, scale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * The barcode string goes into the extra unchecked, so receivers can get a null or empty
     * value.
     */
    public void onGetBarCode(String barCode, BleScale scale) {
        Intent intent = new Intent(HeightScaleConstant.ACTION_GET_BARCODE);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(HeightScaleConstant.EXTRA_GET_BARCODE, barCode);
        intent.putExtra(DecoderConst.EXTRA_SCALE, scale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * A failure carries only the address and scale, with no reason code.
     */
    public void onGetBarCodeFail(BleScale scale) {
        Intent intent = new Intent(HeightScaleConstant.ACTION_BARCODE_FAIL);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_SCALE, scale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }


    /**
     * Because putExtra accepts the result object, CompatHeightScaleConfigResult must be Parcelable
     * or Serializable.
     */
    public void onSetCompatConfigResult(CompatHeightScaleConfigResult result, BleScale scale) {
        Intent intent = new Intent(HeightScaleConstant.ACTION_COMPAT_CONFIG_RESULT);
        intent.putExtra(HeightScaleConstant.EXTRA_COMPAT_CONFIG_RESULT, result);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_SCALE, scale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * Despite the getter-style name, returns nothing and only broadcasts the height and mode
     * status.
     */
    public void getRealTimeHeight(double height, HeightModeStatus modeStatus, BleScale scale) {
        Intent intent = new Intent(HeightScaleConstant.ACTION_REAL_TIME_HEIGHT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(HeightScaleConstant.EXTRA_REAL_TIME_HEIGHT, height);
        intent.putExtra(HeightScaleConstant.EXTRA_MODE_STATUS, modeStatus);
        intent.putExtra(DecoderConst.EXTRA_SCALE, scale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }


    /**
     * The mode status is still sent on failure, so receivers know which mode the failed
     * measurement was in.
     */
    public void getRealTimeHeightFail(HeightModeStatus modeStatus, BleScale scale) {
        Intent intent = new Intent(HeightScaleConstant.ACTION_MEASURE_HEIGHT_FAIL);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(HeightScaleConstant.EXTRA_MODE_STATUS, modeStatus);
        intent.putExtra(DecoderConst.EXTRA_SCALE, scale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }
}
