/*
 * An abstract base for scale decoders. It holds the scale, the user, the callback and the last
 * measure state, and gives subclasses helpers to turn decoded readings into BleScaleData and
 * ScaleMeasuredBean objects. Weights are decoded either through DecoderUtils or by multiplying and
 * scaling down into range. Impedance bytes can be bit-swapped first when the scale asks for it.
 * State changes reach the callback only when the state really changes. The decodeData and
 * doOnDestroy methods from Decoder are left to subclasses.
 */
package com.dravanex.scale.decoder;

import android.os.Handler;
import android.os.Looper;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.utils.DecoderUtils;

import java.util.Date;

/**
 * Decoding processor that interacts directly with the scale, calculates weight information and interacts with the callback
 */
public abstract class MeasureDecoder implements Decoder {
    protected BleUser mUser;
    protected MeasureCallback mCallback;
    /**
     * Each instance binds a Handler to the main looper, so subclasses can post work onto the main
     * thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts at 1, so a first changeMeasureState(1) is ignored and fires no callback.
     */
    protected int mBleState = 1;
    protected BleScale mScale;
    protected int bleVersion;
    protected int scaleVersion;

    /**
     * The references are stored without checks. buildData, both buildEightData overloads and
     * resistanceCrypt dereference mScale, so they need a non-null scale.
     */
    public MeasureDecoder(BleScale decoderBean, BleUser user, MeasureCallback measureCallback) {
        super();
        mScale = decoderBean;
        mUser = user;
        mCallback = measureCallback;
    }


    /**
     * The user parameter shadows the field, so the bean gets the user that was passed in, not
     * mUser.
     */
    protected ScaleMeasuredBean buildBean(BleScaleData start, BleUser mUser) {
        ScaleMeasuredBean scaleBean = new ScaleMeasuredBean();
        scaleBean.setData(start);
        scaleBean.setUser(mUser);
        return scaleBean;
    }

    /**
     * Package the body fat data, here are 50KHz and 500KHz.
     *
     * @param weight
     * @param date
     * @param imp50
     * @param imp500
     * @param isHistory
     * @return
     */
    protected BleScaleData buildData(double weight, Date date, int imp50, int imp500, boolean isHistory) {
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setHasMeasured(isHistory);
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(date);
        // The raw values are stored both as resistance and as true resistance, and the method is
        // copied from the scale's algorithm.
        bleScaleData.setResistance50(imp50);
        bleScaleData.setResistance500(imp500);
        // Add the real impedance value
        bleScaleData.setTrueResistance50(imp50);
        bleScaleData.setTrueResistance500(imp500);
        // add mac
        bleScaleData.setMac(mScale.getMac());
        // Add the method
        bleScaleData.setMethod(mScale.getAlgorithm());
        return bleScaleData;
    }

    /**
     * Package the body fat data, here are 20KHz and 100KHz.
     *
     * @param weight
     * @param date
     * @param isHistory
     * @param impLH20   left hand
     * @param impLH100
     * @param impRH20   right hand
     * @param impRH100
     * @param impLF20   left foot
     * @param impLF100
     * @param impRF20   right foot
     * @param impRF100
     * @param impT20
     * @param impT100
     * @return
     */
    protected BleScaleData buildEightData(double weight, Date date, boolean isHistory,
                                          double impLH20, double impLH100,
                                          double impRH20, double impRH100,
                                          double impLF20, double impLF100,
                                          double impRF20, double impRF100,
                                          double impT20, double impT100
    ) {
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setHasMeasured(isHistory);
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(date);
        bleScaleData.setMac(mScale.getMac());
        // The method is fixed at 7 here, whatever algorithm the scale reports.
        bleScaleData.setMethod(7);
        // The 50/500 fields take the sum of both hands, truncated to int; for example LH20 350.6
        // plus RH20 360.7 gives 711.
        bleScaleData.setResistance50((int) (impLH20 + impRH20));
        bleScaleData.setResistance500((int) (impLH100 + impRH100));
        bleScaleData.setTrueResistance50((int) (impLH20 + impRH20));
        bleScaleData.setTrueResistance500((int) (impLH100 + impRH100));
        bleScaleData.setResistanceLH20(impLH20);
        bleScaleData.setResistanceLH100(impLH100);
        bleScaleData.setResistanceLF20(impLF20);
        bleScaleData.setResistanceLF100(impLF100);
        bleScaleData.setResistanceRH20(impRH20);
        bleScaleData.setResistanceRH100(impRH100);
        bleScaleData.setResistanceRF20(impRF20);
        bleScaleData.setResistanceRF100(impRF100);

        bleScaleData.setResistanceT20(impT20);
        bleScaleData.setResistanceT100(impT100);
        // This must run after the setters above, because it reads the values they stored.
        buildOriginResistances(bleScaleData);
        return bleScaleData;
    }

    /**
     * Package the body fat data, here are 20KHz and 100KHz.
     * The origin resistances are built from the raw impedances.
     *
     * @return
     */
    protected BleScaleData buildEightData(double weight, Date date, boolean isHistory,
                                          double impLH20, double impLH100,
                                          double impRH20, double impRH100,
                                          double impLF20, double impLF100,
                                          double impRF20, double impRF100,
                                          double impT20, double impT100,
                                          double impRawLH20, double impRawLH100,
                                          double impRawRH20, double impRawRH100,
                                          double impRawLF20,
                                          double impRawLF100, double impRawRF20,
                                          double impRawRF100, double impRawT20,
                                          double impRawT100
    ) {
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setHasMeasured(isHistory);
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(date);
        bleScaleData.setMac(mScale.getMac());
        bleScaleData.setMethod(7);

        // Unlike the overload above, the 50/500 fields here use the sum of both feet, not the
        // hands.
        bleScaleData.setResistance50((int) (impLF20 + impRF20));
        bleScaleData.setResistance500((int) (impLF100 + impRF100));
        bleScaleData.setTrueResistance50((int) (impLF20 + impRF20));
        bleScaleData.setTrueResistance500((int) (impLF100 + impRF100));
        bleScaleData.setResistanceLH20(impLH20);
        bleScaleData.setResistanceLH100(impLH100);
        bleScaleData.setResistanceLF20(impLF20);
        bleScaleData.setResistanceLF100(impLF100);
        bleScaleData.setResistanceRH20(impRH20);
        bleScaleData.setResistanceRH100(impRH100);
        bleScaleData.setResistanceRF20(impRF20);
        bleScaleData.setResistanceRF100(impRF100);
        bleScaleData.setResistanceT20(impT20);
        bleScaleData.setResistanceT100(impT100);
        // The origin string comes from the raw arguments, not from the values set above, so it can
        // differ from them.
        bleScaleData.setOriginResistances(createOriginResistances(impRawLH20, impRawRH20, impRawLF20, impRawRF20, impRawT20, impRawLH100, impRawRH100, impRawLF100, impRawRF100, impRawT100));
        return bleScaleData;
    }

    /**
     * Delegates to DecoderUtils with the same arguments.
     */
    protected double decodeWeight(int value, double unit) {
        return DecoderUtils.decodeWeight(value, unit);
    }

    protected double decodeWeightByMultiplication(int value, double unit) {
        // The reading is multiplied by the unit and then divided by 10 until it is at most 300;
        // for example 6550 × 0.1 = 655.0 becomes 65.5. Zero and negative products are returned
        // unchanged.
        double weight = value * unit;
        while (weight > 300) {
            weight /= 10;
        }
        return weight;
    }

    /**
     * Change the status of weighing
     *
     * @param bleState
     */
    protected void changeMeasureState(int bleState) {
        // Repeated states are dropped, so the callback sees each change once.
        if (mBleState == bleState) {
            return;
        }
        mBleState = bleState;
        // The callback is null-guarded and runs on the calling thread; it is not posted through
        // mHandler.
        if (mCallback != null) {
            mCallback.onMeasureStateChange(bleState);
        }
    }

    public void setScale(BleScale mScale) {
        this.mScale = mScale;
    }

    public void setUser(BleUser mUser) {
        this.mUser = mUser;
    }

    /**
     * Builds the originResistances string from the 20KHz and 100KHz impedances of the data.
     *
     * @param bean
     */
    public void buildOriginResistances(BleScaleData bean) {
        //0-9 是多频阻抗值
        StringBuilder sb = new StringBuilder();
        // The order is fixed: the 20KHz values for LH, RH, LF, RF and T, then the 100KHz values in
        // the same order. Doubles print in Java form, such as "350.0".
        sb.append(bean.getResistanceLH20()).append(",")
                .append(bean.getResistanceRH20()).append(",")
                .append(bean.getResistanceLF20()).append(",")
                .append(bean.getResistanceRF20()).append(",")
                .append(bean.getResistanceT20()).append(",")
                .append(bean.getResistanceLH100()).append(",")
                .append(bean.getResistanceRH100()).append(",")
                .append(bean.getResistanceLF100()).append(",")
                .append(bean.getResistanceRF100()).append(",")
                .append(bean.getResistanceT100());
        bean.setOriginResistances(sb.toString());
    }

    /**
     * Uses the same ten-value order as buildOriginResistances but takes the values from its
     * arguments, and returns the string without storing it.
     */
    public String createOriginResistances(double imp20LH, double imp20RH, double imp20LF, double imp20RF, double imp20T, double imp100LH, double imp100RH, double imp100LF, double imp100RF, double imp100T) {
        StringBuilder sb = new StringBuilder();
        sb.append(imp20LH).append(",")
                .append(imp20RH).append(",")
                .append(imp20LF).append(",")
                .append(imp20RF).append(",")
                .append(imp20T).append(",")
                .append(imp100LH).append(",")
                .append(imp100RH).append(",")
                .append(imp100LF).append(",")
                .append(imp100RF).append(",")
                .append(imp100T);
        return sb.toString();
    }

    protected int resistanceCrypt(int resistance) {
        // With encryption on, the value passes through ConvertUtils.swapBit with (3,5) and then
        // with (0,4); otherwise it is returned unchanged.
        return mScale.isUseResistanceEncrypt() ? ConvertUtils.swapBit(0, 4, ConvertUtils.swapBit(3, 5, resistance)) : resistance;
    }

    protected double eightResTwoByte2Double(byte first, byte second, double unit) {
        // Each byte is transformed on its own, then cast back to a byte before the two are
        // combined with the given unit.
        return ConvertUtils.twoByte2Double((byte) resistanceCrypt(first), (byte) resistanceCrypt(second), unit);
    }

    protected int fourResTwoByte2Int(byte first, byte second) {
        // The same per-byte transform as above, but the two bytes are combined into an int with no
        // unit.
        return ConvertUtils.twoByte2Int((byte) resistanceCrypt(first), (byte) resistanceCrypt(second));
    }
}
