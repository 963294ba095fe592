/*
 * Keeps one shared connection to a food scale over BLE through FoodietBleManager, passes each
 * non-empty characteristic value to a QNFoodDecoderImpl built on every connect, and turns the
 * decoder's callbacks into local broadcasts. startConnect must run first: it stores the scale,
 * address and MeasurePresenter, then starts the base service connection. Command methods such as
 * setPeel, setUnit and setScaleOvertime reach the decoder only while connected. Measure state
 * changes go to the presenter instead of a broadcast. onDestroy disconnects, clears all
 * per-connection state and drops the singleton, so the next getInstance builds a fresh manager.
 */
package com.dravanex.scale.measure.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleManager;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.blemanage.profile.BleProfileServiceManager;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.decoder.FoodMeasureBleCallback;
import com.dravanex.scale.decoder.ble.QNFoodDecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;
import java.util.List;

public class ScaleFoodietManager extends BleProfileServiceManager implements FoodietBleManager.FoodBleCallBack, FoodMeasureBleCallback {
    private static final String TAG = "ScaleFoodManager";
    private FoodietBleManager foodManager;
    private BleScale mScale;
    private QNFoodDecoderImpl qnFoodDecoder;
    /**
     * Cleared at the end of onDestroy, so calling getInstance after stopConnect returns a new
     * object with a new FoodietBleManager.
     */
    private static ScaleFoodietManager instance;
    private MeasurePresenter mPresenter;
    /**
     * Set by the two-argument startConnect and reset to null by the one-argument one; this field,
     * not the callback parameter, is what data broadcasts carry.
     */
    private ScanResult scanResult;

    /**
     * 获取实例
     */
    public static ScaleFoodietManager getInstance(Context context) {
        // Only the first caller's context is used; later calls get the existing instance and their
        // context argument is ignored.
        if (instance == null) {
            instance = new ScaleFoodietManager(context);
        }
        return instance;
    }

    private ScaleFoodietManager(Context context) {
        super(context);
    }

    @Override
    protected BleManager initializeManager() {
        // Reuses the existing FoodietBleManager, so writeBleData and disconnect act on the same
        // object the base class connects with.
        if (foodManager == null) {
            foodManager = new FoodietBleManager(mContext);
        }
        return foodManager;
    }

    @Override
    public void onDeviceConnected() {
        super.onDeviceConnected();
        // The decoder needs mScale, so startConnect must have stored the scale before the
        // connection completes; each reconnect replaces the previous decoder.
        qnFoodDecoder = new QNFoodDecoderImpl(mScale, null, this);
    }

    @Override
    public void onDeviceReady() {
        super.onDeviceReady();
    }

    @Override
    public void onReceiveData(BluetoothGattCharacteristic characteristic) {
        // Null characteristics, empty values and data that arrive before onDeviceConnected has
        // built a decoder are all dropped silently.
        if (characteristic == null) {
            return;
        }
        byte[] bytes = characteristic.getValue();
        if (bytes == null || bytes.length == 0) {
            return;
        }

        if (qnFoodDecoder == null) {
            return;
        }

        qnFoodDecoder.decodeData(characteristic.getUuid(), characteristic.getValue());
    }

    @Override
    public void writeBleData(byte[] data) {
        if (foodManager != null) {
            foodManager.writeScaleData(data);
        }
    }

    @Override
    public void getFoodScaleData(boolean isWeightPeel,
                                 boolean isWeightNegative, boolean isWeightOverload,
                                 double weight, int scaleVersion, boolean isStabilized,
                                 ScanResult scanResult, double weightRatio, boolean isStandby,
                                 boolean isSupportAppSwitchUnit, boolean isSupportAppPeel,
                                 ArrayList<Integer> supportUnitList, double scaleOvertime,
                                 int curUnitRatio, boolean isSupportSetScaleOvertime,
                                 boolean isSupportMicroMeasureMode, int version, int foodMaxWeight
    ) {
        // Sent once for each decoded frame; listeners tell scales apart by the device address
        // taken from startConnect.
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_FOOD_SCALE_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_IS_WEIGHT_PEEL, isWeightPeel);
        intent.putExtra(DecoderConst.EXTRA_IS_WEIGHT_NEGATIVE, isWeightNegative);
        intent.putExtra(DecoderConst.EXTRA_IS_WEIGHT_OVERLOAD, isWeightOverload);
        intent.putExtra(DecoderConst.EXTRA_WEIGHT, weight);
        intent.putExtra(DecoderConst.EXTRA_SCALE_VERSION, scaleVersion);
        intent.putExtra(DecoderConst.EXTRA_IS_STEADY, isStabilized);
        // Uses the stored scan result from startConnect rather than the one passed in, so after
        // the one-argument startConnect this extra is null.
        intent.putExtra(DecoderConst.EXTRA_SCAN_RESULT_DATA, this.scanResult);
        intent.putExtra(DecoderConst.EXTRA_WEIGHTRADIO, weightRatio);
        intent.putExtra(DecoderConst.EXTRA_IS_STANDBY, isStandby);
        intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_APP_SWITCH_UNIT, isSupportAppSwitchUnit);
        intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_APP_PEEL, isSupportAppPeel);
        // The unit list travels as an Integer ArrayList extra, and receivers must read it back
        // with getIntegerArrayListExtra.
        intent.putIntegerArrayListExtra(DecoderConst.EXTRA_SUPPORT_UNIT_LIST, supportUnitList);
        intent.putExtra(DecoderConst.EXTRA_SCALE_OVERTIME, scaleOvertime);
        intent.putExtra(DecoderConst.EXTRA_CUR_UNIT_RATIO, curUnitRatio);
        intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_SET_SCALE_OVERTIME, isSupportSetScaleOvertime);
        intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_MICRO_MEASURE_MODE, isSupportMicroMeasureMode);
        intent.putExtra(DecoderConst.EXTRA_BLE_VERSION, version);
        intent.putExtra(DecoderConst.EXTRA_FOODIET_MAX_WEIGHT, foodMaxWeight);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onMeasureStateChange(int status) {
        // State changes that arrive after onDestroy has set mConnected to false are not passed to
        // the presenter.
        if (!mConnected) return;
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(status);
        }
    }

    @Override
    public void onGetData(ScaleMeasuredBean scaleMeasuredBean, BleScale bleScale) {

    }

    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> scaleMeasuredBeans) {

    }

    @Override
    public void onGetOriginData(ScaleMeasuredBean scaleMeasuredBean, BleScale bleScale) {

    }

    @Override
    public void onGetRealTimeWeight(double weight, double weightRatio) {

    }

    @Override
    public void onGetSupportUnitList(byte[] units) {

    }

    @Override
    public void getStableWeightData(double weightCurr, int isUnSteady) {

    }

    /**
     * 开始连接
     */
    public void startConnect(BleScale scale) {
        // The one-argument form clears any scan result left over from an earlier two-argument
        // call.
        scanResult = null;
        // A null scale acts as a stop request: an existing BLE manager is only disconnected, and
        // if none exists the whole singleton is torn down.
        if (scale == null) {
            if (foodManager == null) {
                onDestroy();
            } else {
                foodManager.disconnect();
            }
            return;
        }
        mScale = scale;
        mDeviceAddress = mScale.getMac();
        // The presenter survives across connections and is only pointed at the new address. It is
        // recreated only after onDestroy has nulled it.
        if (mPresenter == null) {
            mPresenter = new MeasurePresenter(mDeviceAddress, mContext);
        } else {
            mPresenter.setDeviceAddress(mDeviceAddress);
        }
        // Starts the base service connection to the stored address; the decoder appears later, in
        // onDeviceConnected.
        super.onStart(mDeviceAddress);
    }

    public void startConnect(BleScale scale, ScanResult scanResult) {
        this.scanResult = scanResult;
        if (scale == null) {
            if (foodManager == null) {
                onDestroy();
            } else {
                foodManager.disconnect();
            }
            return;
        }
        mScale = scale;
        mDeviceAddress = mScale.getMac();
        if (mPresenter == null) {
            mPresenter = new MeasurePresenter(mDeviceAddress, mContext);
        } else {
            mPresenter.setDeviceAddress(mDeviceAddress);
        }
        super.onStart(mDeviceAddress);
    }

    /**
     * 停止连接
     */
    public void stopConnect() {
        onDestroy();
    }

    @Override
    public void onDestroy() {
        // mConnected is cleared first, so state callbacks raised while disconnecting are ignored.
        // The presenter then gets state 0 once, just before it is released.
        mConnected = false;
        if (null != foodManager) {
            foodManager.disconnect();
        }
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(0);
        }
        mDeviceAddress = null;
        mPresenter = null;
        qnFoodDecoder = null;
        super.onDestroy();
        // The singleton reference is cleared last, after the base class has finished its own
        // teardown.
        instance = null;
    }

    @Override
    public void onScanScale(ScanResult scanResult) {

    }

    @Override
    public void onNewScanScale(ScanResult scanResult) {

    }

    @Override
    public void onFetchIsStartPeel(boolean foodPeeled) {
        // Reports the scale's tare state to listeners as a separate broadcast from the regular
        // weight data.
        Intent intent = new Intent(DecoderConst.BROADCAST_FOODIET_BLE_PEEL);
        intent.putExtra(DecoderConst.EXTRA_IS_WEIGHT_PEEL, foodPeeled);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void setStandby(int value) {
        // Without a connection there is no decoder; as for setPeel, setUnit and turnOff, nothing
        // is sent.
        if (!isConnected()) return;
        qnFoodDecoder.setStandby(value);
    }

    public void setPeel(boolean isStartPeel) {
        if (!isConnected()) return;
        qnFoodDecoder.setPeel(isStartPeel);
    }

    public boolean setScaleOvertime(double time) {
        // Returns false without contacting the scale when there is no connection; otherwise it
        // returns what the decoder reports for starting the request.
        if (!isConnected()) return false;
        return qnFoodDecoder.setScaleOvertime(time);
    }


    @Override
    public void onSetScaleOvertimeResult(boolean result) {
        // The scale's answer to setScaleOvertime arrives here asynchronously and is broadcast on
        // its own action.
        Intent intent = new Intent(DecoderConst.BROADCAST_SET_SCALE_OVERTIME_RESULT);
        intent.putExtra(DecoderConst.EXTRA_SET_SCALE_OVERTIME_RESULT, result);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    public boolean switchMicroMeasureMode(boolean isOpen) {
        // Returns false when disconnected, the same way as setScaleOvertime; the device's reply
        // comes later through onSwitchMicroMeasureModeResult.
        if (!isConnected()) return false;
        return qnFoodDecoder.switchMicroMeasureMode(isOpen);
    }

    @Override
    public void onSwitchMicroMeasureModeResult(boolean result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_SWITCH_MICRO_MEASURE_MODE_RESULT);
        intent.putExtra(DecoderConst.EXTRA_SWITCH_MICRO_MEASURE_MODE_RESULT, result);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void setUnit() {
        if (!isConnected()) return;
        qnFoodDecoder.setUnit();
    }

    public void turnOff() {
        if (!isConnected()) return;
        qnFoodDecoder.turnOff();
    }
}
