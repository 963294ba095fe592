/*
 * Coordinates one tape connection: startConnect records the user and MAC address and starts the
 * base connection, the BLE manager forwards each received characteristic to a decoder created once
 * the device connects, and the decoder's state changes and results go on to the presenter.
 * onDestroy clears decoder, presenter, address and the singleton, so the next getInstance builds a
 * new manager.
 */
package com.dravanex.tape.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.tape.decode.TapeDecoderCallback;
import com.dravanex.tape.decode.TapeDecoderImpl;
import com.dravanex.tape.decode.TapeMeasurePresenter;
import com.dravanex.tape.decode.TapeServiceManagerCallBack;
import com.dravanex.tape.model.TapeMeasureResult;
import com.dravanex.tape.model.TapeUser;

/**
 * 功    能：TapeBleServiceManager
 */
public class TapeBleServiceManager extends BleProfileServiceManager implements
        TapeBleManager.BleManagerCallback, TapeDecoderCallback, TapeServiceManagerCallBack {
    private static TapeBleServiceManager instance;
    private static final String TAG = TapeBleServiceManager.class.getSimpleName();
    private TapeBleManager mBleManager;
    private TapeMeasurePresenter mPresenter;
    private TapeDecoderImpl mDecoder;
    private TapeUser tapeUser;

    public TapeBleServiceManager(Context mContext) {
        super(mContext);
    }

    /**
     * Lazy singleton; the Context of the first call is kept and later contexts are ignored until
     * onDestroy clears the instance.
     */
    protected static TapeBleServiceManager getInstance(Context mContext) {
        if (null == instance) {
            instance = new TapeBleServiceManager(mContext);
        }
        return instance;
    }


    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    @Override
    public void startConnect(Context context, TapeUser tapeUser) {
        // A null user means stop: with no BLE manager yet the whole object is torn down, otherwise
        // only the link is dropped and the rest of the state stays.
        if (tapeUser == null) {
            if (mBleManager == null) {
                onDestroy();
            } else {
                mBleManager.disconnect();
            }
            return;
        }
        this.tapeUser = tapeUser;
        mDeviceAddress = this.tapeUser.getMac();
        // The presenter is reused across calls and only pointed at the new address.
        if (mPresenter == null) {
            mPresenter = new TapeMeasurePresenter(mDeviceAddress, mContext);
        } else {
            mPresenter.setDeviceAddress(mDeviceAddress);
        }
        super.onStart(mDeviceAddress);
    }

    @Override
    public void stopConnect() {
        onDestroy();
    }

    @Override
    protected BleManager initializeManager() {
        if (mBleManager == null) {
            mBleManager = new TapeBleManager(mContext);
        }
        return mBleManager;
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // A new decoder per connection, built with the user stored by startConnect; data arriving
        // before this is dropped by onReceiveData.
        mDecoder = new TapeDecoderImpl(tapeUser, TapeBleServiceManager.this);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onReceiveData(final BluetoothGattCharacteristic characteristic) {
        if (mDecoder == null) {
            return;
        }
        mDecoder.decode(characteristic.getUuid(), characteristic.getValue());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        // Clearing the decoder first makes any data still arriving be ignored.
        mDecoder = null;

        if (null != mBleManager && mConnected) {
            mBleManager.disconnect();
        }
        mConnected = false;

        // Reports state 0 before the presenter is released, unless onDeviceDisconnected has
        // already reported it (it clears the address first).
        if (mPresenter != null && mDeviceAddress != null) {
            // Called on the presenter directly, since onMeasureStateChange here would drop it now
            // that mConnected is false.
            mPresenter.onMeasureStateChange(0);
        }
        mDeviceAddress = null;
        mPresenter = null;
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onMeasureStateChange(int state) {
        // Decoder state changes after a disconnect are dropped.
        if (!mConnected) return;
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(state);
        }
    }

    @Override
    public void onGetMeasureTapeResult(TapeMeasureResult tapeMeasureResult) {
        if (mPresenter != null) {
            mPresenter.onGetMeasureTapeResult(tapeMeasureResult);
        }
    }

    @Override
    public void disConnect() {
        if (null != mBleManager) {
            mBleManager.disconnect();
        }
    }
}
