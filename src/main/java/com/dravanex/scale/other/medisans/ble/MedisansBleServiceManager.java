/*
 * Ties the BLE manager to the decoder and the presenter through one shared instance. startConnect
 * records the scale and its address, creates or retargets the presenter, and starts the profile
 * service. onDeviceConnected builds a new decoder, and onDeviceReady reads 8A20. Each received
 * value goes through onReceiveData to the decoder. The decoder's callbacks either queue commands
 * back through the manager or pass weights and results on to the presenter. onDestroy disconnects,
 * reports state 0, drops the decoder, presenter and address, and clears the shared instance so the
 * next getInstance builds a new one.
 */
package com.dravanex.scale.other.medisans.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.other.medisans.decode.MedisansDecoder;
import com.dravanex.scale.other.medisans.decode.MedisansDecoderCallback;
import com.dravanex.scale.other.medisans.decode.MedisansDecoderImpl;
import com.dravanex.scale.other.medisans.decode.MedisansMeasurePresenter;
import com.dravanex.scale.other.medisans.model.MedisansMesureData;
import com.dravanex.scale.other.medisans.model.MedisansScaleUser;
import com.dravanex.utils.QNMedisansLogger;

public class MedisansBleServiceManager extends BleProfileServiceManager implements MedisansBleManager.BleManagerCallback,
        MedisansDecoderCallback {
    private MedisansBleManager mBleManager;
    private MedisansMeasurePresenter mPresenter;
    private MedisansDecoder mDecoder;

    private BleScale mScale;

    private static MedisansBleServiceManager instance;

    public MedisansBleServiceManager(Context context) {
        super(context);
    }

    /**
     * A null context gives null. Only the first non-null context builds the instance; later
     * contexts are ignored until onDestroy clears it.
     */
    public static MedisansBleServiceManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            synchronized (MedisansBleServiceManager.class) {
                if (instance == null) {
                    instance = new MedisansBleServiceManager(context);
                }
            }
        }

        return instance;
    }

    @Override
    protected BleManager initializeManager() {
        // Created once per service manager and reused on every later call.
        if (mBleManager == null) {
            mBleManager = new MedisansBleManager(mContext);
        }
        return mBleManager;
    }

    @Override
    public void onDestroy() {
        mDecoder = null;
        // The disconnect is only requested while connected; the presenter is told state 0 before
        // it is released.
        if (mBleManager != null && mConnected) {
            mBleManager.disconnect();
        }
        mConnected = false;
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(0);
        }
        mDeviceAddress = null;
        mPresenter = null;
        super.onDestroy();
        // Cleared after teardown so getInstance creates a fresh object next time.
        instance = null;
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // Each connection gets its own decoder instance, not shared with earlier connections.
        mDecoder = new MedisansDecoderImpl(this);
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    @Override
    public void onDeviceReady() {
        super.onDeviceReady();
        QNMedisansLogger.innerI("\u8bfb\u53d68A20");
        // The 8A20 value comes back through onReceiveData like any indication.
        mBleManager.read8A20();
    }

    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        // Data is logged and dropped before a connection, after onDestroy, or before startConnect
        // has set a scale.
        if (mDecoder == null) {
            QNMedisansLogger.e("mDecoder\u4e3a\u7a7a");
            return;
        }
        if (mScale == null) {
            QNMedisansLogger.e("mScale\u4e3a\u7a7a");
            return;
        }
        // Only the UUID and the raw bytes are handed on, so the decoder chooses its handling by
        // UUID.
        mDecoder.decodeData(characteristic.getUuid(), characteristic.getValue());
    }

    @Override
    public void onWriteBleData(byte[] data) {
        // Commands produced by the decoder join the manager's 8A81 write queue.
        mBleManager.writeBleData(data);
    }

    /**
     * @param data       包含用户身份信息的实体
     * @param mesureData 测量的体脂数据实体
     */
    @Override
    public void onGetMeasureData(MedisansScaleUser data, MedisansMesureData mesureData) {
        if (mPresenter != null) {
            mPresenter.onGetMeasureData(data, mesureData);
        }
    }

    /**
     * @param weight 测量时的瞬时体重
     */
    @Override
    public void onGetRealTimeWeight(double weight) {
        if (mPresenter != null) {
            mPresenter.onGetRealTimeWeight(weight);
        }
    }

    /**
     * 测量中测量结束的稳定体重
     *
     * @param weight 稳定的体重
     * @param status weight的状态
     */
    @Override
    public void getStableWeightData(double weight, int status) {
        if (mPresenter != null) {
            mPresenter.onGetStableWeight(weight, status);
        }
    }

    public void startConnect(Context context, BleScale mScale) {
        // A null scale means stop: with no manager yet the full teardown runs, otherwise only a
        // disconnect, which keeps the presenter and the earlier scale.
        if (mScale == null) {
            if (mBleManager == null) {
                onDestroy();
            } else {
                mBleManager.disconnect();
            }
            return;
        }
        this.mScale = mScale;
        mDeviceAddress = mScale.getMac();
        // An existing presenter is kept and only pointed at the new address.
        if (mPresenter == null) {
            mPresenter = new MedisansMeasurePresenter(mDeviceAddress, this.mContext);
        } else {
            mPresenter.setDeviceAddress(mDeviceAddress);
        }
        super.onStart(mDeviceAddress);
    }

    public void stopConnect() {
        onDestroy();
    }

    @Override
    public void onMeasureStateChange(int state) {
        // State changes from the decoder are ignored while not connected.
        if (!isConnected()) {
            return;
        }
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(state);
        }
    }
}
