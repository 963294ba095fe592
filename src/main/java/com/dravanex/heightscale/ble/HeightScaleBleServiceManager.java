/*
 * Connects to a height and body-fat scale over BLE, picks a protocol decoder once the link is up,
 * and relays what the decoder reports. startConnect stores the scale and user and starts the
 * connection. onDeviceConnected builds the decoder and publishes it in the
 * HeightScaleDecoderManager registry. onReceiveData then hands each characteristic update to that
 * decoder, which calls back into this object; those callbacks go to HeightMeasurePresenter or out
 * as local broadcasts, and the decoder's outgoing commands are queued on HeightScaleBleManager.
 * onDestroy tears all of this down and clears the singleton.
 */
package com.dravanex.heightscale.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.HeightMeasurePresenter;
import com.dravanex.heightscale.config.HeightScaleDecoderManager;
import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.heightscale.constant.UserMode;
import com.dravanex.heightscale.decoder.HeightCP30ACallback;
import com.dravanex.heightscale.decoder.HeightCP30ADecoderImpl;
import com.dravanex.heightscale.decoder.HeightScaleCompatDecoderImpl;
import com.dravanex.heightscale.decoder.HeightScaleDecoder;
import com.dravanex.heightscale.decoder.HeightScaleDecoderCallBack;
import com.dravanex.heightscale.decoder.HeightScaleDecoderImpl;
import com.dravanex.heightscale.model.CompatHeightScaleConfigResult;
import com.dravanex.heightscale.model.HeightModeStatus;
import com.dravanex.heightscale.model.ScaleHeightBean;
import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.decoder.Decoder;
import com.dravanex.scale.decoder.ScaleServiceManagerCallBack;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;
import java.util.UUID;

/**
 * 身高体脂秤BLE连接管理类
 */

public class HeightScaleBleServiceManager extends BleProfileServiceManager
        implements HeightScaleBleManager.ScaleBleManagerCallback, HeightScaleDecoderCallBack,
        ScaleServiceManagerCallBack, HeightCP30ACallback {

    private static final String TAG = "HeightScaleBleServiceManager";

    private HeightScaleBleManager mBleManager;

    private HeightMeasurePresenter mPresenter;

    private HeightScaleDecoder mDecoder;

    private BleScale mScale;

    private BleUser mUser;

    /**
     * Static single instance; onDestroy sets it back to null so the next getInstance builds a
     * fresh manager.
     */
    private static HeightScaleBleServiceManager instance;

    /**
     * Lazy creation: the context is used only when no instance exists, and later calls return the
     * existing one whatever context they pass.
     */
    protected static HeightScaleBleServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeightScaleBleServiceManager(context);
        }
        return instance;
    }

    private HeightScaleBleServiceManager(Context context) {
        super(context);
    }

    @Override
    protected BleManager initializeManager() {
        // Reuses the one manager so repeated calls return the same HeightScaleBleManager.
        if (mBleManager == null) {
            mBleManager = new HeightScaleBleManager(mContext);
        }
        return mBleManager;
    }

    @Override
    public void startConnect(Context context, BleScale scale, BleUser user) {
        // With a missing user or scale nothing is started: with no BLE manager the whole object is
        // torn down, otherwise only the current link is dropped.
        if (user == null || scale == null) {
            if (mBleManager == null) {
                onDestroy();
            } else {
                mBleManager.disconnect();
            }
            return;
        }
        mUser = user;
        mScale = scale;
        mDeviceAddress = mScale.getMac();
        // The BLE manager learns whether this is a CP30A scale before the connection starts.
        mBleManager.setCp30A(mScale.isCP30A());
        // One presenter is kept and pointed at the new address on later connects; onDestroy nulls
        // it, so the next start creates a new one.
        if (mPresenter == null) {
            mPresenter = new HeightMeasurePresenter(mDeviceAddress, mContext);
        } else {
            mPresenter.setDeviceAddress(mDeviceAddress);
        }
        // Started only after scale, user and address are stored, because onDeviceConnected reads
        // mScale and mUser to choose the decoder.
        super.onStart(mDeviceAddress);
    }

    @Override
    public void stopConnect() {
        onDestroy();
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // Category 144 uses the compat protocol
        if (mScale.getScaleCategory() == 144) {
            mDecoder = new HeightScaleCompatDecoderImpl(mScale, mUser, this);
        } else if (mScale.isCP30A()) {
            // Reached only when the category is not 144, so a category-144 scale gets the compat
            // decoder even if it is also CP30A.
            mDecoder = new HeightCP30ADecoderImpl(mScale, mUser, this);
        } else {
            mDecoder = new HeightScaleDecoderImpl(mScale, mUser, this);
        }
        // Publishes the decoder in the process-wide registry so code outside this class can reach
        // it; onDestroy clears it again.
        HeightScaleDecoderManager.getInstance().setHeightScaleWifiDecoder(mDecoder);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        // Data that arrives before onDeviceConnected or after onDestroy has no decoder and is
        // dropped.
        if (mDecoder == null) {
            return;
        }
        // The decoder gets the characteristic UUID with the raw bytes, so it can tell the channels
        // apart.
        mDecoder.decode(characteristic.getUuid(), characteristic.getValue());
    }

    @Override
    public void onDestroy() {
        // Only decoders that also implement Decoder get the doOnDestroy hook.
        if (mDecoder != null && mDecoder instanceof Decoder) {
            ((Decoder) mDecoder).doOnDestroy();
        }
        mDecoder = null;

        // The global registry is cleared only if a scale was ever set.
        if (mScale != null) {
            HeightScaleDecoderManager.getInstance().setHeightScaleWifiDecoder(null);
        }
        if (mBleManager != null && mConnected) {
            mBleManager.disconnect();
        }
        // Cleared before the presenter is told, so any late onMeasureStateChange from the decoder
        // is ignored from here on.
        mConnected = false;

        if (mPresenter != null) {
            // Sends state 0 to the presenter directly, since onMeasureStateChange would now drop
            // it because mConnected is false.
            mPresenter.onMeasureStateChange(0);
        }
        mDeviceAddress = null;
        mPresenter = null;
        super.onDestroy();
        // Reset last, so the next getInstance call creates a new manager.
        instance = null;
    }

    @Override
    public void onDeviceReady() {
        // For category 144 the base ready handling is skipped here and run later in
        // onStartInteracting; a null scale also skips it.
        if (mScale != null && mScale.getScaleCategory() != 144) {
            super.onDeviceReady();
        }
    }

    @Override
    public void onStartInteracting() {
        // Runs the base ready handling that onDeviceReady held back, then notifies that
        // interaction is allowed.
        super.onDeviceReady();
        noticeAllowInteract();
    }

    @Override
    public void onMeasureStateChange(int status) {
        // State changes are dropped while not connected.
        if (!mConnected) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(status);
        }
    }

    @Override
    public void onGetRealTimeWeight(double weight, double bodyFatPercentage) {
        // The body-fat value is discarded; the weight goes on with a null mode status.
        onGetRealTimeWeight(weight, null);
    }

    @Override
    public void onGetRealTimeWeight(double weight, HeightModeStatus modeStatus) {
        if (mPresenter != null) {
            // mScale is passed so the presenter knows which scale the reading came from.
            mPresenter.onGetRealTimeWeight(weight, modeStatus, mScale);
        }
    }

    @Override
    public void onGetBarCode(String barcode) {
        if (mPresenter != null) {
            mPresenter.onGetBarCode(barcode, mScale);
        }
    }

    @Override
    public void onGetBarCodeFail() {
        if (mPresenter != null) {
            mPresenter.onGetBarCodeFail(mScale);
        }
    }

    @Override
    public void onSetCompatConfigResult(CompatHeightScaleConfigResult result) {
        if (mPresenter != null) {
            mPresenter.onSetCompatConfigResult(result,mScale);
        }
    }

    @Override
    public void onGetData(ScaleMeasuredBean data, BleScale bleScale) {
        // Uses the scale object given by the decoder, not mScale.
        if (mPresenter != null) {
            mPresenter.onGetData(data, bleScale);
        }
    }

    /**
     * Original data is ignored; only onGetData reaches the presenter.
     */
    @Override
    public void onGetOriginData(ScaleMeasuredBean oriData, BleScale bleScale) {

    }

    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> dataList) {
        if (mPresenter != null) {
            // Stored records are forwarded as one list together with mScale.
            mPresenter.onGetStoreData(dataList, mScale);
        }
    }

    /**
     * The supported-unit bytes are ignored.
     */
    @Override
    public void onGetSupportUnitList(byte[] supportUnits) {

    }

    @Override
    public void onWriteScaleData(UUID writeUUID, byte[] value) {
        // Only the bytes are queued on the BLE manager; writeUUID is not passed on.
        if(mBleManager != null) {
            mBleManager.addCmd(value);
        }
    }

    /**
     * No action is taken for battery read requests.
     */
    @Override
    public void readBattery(UUID notifyUUID) {

    }

    @Override
    public void onGetBatteryInfo(int electric) {
        // The battery level is broadcast locally with the device address so receivers can match it
        // to a scale.
        final Intent intent = new Intent(DecoderConst.BROADCAST_GET_BATTERY_DATA);
        intent.putExtra(DecoderConst.EXTRA_BATTERY_DATA, electric);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void isHeartRateScale(boolean isSupportedHeartRate) {
        // Heart-rate support is broadcast without a device address.
        final Intent intent = new Intent(DecoderConst.BROADCAST_GET_IS_SUPPORT_HEART_DATA);
        intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_HEART_DATA, isSupportedHeartRate);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void getStableWeightData(double weight, int heartRate) {
        // The intent carries address, weight and scale; the heartRate argument is not put into it.
        final Intent intent = new Intent(DecoderConst.BROADCAST_GET_STABLE_WEIGHT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_STABLE_WEIGHT, weight);
        intent.putExtra(DecoderConst.EXTRA_SCALE, mScale);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void getRealTimeHeight(double height, HeightModeStatus modeStatus) {
        if (mPresenter != null) {
            mPresenter.getRealTimeHeight(height, modeStatus, mScale);
        }
    }

    @Override
    public void getRealTimeHeightFail(HeightModeStatus modeStatus) {
        if (mPresenter != null) {
            mPresenter.getRealTimeHeightFail(modeStatus, mScale);
        }
    }

    @Override
    public void onGetCP30AData(ScaleHeightBean heightBean) {
        // CP30A results go out as a local broadcast instead of through the presenter.
        final Intent intent = new Intent(HeightScaleConstant.ACTION_HEIGHT_RESULT);
        intent.putExtra(HeightScaleConstant.EXTRA_HEIGHT_RESULT,heightBean);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Only the standard and compat decoders can send; with the CP30A decoder or no decoder (before
     * connect or after onDestroy) it returns false without sending.
     */
    public boolean sendQrCodeUrl(UserMode userMode, String qrCodeUrl) {
        if (mDecoder instanceof HeightScaleDecoderImpl) {
            return ((HeightScaleDecoderImpl) mDecoder).sendQrCodeUrl(userMode, qrCodeUrl);
        } else if(mDecoder instanceof HeightScaleCompatDecoderImpl){
            return ((HeightScaleCompatDecoderImpl) mDecoder).sendQrCodeUrl(userMode, qrCodeUrl);
        }else{
            return false;
        }
    }

}
