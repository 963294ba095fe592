/*
 * Runs one VA user-management scale connection. startConnect stores the scale and user, creates a
 * presenter and starts the base profile service. A VADecoderImpl is built on connect and decodes
 * every notification. onDestroy tears down decoder, link and presenter and clears the singleton.
 * Public methods pass user switching, deletion, weight identification and the fat and
 * baby-carrying switches to the decoder, and they return false when there is no decoder. Results
 * go to the presenter or out as local broadcasts tagged with the device address. Several decoder
 * reports are accepted and not forwarded.
 */
package com.dravanex.scale.measure.ble.va;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.decoder.ScaleServiceManagerCallBack;
import com.dravanex.scale.decoder.ble.va.VADecoderCallback;
import com.dravanex.scale.decoder.ble.va.VADecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.vaconfig.VaScaleConfigResult;
import com.dravanex.scale.model.vaconfig.VaScaleUserInfo;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * VA 用户管理秤连接管理类: the GATT link, the decoder of this connection, and the broadcasts its
 * results go out as.
 */
public class ScaleVAManagerService extends BleProfileServiceManager
        implements ScaleVAManager.ScaleVAManagerCallback, VADecoderCallback, ScaleServiceManagerCallBack {

    private ScaleVAManager mBleManager;

    private MeasurePresenter mPresenter;

    private VADecoderImpl mDecoder;

    private BleScale mScale;

    private BleUser mUser;

    /**
     * Set by getInstance and cleared at the end of onDestroy, so a stop followed by a start gets a
     * new instance and a new GATT manager.
     */
    private static ScaleVAManagerService instance;

    public static ScaleVAManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleVAManagerService(context);
        }
        return instance;
    }

    private ScaleVAManagerService(Context context) {
        super(context);
    }

    @Override
    protected BleManager initializeManager() {
        if (mBleManager == null) {
            mBleManager = new ScaleVAManager(mContext);
        }
        return mBleManager;
    }

    @Override
    public void startConnect(Context context, BleScale scale, BleUser user) {
        if (user == null || scale == null) {
            // A missing scale or user tears down any current connection instead of connecting.
            onDestroy();
            return;
        }
        mUser = user;
        mScale = scale;
        mDeviceAddress = scale.getMac();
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
        // A connection here does not yet make the device ready; that waits for the decoder's
        // onStartInteracting.
        mDecoder = new VADecoderImpl(mScale, mUser, this);
    }

    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        if (mDecoder != null) {
            mDecoder.decode(characteristic.getUuid(), characteristic.getValue());
        }
    }

    @Override
    public void onDestroy() {
        // The decoder goes first: it flushes the stored records it still holds
        if (mDecoder != null) {
            mDecoder.doOnDestroy();
        }
        mDecoder = null;
        // Disconnect is called only while connected. The presenter gets state 0 before it is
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
        instance = null;
    }

    public boolean switchUser(BleUser user) {
        // Returns false when not connected, because the decoder exists only between connect and
        // onDestroy.
        if (mDecoder == null || user == null) {
            return false;
        }
        // mUser is updated as well, so a decoder built on a later reconnect of this instance
        // starts with the switched user.
        mUser = user;
        mDecoder.switchUser(user);
        return true;
    }

    public boolean deleteUser(List<Integer> indexes) {
        // A null or empty list is refused without reaching the decoder.
        if (mDecoder == null || indexes == null || indexes.isEmpty()) {
            return false;
        }
        mDecoder.deleteUserByIndexes(indexes);
        return true;
    }

    public boolean identifyWeight(double weight) {
        // The primitive weight autoboxes to the decoder's Double parameter.
        return mDecoder != null && mDecoder.identifyWeight(weight);
    }

    public boolean setFatMeasurementSwitch(boolean fatMeasurementSwitch, boolean saveValue) {
        return mDecoder != null && mDecoder.setFatMeasurementSwitch(fatMeasurementSwitch, saveValue);
    }

    public boolean setBabyCarryingModelSwitch(boolean babyCarryingModelSwitch) {
        return mDecoder != null && mDecoder.setBabyCarryingModelSwitch(babyCarryingModelSwitch);
    }

    private void send(Intent intent) {
        // Every broadcast from this class carries the device address, so a receiver can tell
        // scales apart.
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void send(String action, String extra, Parcelable value) {
        // Both names get a fixed prefix. For example, the action BROADCAST_VA_USER_VISIT_DATA is
        // sent as com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA, and receivers must
        // match the full string.
        send(new Intent("com.dravanex.scale.constant." + action).putExtra("com.dravanex.scale.constant." + extra, value));
    }

    private void send(String action, String extra, boolean value) {
        send(new Intent("com.dravanex.scale.constant." + action).putExtra("com.dravanex.scale.constant." + extra, value));
    }

    @Override
    public void onWriteBleData(UUID uuid, byte[] data) {
        if (mBleManager != null) {
            // Unlike the standard manager, this one passes the UUID on to the GATT manager, so a
            // decoder can target a characteristic other than the main write one.
            mBleManager.writeBleData(uuid, data);
        }
    }

    @Override
    public void readBattery(UUID uuid) {
        // The UUID is ignored; the battery read always uses the GATT manager's own battery
        // characteristic.
        if (mBleManager != null) {
            mBleManager.readBattery();
        }
    }

    @Override
    public void callDisconnect() {
        // Only the GATT manager is disconnected. Unlike stopConnect, this does not itself clear
        // the decoder, the presenter or the singleton.
        if (mBleManager != null) {
            mBleManager.disconnect();
        }
    }

    @Override
    public void onStartInteracting() {
        // The base class is marked ready here rather than on connect, so it counts as ready only
        // once the decoder says interaction can start.
        super.onDeviceReady();
        noticeAllowInteract();
    }

    @Override
    public void onMeasureStateChange(int state) {
        if (mConnected && mPresenter != null) {
            mPresenter.onMeasureStateChange(state);
        }
    }

    @Override
    public void onGetRealTimeWeight(double weight, double imp50) {
        // Results that don't carry them get a false screen flag and a precision of 0.
        onGetRealTimeWeight(weight, imp50, false, 0);
    }

    @Override
    public void onGetRealTimeWeight(double weight, double imp50, boolean is18888Screen, int lbPrecision) {
        if (mPresenter != null) {
            mPresenter.onGetRealTimeWeight(weight, imp50, lbPrecision, mScale);
        }
    }

    @Override
    public void onGetData(ScaleMeasuredBean data, BleScale device) {
        if (mPresenter != null) {
            mPresenter.onGetData(data, device);
        }
    }

    @Override
    public void onGetData(ScaleMeasuredBean data, boolean is18888Screen) {
        // The screen flag is dropped and the data is attributed to this connection's scale.
        onGetData(data, mScale);
    }

    @Override
    public void onGetVATNData(ScaleMeasuredBean data, boolean is18888Screen) {
        // Routed to the presenter's no-calc entry rather than onGetData, with the flag dropped.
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
    public void onGetStoreData(List<ScaleMeasuredBean> results, boolean is18888Screen) {
        onGetStoreData(results);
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
        send(new Intent(DecoderConst.BROADCAST_GET_BATTERY_DATA)
                .putExtra(DecoderConst.EXTRA_BATTERY_DATA, battery));
    }

    @Override
    public void getSupportFunction(boolean isSupportCloseMeasureFat, boolean isSupportIdentifyWeight, boolean isStorageDataHasUserInfo) {
        // isStorageDataHasUserInfo is not included in the broadcast.
        send(new Intent(DecoderConst.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION)
                .putExtra(DecoderConst.EXTRA_IS_SUPPORT_CONTROL_FAT_MEASUREMENT, isSupportCloseMeasureFat)
                .putExtra(DecoderConst.EXTRA_IS_SUPPORT_IDENTIFY_WEIGHT, isSupportIdentifyWeight));
    }

    @Override
    public void onSetScaleConfigResult(boolean success) {
        send("BROADCAST_SET_USER_SCALE_CONFIG_RESULT", "EXTRA_SET_USER_SCALE_CONFIG_RESULT", success);
    }

    @Override
    public void onUserRegisterResult(UserRegisterResult result) {
        // Calls the Parcelable overload of send, so each result object is put into the intent as a
        // Parcelable extra.
        send("BROADCAST_VA_USER_REGISTER_DATA", "EXTRA_USER_REGISTER_DATA", result);
    }

    @Override
    public void onUserVisitResult(UserVisitResult result) {
        send("BROADCAST_VA_USER_VISIT_DATA", "EXTRA_USER_VISIT_DATA", result);
    }

    @Override
    public void onDeleteUserResult(UserDefinedDeleteResult result) {
        send("BROADCAST_VA_USER_DELETE_DATA", "EXTRA_USER_DEFINED_DELETE_DATA", result);
    }

    @Override
    public void onGetIdentifyWeightResult(boolean success) {
        send("BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT", "EXTRA_UPDATE_IDENTIFY_WEIGHT", success);
    }

    @Override
    public void getScaleInfo(int scaleVersion, int bleVersion) {
    }

    @Override
    public void getIsSupportUpdateUserInfoWithoutVisit(boolean isSupport) {
    }

    @Override
    public void getHardwareVersion(int version) {
    }

    @Override
    public void onSetVaScaleConfigResult(VaScaleConfigResult result) {
    }

    @Override
    public void onUpdateUserInfoWithoutVisit(int userIndex, boolean success) {
    }

    @Override
    public void writeScaleModelSuccess() {
    }

    @Override
    public void writeScaleModelFail() {
    }

    @Override
    public void tryOverwriteResistance(int step) {
    }

    @Override
    public void onGetVaScaleUserInfoList(ArrayList<Integer> userIndexes, ArrayList<VaScaleUserInfo> userInfos) {
    }
}
