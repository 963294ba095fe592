package com.dravanex.scale.decoder.ble;

import com.dravanex.common.decoder.QNBaseDecoder;
import com.dravanex.qnble.utils.QNBleLogger;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * The standard scale protocol on ffe0/fff0. No frame of this scale is in the tree: the layout
 * follows the sibling HeightScaleDecoderImpl (0x12 info, 0x13 unit, 0x20 time, 0x10 measurement
 * acked with 1F, 0x22/0x23 stored records), with the 2000-based time of CmdBuilder; the
 * eight-electrode scale (127) sends its segment impedances in 0x15/0x16 after the stable 0x10, as
 * the VA scale 129 does.
 */
public class QNDecoderImpl extends MeasureDecoder implements QNBaseDecoder {

    private static final UUID UUID_SN = UUID.fromString(BleConst.UUID_SN_READ);

    protected final QNDecoderCallback callback;

    protected int scaleType;
    /**
     * The divisor passed to decodeWeight: 100 unless the info frame clears bit 0 of [10], which
     * makes it 10.
     */
    private double weightRatio = 100;
    private boolean isSupportHeart;
    private boolean isSupportIndicator;
    private boolean hasScaleInfo;
    /**
     * The characteristic of the last valid frame, which is where writes go. Null before any valid
     * frame arrives.
     */
    private UUID scaleUuid;
    /**
     * The number of stored records the scale reports. The record carrying this number closes the
     * batch.
     */
    private int storeCount;
    private final ArrayList<ScaleMeasuredBean> storeList = new ArrayList<>();
    /**
     * The stable eight-electrode measurement, waiting for its 0x15 and 0x16 packets.
     */
    private BleScaleData eightData;
    /**
     * The 0x15 packet, held until 0x16 arrives so the two can be paired into one eight-electrode
     * result.
     */
    private byte[] eight20k;
    /**
     * Set by setMeasureFatMode so that only the 0x14 answering it gets reported.
     */
    private boolean isSettingFatMode;

    public QNDecoderImpl(BleScale scale, BleUser user, QNDecoderCallback callback) {
        super(scale, user, callback);
        this.callback = callback;
    }

    @Override
    public void decode(UUID type, byte[] value) {
        decodeData(type, value);
    }

    @Override
    public void decodeData(UUID uuid, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // Battery and serial number come from standard characteristics that carry no checksum, so
        // they are handled before the checksum check.
        if (BleConst.UUID_BATTERY_INFO_READER.equals(uuid)) {
            callback.onGetBatteryInfo(data[0] & 0xff);
            return;
        }
        if (UUID_SN.equals(uuid)) {
            callback.onGetSn(new String(data, StandardCharsets.US_ASCII).trim());
            return;
        }
        // Frames shorter than three bytes also fail here, so later code can read [0]..[2].
        if (!isChecksumValid(data)) {
            QNBleLogger.e("校验和错误，丢弃 " + ConvertUtils.bytes2HexString(data));
            return;
        }
        // Every valid frame moves the write target to the characteristic it came in on.
        scaleUuid = uuid;
        switch (data[0]) {
            case 0x12:
                onScaleInfo(data);
                break;
            case 0x10:
                onMeasure(data);
                break;
            case 0x14:
                if (isSettingFatMode && data.length >= 7) {
                    isSettingFatMode = false;
                    callback.onSetScaleMeasureFatResult(data[5] == 1);
                }
                break;
            case 0x15:
                eight20k = data;
                break;
            case 0x16:
                onEightImpedances(data);
                break;
            case 0x23:
                onStoreData(data);
                break;
            default:
                onOtherFrame(data);
                break;
        }
    }

    /**
     * Frames this protocol doesn't know; the dual-mode decoder takes its Wi-Fi replies here.
     */
    protected void onOtherFrame(byte[] data) {
    }

    protected void write(byte[] cmd) {
        callback.onWriteBleData(scaleUuid, cmd);
    }

    /**
     * The last byte must equal the other bytes summed with byte wraparound. Example: 12 04 01 must
     * end in 17, and F0 20 must end in 10.
     */
    private static boolean isChecksumValid(byte[] data) {
        byte sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            sum += data[i];
        }
        return data.length >= 3 && sum == data[data.length - 1];
    }

    private void onScaleInfo(byte[] data) {
        // A short info frame is ignored. The scale then stays unconfigured and setMeasureFatMode
        // keeps refusing.
        if (data.length < 18) {
            return;
        }
        scaleType = data[2] & 0xff;
        scaleVersion = data[9];
        bleVersion = data[11];
        weightRatio = (data[10] & 0x01) == 1 ? 100 : 10;
        boolean isSupportBattery = ((data[10] >> 4) & 0x01) == 1;
        isSupportHeart = ((data[10] >> 5) & 0x01) == 1;
        storeCount = data[13] & 0xff;
        isSupportIndicator = ((data[16] >> 3) & 0x01) == 1;
        // Bit 2 of [16] marks the scale's impedances as encrypted; the flag is stored on mScale.
        mScale.setUseResistanceEncrypt(((data[16] >> 2) & 0x01) == 1);
        hasScaleInfo = true;

        callback.getScaleInfo(scaleVersion, bleVersion);
        callback.isHeartRateScale(isSupportHeart);
        changeMeasureState(5);
        sendScaleConfig();
        // Writes go in this order: 0x13 config, then the time, then 0x22, which is sent only when
        // records are stored.
        write(CmdBuilder.builderTimeCmd(scaleType, System.currentTimeMillis()));
        if (storeCount > 0) {
            write(CmdBuilder.buildCmd(0x22, scaleType));
        }
        if (isSupportBattery) {
            callback.readBattery(scaleUuid);
        }
        // The serial number is on the standard Device Information service, where the scale has it
        callback.readSn();
    }

    /**
     * 0x13: unit, then the fat measurement (0 as the scale has it, 1 on, 2 off).
     */
    private void sendScaleConfig() {
        Boolean openFat = mScale.getOpenMeasureFat();
        int fatMode = openFat == null ? 0 : (openFat ? 1 : 2);
        int unit = ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit();
        write(CmdBuilder.buildCmd(0x13, scaleType, unit, fatMode, 0, 0));
    }

    /**
     * The pregnancy scale's fat switch; the scale's 0x14 reply gives the result.
     */
    public boolean setMeasureFatMode(boolean enableFatMeasure) {
        // scaleType is unknown until the info frame arrives, so the call is refused before then.
        if (!hasScaleInfo) {
            return false;
        }
        mScale.setOpenMeasureFat(enableFatMeasure);
        isSettingFatMode = true;
        sendScaleConfig();
        return true;
    }

    private void onMeasure(byte[] data) {
        if (data.length < 12) {
            return;
        }
        double weight = decodeWeight(ConvertUtils.bytes2Int(data[3], data[4]), weightRatio);
        int state = data[5];
        // State 0 is a live, unsettled weight. 1 and 2 are stable, with 2 carrying a heart rate in
        // [10]. Any other state is ignored.
        if (state == 0) {
            changeMeasureState(6);
            callback.onGetRealTimeWeight(weight, weight);
            return;
        }
        if (state != 1 && state != 2) {
            return;
        }
        // Every stable frame is acked, repeats included, before the duplicate check below.
        write(CmdBuilder.buildOverCmd(scaleType, 0x10));
        // A repeated stable frame must not give the result twice
        if (mBleState == 9 || eightData != null) {
            return;
        }
        int r50 = fourResTwoByte2Int(data[6], data[7]);
        int r500 = fourResTwoByte2Int(data[8], data[9]);
        // An impedance of 60000 or more counts as none and becomes 0.
        BleScaleData scaleData = buildData(weight, new Date(), r50 >= 60000 ? 0 : r50, r500 >= 60000 ? 0 : r500, false);
        // On a heart-rate scale, state 1 means a stable weight still waiting for its heart rate.
        // Only the state changes here; the later state-2 frame gives the result.
        if (state == 1 && isSupportHeart) {
            changeMeasureState(8);
            return;
        }
        scaleData.setHeartRate(state == 2 ? data[10] & 0xff : 0);
        // Category 127 holds the result until its 0x15 and 0x16 packets arrive. Meanwhile
        // eightData also blocks repeated stable frames.
        if (mScale.getScaleCategory() == 127) {
            changeMeasureState(7);
            eightData = scaleData;
        } else {
            onMeasureDone(scaleData);
        }
    }

    private void onEightImpedances(byte[] data) {
        // Needs a pending stable measurement and an earlier 0x15. Five two-byte values starting at
        // [3] end at [12], and the checksum follows, hence 14 bytes.
        if (eightData == null || eight20k == null || data.length < 14 || eight20k.length < 14) {
            return;
        }
        double[] r20 = segmentImpedances(eight20k);
        double[] r100 = segmentImpedances(data);
        BleScaleData scaleData = buildEightData(eightData.getWeight(), eightData.getMeasureTime(), false,
                r20[0], r100[0], r20[1], r100[1], r20[2], r100[2], r20[3], r100[3], r20[4], r100[4]);
        scaleData.setHeartRate(eightData.getHeartRate());
        // The presenter skips the indicators of a Bluetooth eight-electrode bean, so they are
        // computed here
        scaleData.calcEightData(mUser, false);
        // Cleared before handing on, so a late 0x16 can't produce a second result.
        eightData = null;
        eight20k = null;
        onMeasureDone(scaleData);
    }

    /**
     * Left hand, right hand, left foot, right foot, trunk: two bytes each from [3], in 0.1 ohm.
     */
    private double[] segmentImpedances(byte[] data) {
        double[] values = new double[5];
        for (int i = 0; i < 5; i++) {
            values[i] = eightResTwoByte2Double(data[3 + 2 * i], data[4 + 2 * i], 0.1);
        }
        return values;
    }

    private void onMeasureDone(BleScaleData scaleData) {
        // State 9 marks the result as given; onMeasure checks it to drop later stable frames.
        changeMeasureState(9);
        callback.onGetData(buildBean(scaleData, mUser), mScale);
        if (isSupportIndicator) {
            callback.onNeedSetFatAndBmiLevel(scaleUuid, buildBean((BleScaleData) scaleData.clone(), mUser));
        }
    }

    /**
     * Shows the fat and BMI with their levels on the scale; values are sent ×10, as
     * CmdBuilder.codeWeight splits them.
     */
    public void sendFatAndBmiLevel(UUID type, double bodyfat, int fatLevel, double bmi, int bmiLevel) {
        int[] fat = CmdBuilder.codeWeight((float) bodyfat);
        int[] bmiBytes = CmdBuilder.codeWeight((float) bmi);
        callback.onWriteBleData(type, CmdBuilder.buildCmd(0x1B, scaleType, fat[0], fat[1], fatLevel, bmiBytes[0], bmiBytes[1], bmiLevel));
    }

    /**
     * 0x23: [3] record number (== count: last), [4..7] time, [8..9] weight, [10..13] impedances,
     * [14] heart rate.
     */
    private void onStoreData(byte[] data) {
        if (data.length < 16) {
            return;
        }
        double weight = decodeWeight(ConvertUtils.bytes2Int(data[8], data[9]), weightRatio);
        // Little-endian unsigned seconds in [4..7], counted from DecoderConst's base. Example: 80
        // 51 01 00 is 86400 s, one day after the base.
        long seconds = (data[4] & 0xffL) | (data[5] & 0xffL) << 8 | (data[6] & 0xffL) << 16 | (data[7] & 0xffL) << 24;
        Date date = new Date((seconds + DecoderConst.getBaseTime2000YearSeconds()) * 1000);
        // A record with zero weight is dropped, but its number still counts toward closing the
        // batch.
        if (weight > 0) {
            int r50 = fourResTwoByte2Int(data[10], data[11]);
            int r500 = fourResTwoByte2Int(data[12], data[13]);
            BleScaleData scaleData = buildData(weight, date, r50 >= 60000 ? 0 : r50, r500 >= 60000 ? 0 : r500, true);
            if (isSupportHeart) {
                scaleData.setHeartRate(data[14] & 0xff);
            }
            ScaleMeasuredBean bean = buildBean(scaleData, mUser);
            bean.setBleScaleVersion(scaleVersion);
            storeList.add(bean);
        }
        // If the closing record never arrives, doOnDestroy hands on whatever was received.
        if ((data[3] & 0xff) == storeCount) {
            sendStoreData();
        }
    }

    private void sendStoreData() {
        // No empty batch ever reaches the callback.
        if (storeList.isEmpty()) {
            return;
        }
        // Receivers take a batch only newest first
        ArrayList<ScaleMeasuredBean> list = new ArrayList<>(storeList);
        list.sort((a, b) -> b.getData().getMeasureTime().compareTo(a.getData().getMeasureTime()));
        storeList.clear();
        callback.onGetStoreData(list);
    }

    @Override
    public void doOnDestroy() {
        // Pending handler work is dropped first; stored records received so far are still
        // delivered.
        mHandler.removeCallbacksAndMessages(null);
        sendStoreData();
    }
}
