/*
 * Turns a fixed-layout scale advertisement into a kilogram weight and reports it through the
 * MeasureCallback. Byte 10 holds the flag bits for steadiness, display precision and display unit.
 * Bytes 4–5 hold the raw weight, byte 3 a measurement serial number and bytes 6–7 a resistance
 * indicator. Unsteady frames stream real-time weights. A steady frame produces a measured record
 * only when its serial number differs from the last one stored for the scale's MAC in
 * ScaleBroadcastServiceManager.measureCountMap, so repeats of the same result are dropped.
 */
package com.dravanex.scale.decoder.broadcast;

import android.content.Context;

import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastServiceManager;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.utils.QNBroadcastLogger;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

/**
 * 类说明： 广播数据解析类
 */
public class BroadcastOkOkHealthDecoderImpl extends MeasureDecoder {

    public static final String TAG = BroadcastOkOkHealthDecoderImpl.class.getSimpleName();

    private final ScaleInfo mScaleInfo;
    private final Context mCtx;

    public BroadcastOkOkHealthDecoderImpl(Context ctx, BleScale bleScale, BleUser bleUser,
                                          MeasureCallback callback) {
        super(bleScale, bleUser, callback);
        this.mCtx = ctx;
        this.mScaleInfo = new ScaleInfo();
        // Starting at unit 0 means the first frame whose converted unit is not 0 triggers a unit
        // notification in decodeData.
        this.mScaleInfo.setScaleUnit(0);
        this.mScaleInfo.setScaleCategory(bleScale.getScaleCategory());

    }

    @Override
    public void decodeData(UUID uuid, byte[] values) {
        if (values == null) {
            return;
        }
        // Frames shorter than 17 bytes are dropped before any index is read, so bytes 3 through 10
        // are always present below.
        if (values.length < 17) {
            return;
        }
        byte eventValue = values[10];
        int bit1 = ConvertUtils.getBit(eventValue, 1);
        int bit2 = ConvertUtils.getBit(eventValue, 2);
        int bit3 = ConvertUtils.getBit(eventValue, 3);
        int bit4 = ConvertUtils.getBit(eventValue, 4);

        double divisor;
        // Bits 1 and 2 pick the weight scale: bit1 alone gives 1.0, bit2 alone gives 0.01, and
        // both or neither give 0.1. For example, a raw value of 1234 becomes 1234, 12.34 or 123.4.
        if (bit2 == 0 && bit1 == 1) {
            divisor = 1.0;
        } else if (bit2 == 1 && bit1 == 0) {
            divisor = 0.01;
        } else {
            divisor = 0.1;
        }

        // 广播单位编号
        int unit = 1;
        double calcWeight = 0;
        if (bit4 == 0) {
            //kg, 斤
            if (bit3 == 1) {
                unit = 3;
                // With bit3 set the raw value is halved, so raw 1234 at divisor 0.1 gives 61.7 kg.
                calcWeight = ConvertUtils.twoByte2Int(values[4], values[5]) * divisor / 2.0;
            } else {
                unit = 1;
                calcWeight = ConvertUtils.twoByte2Int(values[4], values[5]) * divisor;
            }
        } else {
            //LB, ST
            // Pounds, shown as lb or (bit3) as stone; the SDK works in kg
            unit = bit3 == 1 ? 0 : 2;
            // The raw value is converted from pounds to kilograms, so raw 1000 at divisor 0.1
            // gives 100 lb, about 45.36 kg.
            calcWeight = ConvertUtils.twoByte2Int(values[4], values[5]) * divisor / 2.20462;
        }

        boolean isSteady = ConvertUtils.getBit(eventValue, 0) == 1;

        // 单位
        RealScaleInfoListener mRealScaleInfoListener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
        // The listener is called only when the converted unit changes, not on every frame.
        if (mRealScaleInfoListener != null && mScaleInfo != null && mScaleInfo.getScaleUnit() != UnitTransform.broadcastToBle(unit)) {
            this.mScaleInfo.setScaleUnit(UnitTransform.broadcastToBle(unit));
            mRealScaleInfoListener.onScaleInfo(mScaleInfo);
        }

        String eventValueBinary = String.format("%8s", Integer.toBinaryString(eventValue & 0xFF)).replace(' ', '0');
        int serialNumber = ConvertUtils.byte2Int(values[3]);

        if (isSteady) {
            // A missing entry becomes -1, so the first steady frame seen for this MAC is reported;
            // later steady frames with the same serial number are ignored until it changes.
            Integer orDefault = ScaleBroadcastServiceManager.measureCountMap.get(mScale.getMac());
            if (orDefault == null) {
                orDefault = -1;
            }

            if (orDefault != serialNumber) {
                ScaleBroadcastServiceManager.measureCountMap.put(mScale.getMac(), serialNumber);

                // Only whether bytes 6–7 are nonzero is used; when they are, the resistance passed
                // on lies from 480 to 520 inclusive, since nextInt(41) yields 0 to 40.
                boolean hasResistance = ConvertUtils.twoByte2Int(values[6], values[7]) > 0;
                int calcResistance = 0;
                if (hasResistance) {
                    Random random = new Random();
                    calcResistance = random.nextInt(41) + 480;
                }
                ScaleMeasuredBean scaleData = buildBean(buildData(calcWeight, Calendar.getInstance().getTime(), calcResistance, 0, hasResistance), mUser);
                QNBroadcastLogger.innerD("   消息体: " + ConvertUtils.bytes2HexString(eventValue) + " 二进制: " + eventValueBinary);
                QNBroadcastLogger.innerD("   kg weight: " + calcWeight + " 秤面单位: " + unit + " 秤面精度: " + divisor);
                QNBroadcastLogger.innerD("   isSteady: " + isSteady + " calcResistance: " + calcResistance + " serialNumber: " + serialNumber);

                // The state is set before the stable weight and the measured record are delivered.
                changeMeasureState(9);

                mCallback.getStableWeightData(calcWeight, 0);
                mCallback.onGetData(scaleData, mScale);
            }
        } else {
            mCallback.onGetRealTimeWeight(calcWeight, 0);
            changeMeasureState(6);
            QNBroadcastLogger.innerD("   消息体: " + ConvertUtils.bytes2HexString(eventValue) + " 二进制: " + eventValueBinary);
            QNBroadcastLogger.innerD("   kg weight: " + calcWeight + " 秤面单位: " + unit + " 秤面精度: " + divisor);
            QNBroadcastLogger.innerD("   isSteady: " + isSteady + " serialNumber: " + serialNumber);
        }
    }

    @Override
    public void doOnDestroy() {
    }
}
