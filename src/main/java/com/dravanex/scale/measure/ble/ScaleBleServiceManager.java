/*
 * Runs one standard-scale connection. startConnect stores the scale and user, creates a presenter
 * for the MAC and starts the base profile service. On connect a decoder is built, and each
 * notification or read result passes through it. The decoder calls back here to write, read the
 * battery or serial number, or report weights and results. These go to ScaleBleManager, to the
 * presenter, or out as a battery broadcast. onDestroy tears down decoder, link and presenter in
 * that order and clears the singleton, so the next getInstance builds a fresh manager.
 */
package com.dravanex.scale.measure.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.scale.adapter.DefaultFatAndBmiLevelAdapter;
import com.dravanex.scale.adapter.FatAndBmiLevelAdapter;
import com.dravanex.scale.adapter.LevelAdapterManager;
import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.decoder.ScaleServiceManagerCallBack;
import com.dravanex.scale.decoder.ble.DoubleDecoderImpl;
import com.dravanex.scale.decoder.ble.QNDecoderCallback;
import com.dravanex.scale.decoder.ble.QNDecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;
import java.util.UUID;

/**
 * 标准蓝牙秤连接管理类: the GATT link, the decoder of this connection and the presenter that
 * broadcasts its results.
 */
public class ScaleBleServiceManager extends BleProfileServiceManager
        implements ScaleBleManager.ScaleBleManagerCallback, QNDecoderCallback, ScaleServiceManagerCallBack {

    private ScaleBleManager mBleManager;

    private MeasurePresenter mPresenter;

    private QNDecoderImpl mDecoder;

    private BleScale mScale;

    private BleUser mUser;

    /**
     * Created by getInstance and set to null at the end of onDestroy.
     */
    private static ScaleBleServiceManager instance;

    protected static ScaleBleServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleBleServiceManager(context);
        }
        return instance;
    }

    private ScaleBleServiceManager(Context context) {
        super(context);
    }

    @Override
    protected BleManager initializeManager() {
        // Built once per manager instance and reused on every reconnect of that instance.
        if (mBleManager == null) {
            mBleManager = new ScaleBleManager(mContext);
        }
        return mBleManager;
    }

    @Override
    public void startConnect(Context context, BleScale scale, BleUser user) {
        // A missing scale or user tears down any current connection instead of connecting.
        if (user == null || scale == null) {
            onDestroy();
            return;
        }
        mUser = user;
        mScale = scale;
        mDeviceAddress = scale.getMac();
        // Each start gets a new presenter bound to the scale's MAC.
        mPresenter = new MeasurePresenter(mDeviceAddress, mContext);
        super.onStart(mDeviceAddress);
    }

    @Override
    public void stopConnect() {
        onDestroy();
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        if (mScale.getScaleCategory() == 130) {
            DoubleDecoderImpl decoder = new DoubleDecoderImpl(mScale, mUser, this);
            // connectDeviceSetWiFi sends the Wi-Fi through this adapter once the scale is connected
            DecoderAdapterManager.getInstance().setDoubleDecoderAdapter(decoder);
            mDecoder = decoder;
        } else {
            mDecoder = new QNDecoderImpl(mScale, mUser, this);
        }
    }

    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        // Data that arrives before the connect callback or after onDestroy is dropped, because the
        // decoder is null then.
        if (mDecoder != null) {
            mDecoder.decode(characteristic.getUuid(), characteristic.getValue());
        }
    }

    @Override
    public void onDestroy() {
        if (mDecoder != null) {
            mDecoder.doOnDestroy();
            // The adapter is cleared only if it is this connection's decoder, so an adapter
            // registered elsewhere is left alone.
            if (DecoderAdapterManager.getInstance().getDoubleDecoderAdapter() == mDecoder) {
                DecoderAdapterManager.getInstance().setDoubleDecoderAdapter(null);
            }
        }
        mDecoder = null;
        // Disconnect is called only while connected. The presenter then gets state 0 before it is
        // dropped.
        if (mBleManager != null && mConnected) {
            mBleManager.disconnect();
        }
        mConnected = false;
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(0);
        }
        mPresenter = null;
        super.onDestroy();
        // Clearing the singleton last means a later getInstance builds a new manager with its own
        // ScaleBleManager.
        instance = null;
    }

    @Override
    public boolean setMeasureFatMode(@Nullable Boolean enableFatMeasure) {
        // The null check comes before the call, so a null Boolean is never unboxed.
        return mDecoder != null && enableFatMeasure != null && mDecoder.setMeasureFatMode(enableFatMeasure);
    }

    @Override
    public boolean isHoltek() {
        // False before the GATT manager exists; otherwise the result of the last service
        // discovery.
        return mBleManager != null && mBleManager.isHoltek();
    }

    @Override
    public void onWriteBleData(UUID ibtUUID, byte[] value) {
        if (mBleManager != null) {
            mBleManager.writeData(value);
        }
    }

    @Override
    public void onWriteModelData(UUID ibtUUID, byte[] value) {
        onWriteBleData(ibtUUID, value);
    }

    @Override
    public void onWriteScaleData(UUID ibtUUID, byte[] value) {
        onWriteBleData(ibtUUID, value);
    }

    @Override
    public void readBattery(UUID ibtUUID) {
        if (mBleManager != null) {
            mBleManager.readBattery();
        }
    }

    @Override
    public void readSn() {
        if (mBleManager != null) {
            mBleManager.readSn();
        }
    }

    @Override
    public void onNeedSetFatAndBmiLevel(UUID type, ScaleMeasuredBean data) {
        // When generate() gives null, or there is no decoder, nothing is sent. Otherwise body fat
        // and BMI are graded by the app's level adapter, or by the default adapter if none is set,
        // and the values and levels go back to the scale on the given UUID.
        ScaleMeasuredBean bean = data.generate();
        FatAndBmiLevelAdapter adapter = LevelAdapterManager.getInstance().getLevelAdapter();
        if (adapter == null) {
            adapter = new DefaultFatAndBmiLevelAdapter();
        }
        if (bean != null && mDecoder != null) {
            BleScaleData scaleData = bean.getData();
            mDecoder.sendFatAndBmiLevel(type, scaleData.getBodyfat(), adapter.getBodyfatLevel(scaleData), scaleData.getBmi(), adapter.getBmiLevel(scaleData));
        }
    }

    @Override
    public void onMeasureStateChange(int state) {
        // States are dropped once not connected, so decoder reports that arrive after the
        // disconnect don't reach the presenter.
        if (mConnected && mPresenter != null) {
            mPresenter.onMeasureStateChange(state);
        }
    }

    @Override
    public void onGetRealTimeWeight(double weight, double imp50) {
        if (mPresenter != null) {
            // The 0 sits where ScaleVAManagerService passes the lb precision.
            mPresenter.onGetRealTimeWeight(weight, imp50, 0, mScale);
        }
    }

    @Override
    public void onGetRealTimeWeight(double weightKg, double realWeightKg, int impedance) {
        // realWeightKg is passed on as the second argument and the impedance is dropped.
        onGetRealTimeWeight(weightKg, realWeightKg);
    }

    @Override
    public void onGetData(ScaleMeasuredBean data, BleScale device) {
        if (mPresenter != null) {
            mPresenter.onGetData(data, device);
        }
    }

    @Override
    public void onGetDataNoCalc(ScaleMeasuredBean data) {
        if (mPresenter != null) {
            mPresenter.onGetDataNoCalc(data, mScale);
        }
    }

    @Override
    public void onGetOriginData(ScaleMeasuredBean data, BleScale device) {
        if (mPresenter != null) {
            mPresenter.onGetOriginData(data, device);
        }
    }

    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> results) {
        if (mPresenter != null) {
            mPresenter.onGetStoreData(results, mScale);
        }
    }

    @Override
    public void onGetSupportUnitList(byte[] unitList) {
        if (mPresenter != null) {
            mPresenter.onGetSupportUnitList(unitList);
        }
    }

    @Override
    public void getStableWeightData(double weightKg, int lockNo) {
    }

    @Override
    public void onGetBatteryInfo(int battery) {
        // The battery level doesn't go through the presenter; it is sent as a local broadcast
        // tagged with the device address.
        final Intent intent = new Intent(DecoderConst.BROADCAST_GET_BATTERY_DATA);
        intent.putExtra(DecoderConst.EXTRA_BATTERY_DATA, battery);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void isHeartRateScale(boolean isSupportHeartData) {
    }

    @Override
    public void onGetSn(String sn) {
        if (mPresenter != null) {
            mPresenter.onGetSn(sn);
        }
    }

    @Override
    public void onSetScaleMeasureFatResult(boolean enableFatMeasure) {
        if (mPresenter != null) {
            mPresenter.onSetScaleMeasureFatResult(enableFatMeasure);
        }
    }

    @Override
    public void onEndAutomation(int result) {
        if (mPresenter != null) {
            mPresenter.onEndAutomation(result);
        }
    }

    @Override
    public void getWriteScaleModel(String mac, String internalModel) {
    }

    @Override
    public void writeScaleModelSuccess() {
    }

    @Override
    public void writeScaleModelFail() {
    }

    @Override
    public void getScaleInfo(int veVersion, int powerVersion) {
    }

    @Override
    public void getHardwareVersion(int version) {
    }
}
