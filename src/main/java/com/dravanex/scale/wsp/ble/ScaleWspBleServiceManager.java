/*
 * Connects to the old WSP scales by plugging ScaleWspBleManager and the plain WspDecoderImpl into
 * the session flow of WspBleServiceManager. The GATT manager is created once per instance and
 * given to the decoder as its command sender, so commands, OTA writes and MTU requests share one
 * connection.
 */
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.scale.wsp.decoder.WspDecoderImpl;

import java.util.UUID;

/**
 * 老WSP秤连接管理类: the WSP session over ScaleWspBleManager.
 */
public class ScaleWspBleServiceManager extends WspBleServiceManager implements ScaleWspBleManager.ScaleWspBleManagerCallback {

    private ScaleWspBleManager mBleManager;

    private static ScaleWspBleServiceManager instance;

    public static ScaleWspBleServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleWspBleServiceManager(context);
        }
        return instance;
    }

    private ScaleWspBleServiceManager(Context context) {
        super(context);
    }

    @Override
    protected BleManager initializeManager() {
        if (mBleManager == null) {
            mBleManager = new ScaleWspBleManager(mContext);
        }
        return mBleManager;
    }

    @Override
    protected WspDecoderImpl createDecoder() {
        return new WspDecoderImpl(mScale, mUser, this, mBleManager);
    }

    @Override
    protected void writeOTAData(UUID uuid, byte[] data) {
        mBleManager.writeOTAData(uuid, data);
    }

    @Override
    protected void requestMtu() {
        mBleManager.requestMtu();
    }

    @Override
    protected void clearInstance() {
        // Runs at the end of the base onDestroy, so the next getInstance creates a new manager and
        // a new GATT manager.
        instance = null;
    }
}
