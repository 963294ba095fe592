/*
 * Connects to the new WSP scales through the shared session flow of its base class. It plugs in
 * ScaleNewWspBleManager as the GATT layer and NewWspDecoderImpl as the decoder, and adds commands
 * only these scales take: Wi-Fi scan, holding-baby mode, goals and weight identification. When the
 * device is ready it first asks the scale for its device info. The answer arrives through
 * onSupportFunction, and until that answer sets the matching flag the hold-baby and goal commands
 * refuse. One instance exists at a time, and the base class's onDestroy clears it through
 * clearInstance.
 */
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.decoder.NewWspDecoderCallback;
import com.dravanex.scale.wsp.decoder.NewWspDecoderImpl;
import com.dravanex.scale.wsp.decoder.WspDecoderImpl;
import com.dravanex.scale.wsp.model.fuction.NewWspSupportFunction;
import com.dravanex.scale.wsp.model.fuction.ScaleUserGoal;

import java.util.UUID;

/**
 * 新WSP秤连接管理类: the WSP session over ScaleNewWspBleManager, plus the functions the scale
 * tells it has.
 */
public class ScaleNewWspServiceManager extends WspBleServiceManager
        implements ScaleNewWspBleManager.ScaleNewWspBleManagerCallback, NewWspDecoderCallback {

    /**
     * Created lazily and also handed to the decoder as its command sender, so decoded commands,
     * OTA writes and MTU requests all go through this one manager.
     */
    private ScaleNewWspBleManager mBleManager;

    /**
     * A freshly built set until the scale's 0xBB answer replaces it in onSupportFunction.
     */
    private NewWspSupportFunction supportFunction = new NewWspSupportFunction();

    private static ScaleNewWspServiceManager instance;

    /**
     * Not synchronized; after clearInstance the next call builds a new manager around the Context
     * it is given.
     */
    public static ScaleNewWspServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleNewWspServiceManager(context);
        }
        return instance;
    }

    private ScaleNewWspServiceManager(Context context) {
        super(context);
    }

    @Override
    protected BleManager initializeManager() {
        // The null check keeps one GATT manager per instance, so repeated calls return the same
        // object.
        if (mBleManager == null) {
            mBleManager = new ScaleNewWspBleManager(mContext);
        }
        return mBleManager;
    }

    @Override
    protected WspDecoderImpl createDecoder() {
        // mScale and mUser were stored by startConnect before the connection reached this point.
        return new NewWspDecoderImpl(mScale, mUser, this, mBleManager);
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
        instance = null;
    }

    /**
     * Null while disconnected, so every command below refuses instead of writing; the cast holds
     * because createDecoder only builds NewWspDecoderImpl.
     */
    private NewWspDecoderImpl decoder() {
        return mConnected ? (NewWspDecoderImpl) mDecoder : null;
    }

    @Override
    public void onDeviceReady() {
        // The 0xBA device-info request is sent ahead of the time sync and user steps that the base
        // method starts next.
        if (decoder() != null) {
            decoder().readWspDeviceInfo();
        }
        super.onDeviceReady();
    }

    public void searchWifi() {
        if (decoder() != null) {
            decoder().startWifiScan();
        }
    }

    public boolean switchHoldBabyMode(boolean enable) {
        // Returns false without sending when disconnected or when the last function report lacked
        // the hold-baby flag.
        if (decoder() == null || !supportFunction.isSupportHoldBabyMode()) {
            return false;
        }
        decoder().switchHoldBabyMode(enable);
        return true;
    }

    public boolean setGoal(ScaleUserGoal goal) {
        if (decoder() == null || goal == null || !goal.isValid() || !supportFunction.isSupportSetGoal()) {
            return false;
        }
        decoder().setGoal(goal);
        return true;
    }

    public boolean identifyWeight(Double weight) {
        // Only a user with an index above 0 may claim a weight; the 0 passed below marks it as a
        // measured weight.
        if (decoder() == null || weight == null || weight <= 0 || mUser.getUserIndex() <= 0) {
            return false;
        }
        decoder().identifyWeight(weight, 0);
        return true;
    }

    @Override
    public void onSupportFunction(NewWspSupportFunction newWspSupportFunction) {
        supportFunction = newWspSupportFunction;
        // The scale model gets the same set, so other code reading the scale sees the reported
        // functions.
        mScale.setNewWspSupportFunction(newWspSupportFunction);
    }

    @Override
    public void onNeedSyncUserInfo(BleUser bleUser) {
        if (decoder() != null) {
            // The decoder swaps in this user before syncing, so the data sent is this user's.
            decoder().newSyncUserInfo(bleUser, supportFunction);
        }
    }
}
