/*
 * Turns scale measurement events into in-process broadcasts through LocalBroadcastManager. Each
 * callback builds one Intent, using an action from DecoderConst or BleProfileService. It attaches
 * extras, usually including the current device address, and sends the Intent with mCtx. The
 * address field is read when each broadcast is sent, so setDeviceAddress changes every later
 * broadcast. The measurement callbacks drop readings whose weight is exactly 0. The two-argument
 * onGetData may also replace the reading with the result of generate() before sending.
 */
package com.dravanex.scale.measure;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.utils.QNBleLogger;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量结果信息传输的Presenter
 */
public class MeasurePresenter {

    /**
     * 测量的蓝牙设备Mac地址
     */
    protected String mDeviceAddress;

    /**
     * 用于发送本地广播的Context
     */
    protected Context mCtx;

    /**
     * ctx is looked up again through LocalBroadcastManager on every send. deviceAddress can be
     * replaced later through setDeviceAddress.
     */
    public MeasurePresenter(String deviceAddress, Context ctx) {
        this.mDeviceAddress = deviceAddress;
        this.mCtx = ctx;
    }

    public void onMeasureStateChange(int state) {
        // Uses the same action and extra keys as BleProfileService connection broadcasts, so one
        // receiver can handle state changes from both.
        Intent intent = new Intent(BleProfileService.BROADCAST_CONNECTION_STATE);
        intent.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, state);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetRealTimeWeight(double weight, double weightLb, int unit, BleScale bleScale) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_WEIGHT);
        // The connection state is fixed at 1 on every real-time weight broadcast. weightLb goes
        // into EXTRA_WEIGHT_LEFT and unit goes into EXTRA_LB_PRECISION, so receivers must read
        // those keys.
        intent.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, 1);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_WEIGHT, weight);
        intent.putExtra(DecoderConst.EXTRA_WEIGHT_LEFT, weightLb);
        intent.putExtra(DecoderConst.EXTRA_LB_PRECISION, unit);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetData(ScaleMeasuredBean data, BleScale bleScale) {
        /**
         * 过滤把为0的那些体重数据
         */
        if (data.getData().getWeight() == 0) {
            // The check compares the double exactly with 0. A reading such as 0.01 still passes
            // and is broadcast.
            QNBleLogger.innerD("过滤掉为0的那些体重数据");
            return;
        }

        // The scale-reported bmi is read before generate() can replace data, so categories 138 and
        // 144 can restore it below.
        double bmi = data.getData().getBmi();

        /**
         * 类别139的秤直接使用秤端数据, 其他秤重新生成数据;
         * 类别138和144的秤保留秤端的bmi
         */
        if (bleScale.getScaleCategory() == 139) {
            // Category 139 broadcasts the input unchanged. Every other category is rebuilt through
            // generate().
            QNBleLogger.innerD("身高秤 秤端bmi为 " + bmi);
        } else {
            ScaleMeasuredBean bean = data.generate();

            // A null result from generate() ends the call without any broadcast.
            if (null == bean) {
                QNBleLogger.e("生成的Bean为空");
                return;
            } else {
                // For example, if the scale reported a bmi of 22.5 and generate() computed a
                // different value, 22.5 is written back onto the generated bean.
                if (bleScale.getScaleCategory() == 138 || bleScale.getScaleCategory() == 144) {
                    QNBleLogger.innerD("身高秤 秤端bmi为 " + bmi);
                    bean.getData().setBmi(bmi);
                }
                QNBleLogger.innerD("生成的Bean为 " + bean);
            }
            // Reassigning data lets the single send below cover both the 139 branch and the
            // regenerated branch.
            data = bean;
        }


        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        intent.putExtra(DecoderConst.EXTRA_MEASURED_DATA, data);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);


    }


    public void onGetDataNoCalc(ScaleMeasuredBean data, BleScale bleScale) {

        /**
         * 过滤把为0的那些体重数据
         */
        if (data.getData().getWeight() == 0) {
            QNBleLogger.innerD("过滤掉为0的那些体重数据");
            return;
        }


        // Applies the same zero filter as onGetData but skips generate(). The input goes out
        // exactly as given, on the same real-time data action.
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_MEASURED_DATA, data);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetData(ScaleMeasuredBean data, int scaleProtocolType, BleScale bleScale) {
        /**
         * 过滤把为0的那些体重数据
         */
        if (data.getData().getWeight() == 0) {
            QNBleLogger.innerD("过滤掉为0的那些体重数据");
            return;
        }

        // Unlike the two-argument overload, this always regenerates whatever the scale category
        // is. scaleProtocolType is set on the generated bean, not on the input.
        ScaleMeasuredBean bean = data.generate();

        if (null == bean) {
            QNBleLogger.e("生成的Bean为空");
            return;
        } else {
            QNBleLogger.innerD("生成的Bean为 " + bean);
            bean.setScaleProtocolType(scaleProtocolType);
        }


        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_MEASURED_DATA, bean);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetStableWeight(Double weight, int unit) {
        // Stable weight uses its own action, separate from real-time weight. Here unit again goes
        // under the LB precision key, and a null Double is passed through as is.
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_STABLE_WEIGHT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_STABLE_WEIGHT, weight);
        intent.putExtra(DecoderConst.EXTRA_LB_PRECISION, unit);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetStoreData(List<ScaleMeasuredBean> datas, BleScale bleScale) {
        // A null or empty list sends nothing at all.
        if (null == datas || datas.isEmpty()) {
            return;
        }
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_STORE_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        // Callers must pass an ArrayList; any other List implementation fails this cast with
        // ClassCastException.
        intent.putParcelableArrayListExtra(DecoderConst.EXTRA_STORE_DATAS, (ArrayList<? extends Parcelable>) datas);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetSupportUnitList(byte[] units) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_SCALE_SUPPORT_UNIT_LIST);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        // The byte codes are attached as received, without conversion through UnitTransform.
        intent.putExtra(DecoderConst.EXTRA_SCALE_SUPPORT_UNIT_LIST, units);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onError(String errorMessage, int errorCode) {
        // Shares the BleProfileService error action and keys, so decoder errors and service errors
        // reach receivers on one channel.
        Intent intent = new Intent(BleProfileService.BROADCAST_ERROR);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(BleProfileService.EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(BleProfileService.EXTRA_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        // Every broadcast sent after this call carries the new address, because each send reads
        // the field at that moment.
        this.mDeviceAddress = deviceAddress;
    }

    public void onEndAutomation(int status) {
        // Of all the senders here, only this one and onMeasureStateChange's counterpart omit
        // nothing else. This one leaves out the device address extra, so receivers cannot tell
        // which device the status belongs to.
        Intent intent = new Intent(DecoderConst.BROADCAST_ACTION_END_AUTOMATION);
        intent.putExtra(DecoderConst.EXTRA_END_AUTOMATION, status);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetSn(String sn) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_SN);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_GET_SN, sn);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onSetScaleMeasureFatResult(boolean result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_SET_NORMAL_SCALE_MEASURE_FAT_RESULT, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * 原始数据
     */
    public void onGetOriginData(ScaleMeasuredBean data, BleScale bleScale) {

        /**
         * 过滤把为0的那些体重数据
         */
        if (data.getData().getWeight() == 0) {
            QNBleLogger.innerD("过滤掉为0的那些体重数据");
            return;
        }


        // The unprocessed input is sent under its own origin action and extra key, which differ
        // from those used by onGetData. Receivers can therefore tell raw readings apart from
        // regenerated ones.
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_ORIGIN_REAL_TIME_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_SCALE, bleScale);
        intent.putExtra(DecoderConst.EXTRA_ORIGIN_MEASURED_DATA, data);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }
}
