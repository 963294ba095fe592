/*
 * Runs a WSP scale session in a fixed order. startConnect stores the scale and user, makes the
 * presenter, registers for app commands and starts the connection. onDeviceConnected builds the
 * subclass decoder, and onDeviceReady syncs the time, deletes pending users and begins
 * registration or consent. The decoder's callbacks then drive the rest, and each result is
 * forwarded to the presenter. After a successful consent, user data, Wi-Fi, location, serial
 * number and OTA follow before measurements are read. Subclasses supply the GATT manager, decoder,
 * OTA writes and MTU request, and onDestroy tears everything down and clears the subclass
 * singleton.
 */
package com.dravanex.scale.wsp.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.constant.DoubleConst;
import com.dravanex.scale.constant.OTAConst;
import com.dravanex.scale.constant.WspCmdConst;
import com.dravanex.scale.decoder.ScaleServiceManagerCallBack;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.WspSupportFuction;
import com.dravanex.scale.wsp.decoder.WSPDecoderCallBack;
import com.dravanex.scale.wsp.decoder.WspDecoderImpl;
import com.dravanex.scale.wsp.decoder.WspMeasurePresenter;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * WSP秤连接管理: drives the session of the old and new WSP scales (time, user register or
 * consent, user data, Wi-Fi, location, measurements, OTA) over their GATT managers; the decoder
 * reports, the presenter broadcasts.
 */
public abstract class WspBleServiceManager extends BleProfileServiceManager
        implements WSPDecoderCallBack, ScaleServiceManagerCallBack {

    /**
     * Created by startConnect for the scale's address and set to null by onDestroy.
     */
    protected WspMeasurePresenter mPresenter;

    /**
     * Built by the subclass on each connection; it is null before that and after onDestroy, which
     * canSend and onReceiveData check.
     */
    protected WspDecoderImpl mDecoder;

    protected BleScale mScale;

    protected BleUser mUser;

    /**
     * Set from the decoder's onSupportBleOTA report; the consent flow starts OTA only when it is
     * true.
     */
    private boolean isSupportOTA;

    /**
     * Bytes per OTA packet until onMtuChanged reports another size.
     */
    private int mtuSizeUse = 20;

    /**
     * The commands an app sends through QNWSPSendManager: 817 end the session, 818 a stored
     * record's time (seconds) to update, 819 start the OTA of a version.
     */
    private final BroadcastReceiver cmdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(WspCmdConst.EXTRA_WSP_CMD_TYPE, 0)) {
                case WspCmdConst.CMD_TYPE_NOTIFY_DELAY_DISCONNECT:
                    stopConnect();
                    break;
                case WspCmdConst.CMD_TYPE_UPDATE_MEASURE_RECORD:
                    // The seconds go out as four values, lowest first, each shifted right a
                    // further 8 bits than the one before.
                    long time = (long) intent.getDoubleExtra(WspCmdConst.EXTRA_TYPE_UPDATE_MEASURE_RECORD, 0);
                    sendCustom(0xBF, (int) time, (int) (time >> 8), (int) (time >> 16), (int) (time >> 24));
                    break;
                case WspCmdConst.CMD_TYPE_START_OTA:
                    // A missing version extra sends 0.
                    sendCustom(0xC0, intent.getIntExtra(WspCmdConst.EXTRA_TYPE_START_OTA_VERSION, 0));
                    break;
                default:
                    break;
            }
        }
    };

    protected WspBleServiceManager(Context context) {
        super(context);
    }

    protected abstract WspDecoderImpl createDecoder();

    protected abstract void writeOTAData(UUID uuid, byte[] data);

    protected abstract void requestMtu();

    protected abstract void clearInstance();

    @Override
    public void startConnect(Context context, BleScale scale, BleUser user) {
        // With nothing to connect to, the manager tears itself down, which also clears the
        // subclass singleton.
        if (user == null || scale == null) {
            onDestroy();
            return;
        }
        mUser = user;
        mScale = scale;
        mDeviceAddress = scale.getMac();
        mPresenter = new WspMeasurePresenter(mDeviceAddress, mContext);
        // Registered before the connection starts so app commands sent during the session arrive;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(cmdReceiver, new IntentFilter(WspCmdConst.ACTION_SEND_WSP_CMD));
        super.onStart(mDeviceAddress);
    }

    @Override
    public void stopConnect() {
        onDestroy();
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // Built only now because the subclass decoders take mScale, mUser and the GATT manager.
        mDecoder = createDecoder();
    }

    /**
     * Subscribed: the time, then users to delete (handed over by the connect call, used once),
     * then the user's registration or consent, or straight to the measurements for a visitor.
     */
    @Override
    public void onDeviceReady() {
        super.onDeviceReady();
        if (mDecoder == null) {
            return;
        }
        mDecoder.syncTime(new Date());
        // Clearing the list right after reading it means the pending deletions are sent only once.
        List<VisitUser> deleteUsers = WspUserDeleteConfig.getInstance().getDeleteUser();
        WspUserDeleteConfig.getInstance().setDeleteUser(null);
        if (deleteUsers != null && !deleteUsers.isEmpty()) {
            List<Integer> indexes = new ArrayList<>();
            for (VisitUser user : deleteUsers) {
                indexes.add(user.getUserIndex());
            }
            mDecoder.deleteUserByIndexes(indexes);
        }
        // Visitors skip registration and consent and go straight to reading measurements.
        if (mUser.isVisitorMode()) {
            mDecoder.readMeasurements();
        } else {
            mDecoder.registerOrVisit();
        }
    }

    public void onReceiveData(BluetoothGattCharacteristic characteristic, int currentUserIndex) {
        // The OTA progress and command characteristics go to the presenter; all others go to the
        // decoder.
        if (OTAConst.UUID_OTA_PROGRESS.equals(characteristic.getUuid())) {
            // The first byte is read unsigned, so the progress is 0 to 255.
            mPresenter.onProgressOTA(characteristic.getValue()[0] & 0xff);
        } else if (OTAConst.UUID_OTA_COMMAND.equals(characteristic.getUuid())) {
            // 1 upgrading, 2 done, anything else failed
            int state = characteristic.getValue()[0];
            if (state == 1) {
                mPresenter.onUpgradingOTA();
            } else if (state == 2) {
                mPresenter.onEndOTA();
            } else {
                mPresenter.onFailOTA();
            }
        } else if (mDecoder != null) {
            // Always passes 0 as the measure unit.
            mDecoder.decode(characteristic, 0);
        }
    }

    @Override
    public void onDestroy() {
        // The decoder is dropped first so canSend fails for commands that arrive during teardown.
        mDecoder = null;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(cmdReceiver);
        mConnected = false;
        if (mPresenter != null) {
            // State 0 is reported so the app learns the session ended.
            mPresenter.onMeasureStateChange(0);
        }
        mPresenter = null;
        super.onDestroy();
        // Cleared last, after the base teardown, so the next getInstance creates a fresh manager.
        clearInstance();
    }

    private boolean canSend() {
        return mConnected && mDecoder != null;
    }

    /**
     * Through the decoder, which frames the command as its scale takes it.
     */
    private void sendCustom(int cmd, int... data) {
        // With no decoder the command is dropped silently; public callers check canSend first so
        // they can report false.
        if (mDecoder != null) {
            mDecoder.sendCustom(cmd, data);
        }
    }

    public boolean reset() {
        if (!canSend()) {
            return false;
        }
        sendCustom(0xB2);
        return true;
    }

    public boolean deleteUser(List<Integer> indexes) {
        if (!canSend() || indexes == null || indexes.isEmpty()) {
            return false;
        }
        mDecoder.deleteUserByIndexes(indexes);
        return true;
    }

    /**
     * The weight in 0.01 kg for the current user, as the VA scale takes it.
     */
    public boolean identifyWeight(double weight) {
        if (!canSend() || !mScale.isSupportIdentifyWeight() || weight <= 0 || mUser.getUserIndex() <= 0) {
            return false;
        }
        // For example 65.43 kg gives 6543 = 0x198F, sent as the user index, 0x19, 0x8F.
        int value = (int) Math.round(weight * 100);
        sendCustom(0xA2, mUser.getUserIndex(), value >> 8, value & 0xff);
        return true;
    }

    public boolean setFatMeasurementSwitch(boolean isSinglePerson, boolean isFatMeasuresOpen) {
        if (!canSend()) {
            return false;
        }
        sendCustom(0xB4, isFatMeasuresOpen ? 1 : 0, isSinglePerson ? 1 : 0);
        return true;
    }

    @Override
    public void getUserRegisterResult(UserRegisterResult userRegisterResult) {
        mPresenter.onGetUserRegisterResult(userRegisterResult);
        // Only a successful registration goes on to consent, which sends registerOrVisit again.
        if (userRegisterResult.isSuccess()) {
            visitUser();
        }
    }

    /**
     * After the consent: the user's data if asked, Wi-Fi, location and OTA if given, then the
     * measurements.
     */
    @Override
    public void getUserVisitResult(UserVisitResult userVisitResult) {
        mPresenter.onGetUserVisitResult(userVisitResult);
        // Any result other than 1 stops here, so no user data, Wi-Fi or measurements follow.
        if (userVisitResult.getVisitResult() != 1) {
            return;
        }
        if (mUser.isNeedSyncUserInfo()) {
            mDecoder.syncUserInfo();
        }
        WSPWiFIInfo wifiInfo = mScale.getWspWiFIInfo();
        if (wifiInfo != null) {
            mDecoder.sendWifi(wifiInfo);
        }
        if (mScale.isSupportBow() && mScale.getLatitude() != null && mScale.getLongitude() != null) {
            // The text "lat,lon" is sent as the byte values of its characters, and only when the
            // scale supports bow and both coordinates are set.
            byte[] location = (mScale.getLatitude() + "," + mScale.getLongitude()).getBytes();
            int[] values = new int[location.length];
            for (int i = 0; i < location.length; i++) {
                values[i] = location[i];
            }
            sendCustom(0xB0, values);
        }
        if (mScale.isReadSN()) {
            mDecoder.send(WspDecoderImpl.UUID_SN, null);
        }
        WspOTAInfo otaInfo = mScale.getWspOTAInfo();
        // OTA is offered only when the decoder reported support and the scale model carries OTA
        // data.
        if (isSupportOTA && otaInfo != null && otaInfo.getOTAData() != null) {
            sendCustom(0xC0, otaInfo.getOTAVer());
        }
        // Measurements are requested after all the other steps.
        mDecoder.readMeasurements();
    }

    @Override
    public void onStartBleOTA(boolean isOK) {
        if (!isOK) {
            mPresenter.onFailOTA();
            return;
        }
        mPresenter.onStartOTA();
        byte[] data = mScale.getWspOTAInfo().getOTAData();
        // Packets use the current MTU size; for example 50 bytes at 20 go out as 20, 20 and 10.
        for (int i = 0; i < data.length; i += mtuSizeUse) {
            writeOTAData(OTAConst.UUID_OTA_RECV, Arrays.copyOfRange(data, i, Math.min(data.length, i + mtuSizeUse)));
        }
    }

    @Override
    public void visitUser() {
        // Also used after a successful registration to ask for consent.
        mDecoder.registerOrVisit();
    }

    public void syncUserInfoComplete(boolean success) {
        mPresenter.syncUserInfoComplete(mUser.getUserId(), mUser.getUserIndex(), success);
    }

    public void onReadyReadWeightAndBodyData() {
        mPresenter.onReadyReadWeightAndBodyData();
    }

    public void onSupportBleOTA(boolean supportOTA) {
        // The larger MTU is requested only when OTA is supported, since only OTA writes use
        // mtuSizeUse.
        isSupportOTA = supportOTA;
        if (supportOTA) {
            requestMtu();
        }
    }

    public void onMtuChanged(int mtuSizeUse) {
        // The value is stored as given and used as the OTA packet size.
        this.mtuSizeUse = mtuSizeUse;
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onMeasureStateChange(int state) {
        // After disconnect or destroy, state changes are dropped.
        if (mConnected && mPresenter != null) {
            mPresenter.onMeasureStateChange(state);
        }
    }

    @Override
    public void onGetRealTimeWeight(double weight, boolean isPregnantWoman, boolean isHoldBaby, int lbPrecision, double weightLeft) {
        mPresenter.onGetRealTimeWeight(weight, isPregnantWoman, isHoldBaby, lbPrecision, weightLeft);
    }

    @Override
    public void onGetRealTimeWeight(double weight, double imp50) {
        // imp50 is ignored; the weight is sent with no pregnancy or baby flags and precision 0.
        onGetRealTimeWeight(weight, false, false, 0, 0);
    }

    @Override
    public void onGetData(ScaleMeasuredBean scaleMeasuredBean, boolean enableData) {
        // Data flagged as not enabled is dropped.
        if (enableData) {
            mPresenter.onGetData(scaleMeasuredBean, true, false, mScale);
        }
    }

    @Override
    public void onGetData(ScaleMeasuredBean data, BleScale device) {
        onGetData(data, true);
    }

    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> results) {
        mPresenter.onGetStoreData(results, true, mScale);
    }

    @Override
    public void getUserDeleteResult(UserDeleteResult userDeleteResult) {
        mPresenter.onGetUserDeleteResult(userDeleteResult);
    }

    @Override
    public void getUserDefinedDeleteResult(UserDefinedDeleteResult userDeleteResult) {
        mPresenter.onGetUserDefinedDeleteResult(userDeleteResult);
    }

    @Override
    public void getWIFIConnectStatus(boolean status) {
        mPresenter.onGetWIFIConnectStatus(status);
    }

    @Override
    public void setWIFISuccess() {
        // Wi-Fi success and failure reach the app as measure states rather than as their own
        // callbacks.
        onMeasureStateChange(DoubleConst.STATE_SET_WIFI_SUC);
    }

    @Override
    public void getWifiException(int type) {
        onMeasureStateChange(DoubleConst.STATE_SET_WIFI_FAIL);
    }

    @Override
    public void getScaleLocationResult(boolean location) {
        mPresenter.getScaleLocationResult(location);
    }

    @Override
    public void getSNString(String sn) {
        mPresenter.getSNResult(sn);
    }

    @Override
    public void onFetchWifiInfo(WSPWiFIInfo wifiInfo) {
        mPresenter.onFetchWifiInfo(wifiInfo);
    }

    @Override
    public void onReadWspDeviceInfo(WspSupportFuction function) {
        // Combines the fat-control flag the scale reported with the identify-weight flag from the
        // scale model.
        mPresenter.getSupportFunction(function.isSupportMeasureFatControl(), mScale.isSupportIdentifyWeight());
    }

    @Override
    public void onGetResetResult(boolean result) {
        mPresenter.getResetResult(result);
    }

    @Override
    public void onGetMeasureFatControlResult(boolean result) {
        mPresenter.onGetMeasureFatControlResult(result);
    }

    @Override
    public void onGetIdentifyWeightResult(boolean result) {
        mPresenter.onGetIdentifyWeightResult(result);
    }

    @Override
    public void readBodyData() {
        // Both read requests go out with no payload.
        mDecoder.send(WspDecoderImpl.UUID_BODY, null);
    }

    @Override
    public void readWeightData() {
        mDecoder.send(WspDecoderImpl.UUID_WEIGHT, null);
    }

    @Override
    public void onWriteWIFIData(byte[] msg) {
        mDecoder.send(WspDecoderImpl.UUID_CUSTOM_WRITE, msg);
    }

    @Override
    public void writeWeightUnit(int unit) {
        // Unit, Wi-Fi reply and scan-over are custom commands 0xB6, 0xB8 and 0xB9.
        sendCustom(0xB6, unit);
    }

    @Override
    public void writeWifiReply(byte deviceType) {
        sendCustom(0xB8, deviceType);
    }

    @Override
    public void writeWifiScanOver() {
        sendCustom(0xB9);
    }

    /**
     * The remaining callbacks do nothing in the WSP flow.
     */
    @Override
    public void onSwitchHeartRate() {
    }

    @Override
    public void onSetBleTransfer() {
    }

    @Override
    public void tryOverwriteResistance(int deviceModel) {
    }

    @Override
    public void sendWspAdjustVisitorData(ScaleMeasuredBean mVisitorData) {
    }

    @Override
    public void onGetSupportUnitList(byte[] unitList) {
    }

    @Override
    public void getStableWeightData(double weightKg, int lockNo) {
    }

    @Override
    public void onGetOriginData(ScaleMeasuredBean data, BleScale device) {
    }
}
