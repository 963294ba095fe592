package com.dravanex.scale.decoder.ble;

import androidx.annotation.Nullable;

import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.UUID;

/**
 * What the standard and dual-mode decoders need from whoever owns the link: writes and reads on
 * its characteristics, and the results to hand on.
 */
public interface QNDecoderCallback extends MeasureCallback {

    /**
     * Whether the scale talks on the fff0 service rather than ffe0.
     */
    boolean isHoltek();

    /**
     * The UUID is the characteristic the scale spoke on (or null); the owner maps it to the one
     * it accepts writes on.
     */
    void onWriteBleData(UUID ibtUUID, byte[] value);

    void onWriteModelData(UUID ibtUUID, byte[] value);

    void onWriteScaleData(UUID ibtUUID, byte[] value);

    void getWriteScaleModel(String mac, String internalModel);

    void writeScaleModelSuccess();

    void writeScaleModelFail();

    void getScaleInfo(int veVersion, int powerVersion);

    void getHardwareVersion(int version);

    /**
     * Asks the owner for the fat and BMI levels of this measurement; it answers through the
     * decoder's sendFatAndBmiLevel.
     */
    void onNeedSetFatAndBmiLevel(UUID type, ScaleMeasuredBean data);

    /**
     * The battery level comes back through decodeData as onGetBatteryInfo.
     */
    void readBattery(UUID ibtUUID);

    void onGetBatteryInfo(int battery);

    void isHeartRateScale(boolean isSupportHeartData);

    void onGetRealTimeWeight(double weightKg, double realWeightKg, int impedance);

    /**
     * Switches the pregnancy scale's fat measurement; false when the owner can't.
     */
    boolean setMeasureFatMode(@Nullable Boolean enableFatMeasure);

    void onGetDataNoCalc(ScaleMeasuredBean data);

    void onEndAutomation(int result);

    /**
     * Reported once for each setMeasureFatMode call, when its 0x14 reply arrives; true when [5] ==
     * 1.
     */
    void onSetScaleMeasureFatResult(boolean enableFatMeasure);

    /**
     * Requested each time a 0x12 info frame arrives. The answer comes back through onGetSn as
     * trimmed ASCII.
     */
    void readSn();

    void onGetSn(String sn);
}
