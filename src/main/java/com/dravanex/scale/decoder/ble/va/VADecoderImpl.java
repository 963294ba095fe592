/*
 * Decodes notify packets from a scale that uses the VA command set, and writes commands back
 * through the callback; decodeData dispatches on the first byte of each packet. The handshake runs
 * in order: 0x12 reports capabilities and triggers a 0x13 unit and screen config, whose 0x14 reply
 * starts a time-sync loop. The 0x21 time reply then starts either a production sequence (0x40,
 * 0x46, then a model command) or the user sequence (scale config, pending deletions or an 0xA0
 * register/visit). Live results arrive as 0x10 packets, possibly followed by 0x15 and 0x16, and
 * stored records arrive as 0x23, 0x24 and 0x25. Both kinds queue until their closing packet, then
 * parse with layouts that differ between four-electrode scales and category-134 eight-electrode
 * scales. Timed steps go through the inherited mHandler, and the capability flags set from 0x12
 * gate most later commands.
 */
package com.dravanex.scale.decoder.ble.va;

import com.dravanex.scale.config.EightVisitorAdjust;
import com.dravanex.scale.config.EightVisitorAdjustManager;
import com.dravanex.scale.config.ProductionManager;
import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.VaProductionConfig;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.SimpleScaleUserInfo;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.model.vaconfig.StripLight;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import com.dravanex.scale.model.vaconfig.VaScaleConfigResult;
import com.dravanex.scale.model.vaconfig.VaScaleUserInfo;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.wsp.model.recieve.OverwriteResistanceData;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.utils.QNVaLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State builds up across decodeData calls: capability flags, packet queues, pending stored records
 * and handshake flags. One instance must therefore see a session's packets in the order they
 * arrive.
 */
public class VADecoderImpl extends MeasureDecoder implements VADecoder {
    /**
     * Value type read from bit 0 of 0x14 byte 3. With this value, composition masses such as
     * muscle mass, bone and LBM are raw × 0.01.
     */
    private static final int VALUE_TYPE_ORIGINAL = 0;
    /**
     * With this value, the same fields are a percentage in tenths and are turned into a mass with
     * the bean's weight. For example, raw 350 at 70 kg gives 350 × 0.1 × 70 / 100 = 24.5.
     */
    private static final int VALUE_TYPE_PERCENT = 1;
    /**
     * Unit codes filled from 0x12: 0x01 kg, 0x02 lb, 0x04 jin, 0x08 st:lb, 0x10 st. setScaleConfig
     * picks the unit to send from this list, and it can be empty under the newer rules.
     */
    private final ArrayList<Byte> mSupportUnitList = new ArrayList<>();
    /**
     * Multiplier for raw weight values, switched to 0.01 by bit 0 of 0x12 byte 10. Any weight
     * decoded before 0x12 arrives uses the default 0.1.
     */
    private double kgWeightRatio = 0.1;
    /**
     * Set only when 0x12 is handled. While it is null, setFatMeasurementSwitch and
     * setBabyCarryingModelSwitch return false, because the config cannot be re-sent.
     */
    private UUID mSetScaleConfigUUID;
    /**
     * Taken from 0x12 byte 2 and placed into most outgoing commands. It stays 0 until that packet
     * arrives.
     */
    private int deviceType;
    private boolean isSupportUserSetting;
    /**
     * Bit 5 of 0x12 byte 10. It decides whether heart-rate bytes in live packets and the heart
     * index in the third composition packet are read at all.
     */
    private boolean isSupportHeart;
    private boolean isSupportBattery;
    private boolean isSupportLAR;
    private boolean isSupportRestScreenTime;
    /**
     * Bit 1 of 0x12 byte 16, so always 0 or 1. It is passed with every weight callback and stamped
     * on each delivered result bean.
     */
    private int lbPrecision;
    private final ScaleInfo mScaleInfo;
    private final VADecoderCallback callback;
    /**
     * Makes sure the stable weight is reported at most once per measurement. It is cleared by
     * every real-time weighing packet.
     */
    private boolean hasSendStableWeight;
    /**
     * Time of the last real-time weighing packet. buildBodyFatInfo counts a result as stabilized
     * only 4500 ms or more after it.
     */
    private long lastRealTimeWeightTime;
    private double lastRealTimeWeight;
    /**
     * Live result packets in arrival order. 0x16 polls them back in that order, so packet N must
     * be the Nth one queued.
     */
    private final ConcurrentLinkedQueue<byte[]> bodyDatas = new ConcurrentLinkedQueue<>();
    /**
     * Stored-record packets in arrival order, assembled when 0x25 arrives, in the same way
     * bodyDatas is for live results.
     */
    private final ConcurrentLinkedQueue<byte[]> bodyStoreDatas = new ConcurrentLinkedQueue<>();
    /**
     * Guards the sync task queued after 0x21, so pending deletions or the user sync run only once
     * per decoder.
     */
    private boolean isSyncUser;
    /**
     * Bit 4 of 0x12 byte 16, also copied to mScale. setFatMeasurementSwitch refuses to act without
     * it.
     */
    private boolean isSupportCloseMeasureFat;
    /**
     * Bit 5 of 0x12 byte 16. identifyWeight returns false without writing while it is false.
     */
    private boolean isSupportAppIdentifyWeight;
    private int valueType;
    /**
     * Bit 7 of 0x12 byte 17, read only from 0x12 packets longer than 18 bytes. When set, the
     * composition parsers attach the user info carried in record packets.
     */
    private boolean isStorageDataHasUserInfo;
    /**
     * Taken from 0x12 bytes 11 and 9 respectively, and also handed to getScaleInfo.
     */
    protected int bleVersion, scaleVersion;
    /**
     * Null until syncUserInfo first runs on an eight-electrode scale. It then holds whether that
     * first sync was a registration: not visitor mode and userIndex -1. A later successful 0xA1
     * visit uses it to pick the resistance-adjust scene.
     */
    private Boolean isRegister;
    /**
     * Result of the visitor adjustor for the latest visitor measurement. It is kept here because
     * delivery waits for the 0x1E reply to the visitor data sent back to the scale.
     */
    private ScaleMeasuredBean visitorEightBean;
    /**
     * Multiplier passed to eightResTwoByte2Double for every eight-electrode resistance pair.
     */
    private final double kRatio = 0.1;
    /**
     * Parsed stored records that have not been delivered yet. They are flushed when a record's
     * counter equals the total, or in doOnDestroy.
     */
    private final CopyOnWriteArrayList<ScaleMeasuredBean> storeList = new CopyOnWriteArrayList<>();
    /**
     * Ensures the battery is requested at most once, on the first 0x10 packet, and only if the
     * scale supports reading it.
     */
    private boolean hasReadBattery = false;
    /**
     * Bit n-1 set for each user n asked for in readScaleUserInfo. The 0xA7 handler intersects the
     * scale's reported mask with it.
     */
    private int expectCheckUserIndexes;
    /**
     * Collects 0xA7 user records until the expected count is reached, then is cleared after
     * handing off copies.
     */
    private final List<VaScaleUserInfo> scaleUserInfoList = new ArrayList<>();
    /**
     * Becomes true after onStartInteracting is sent with a user present. With a null user the
     * notice is sent without setting it.
     */
    private boolean hasSendStartInteracting = false;
    /**
     * Set by the first 0x21 and read both in decodeData and in the retry runnable, so it is
     * volatile. Once true, it stops time-sync retries and causes later 0x12 and 0x21 packets to be
     * ignored.
     */
    private volatile boolean hasReceive0x21;

    // 八电极测量数据接收超时：清空缓存并发送结束指令
    private final Runnable measureDataReceiveTimeout = new Runnable() {
        @Override
        public void run() {
            // Posted 3000 ms after the first eight-electrode result packet and removed when 0x16
            // arrives, so it runs only if the group stalls. Dropping the partial packets keeps a
            // later group from being assembled with stale ones.
            bodyDatas.clear();
            // Over status 0xFF is also what 0x16 sends when it finds the wrong packet count; a
            // completed measurement sends 0x10 instead.
            byte[] cmd = CmdBuilder.buildOverCmd(deviceType, 0xFF);
            callback.onWriteBleData(null, cmd);
        }
    };

    /**
     * Number of time-sync sends made by the retry loop. Once it is above zero, a later 0x14 will
     * not restart the loop.
     */
    private int trySyncTimeActionCount;

    /**
     * Time-sync loop started by the first 0x14. Each run sends syncTime and reschedules itself 500
     * ms later, until 0x21 arrives or five sends have been made. Trace: sends at 0, 500, 1000,
     * 1500 and 2000 ms; the run at 2500 ms sees a count of 5 and asks the callback to disconnect.
     */
    private final Runnable syncTimeOrDisconnectAction = new Runnable() {
        @Override
        public void run() {
            QNVaLogger.d("trySyncTimeActionCount: " + trySyncTimeActionCount);
            QNVaLogger.d("hasReceive0x21: " + hasReceive0x21);
            // Checked first, so a reply that arrives between runs stops the loop without another
            // send or reschedule.
            if (hasReceive0x21) {
                QNVaLogger.e("已收到0x21，终止定时器");
            } else if (trySyncTimeActionCount < 5) {
                trySyncTimeActionCount++;
                syncTime();
                mHandler.postDelayed(syncTimeOrDisconnectAction, 500);
            } else {
                QNVaLogger.e("未能收到0x21 主动断开");
                callback.callDisconnect();
            }
        }
    };

    /**
     * Bit 2 of 0x12 byte 16. send0x46 sets the temperature bit only when both this flag and the
     * production config ask for it.
     */
    boolean isDeviceSupportTemperature;
    /**
     * Bit 3 of 0x12 byte 16. It gates both indicator options in send0x46; without it they keep
     * their defaults of 0 and 1.
     */
    boolean isDeviceSupportSetIndicator;
    /**
     * Bit 6 of 0x12 byte 16. It selects which model-command layout sendCmdOr0x43 writes.
     */
    boolean isDeviceSupport0x43;

    /**
     * 同步时间时生成的时间数组
     */
    private int[] timeArray;

    /**
     * MAC地址数组（反序）
     */
    private int[] macArray;

    /**
     * user may be null. In that case the 0x21 path stops after onStartInteracting, and
     * syncUserInfo is a no-op until switchUser supplies one. mScaleInfo keeps the scale category
     * that isVaEight reads.
     */
    public VADecoderImpl(BleScale scale, BleUser user, VADecoderCallback callback) {
        super(scale, user, callback);
        QNVaLogger.innerD("connectWithoutUser " + (user == null));
        this.callback = callback;
        mScaleInfo = new ScaleInfo();
        mScaleInfo.setScaleCategory(scale.getScaleCategory());
        mScaleInfo.setScaleUnit(ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
    }

    /**
     * Hands the callback a copy of the pending records and then clears the list, so records added
     * later form a new batch. With nothing pending it only logs.
     */
    private void checkIfCouldSendStoreList() {
        if (storeList.size() > 0) {
            QNVaLogger.e("待发送的存储数据 " + storeList.size() + "条");
            ArrayList<ScaleMeasuredBean> tempList = new ArrayList<>(this.storeList);
            storeList.clear();
            callback.onGetStoreData(tempList, mScale.is18888Screen());
        } else {
            QNVaLogger.e("没有待发送的存储数据");
        }
    }

    /**
     * Drops null packets here; decodeData itself indexes data without that check.
     */
    @Override
    public void decode(UUID uuid, byte[] data) {
        if (data == null) {
            return;
        }

        decodeData(uuid, data);
    }

    /**
     * 构建第一个存储的测量数据
     *
     * @param data byte数组
     * @return ScaleMeasuredBean
     */
    private ScaleMeasuredBean buildStoreFirstData(byte[] data) {
        // Four-electrode stored record, first packet: user index at byte 5, timestamp at bytes
        // 6-9, weight at 10-11, 20k and 100k resistance at 12-15, fat at 16-17 in tenths, heart
        // rate at byte 18.
        int userIndex = data[5] & 0xff;
        double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data[10], data[11]), kgWeightRatio);
        int resistance20k = fourResTwoByte2Int(data[12], data[13]);
        int resistance100k = fourResTwoByte2Int(data[14], data[15]);
        // A resistance of 60000 or more is treated as no reading and becomes 0 before buildData
        // sees it.
        if (resistance20k >= 60000) {
            resistance20k = 0;
        }
        if (resistance100k >= 60000) {
            resistance100k = 0;
        }
        double bodyFatPercentage = ConvertUtils.bytes2Int(data[16], data[17]) * 0.1;
        int heartRate = ConvertUtils.byte2Int(data[18]);
        long measureTimeSeconds = 0;
        // The timestamp is little-endian: bytes 0x10, 0x0E, 0x00, 0x00 give 0x0E10 = 3600 seconds.
        for (int i = 0; i < 4; i++) {
            measureTimeSeconds |= (data[i + 6] & 0xffL) << (i * 8);
        }
        // The seconds are offset by DecoderConst.getBaseTime2000YearSeconds() and multiplied by
        // 1000 to give the millisecond value Date expects.
        long measureTime = (measureTimeSeconds + DecoderConst.getBaseTime2000YearSeconds()) * 1000;
        // Stored records pass false for the stabilized flag, unlike live ones, which compute it in
        // buildBodyFatInfo.
        BleScaleData scaleData = buildData(weight, new Date(measureTime), resistance20k, resistance100k, false);
        scaleData.setMethod(mScale.getAlgorithm());
        scaleData.setBodyfat(bodyFatPercentage);
        scaleData.setHeartRate(heartRate);
        if (data.length >= 19) {
            int tempHeartRate = ConvertUtils.byte2Int(data[18]);
            scaleData.setHeartRate(tempHeartRate);
        }
        // Works on a clone of mUser, so setting the record's user index below leaves the connected
        // user unchanged.
        ScaleMeasuredBean bean = buildBean(scaleData, mUser.clone());
        bean.setScaleProtocolType(2);
        bean.getUser().setUserIndex(userIndex);
        return bean;
    }

    /**
     * Parses the same five live packets as buildEightData, but skips calcEightData and the visitor
     * adjustor; the result goes to onGetOriginData. Packet 1 holds the user index at byte 2,
     * weight at 5-6, and 20k/100k pairs for left hand, right hand and left foot at 7-18. Packet 2
     * has the right foot at 2-3 and 5-6 (byte 4 skipped), trunk at 7-10, then a second left/right
     * hand set at 11-18.
     */
    private ScaleMeasuredBean buildOriginEightData(byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] data5) {
        int userIndex = data1[2] & 0xff;
        double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data1[5], data1[6]), kgWeightRatio);
        double leftHandResistance20k = eightResTwoByte2Double(data1[7], data1[8], kRatio);
        double leftHandResistance100k = eightResTwoByte2Double(data1[9], data1[10], kRatio);
        double rightHandResistance20k = eightResTwoByte2Double(data1[11], data1[12], kRatio);
        double rightHandResistance100k = eightResTwoByte2Double(data1[13], data1[14], kRatio);
        double leftFootResistance20k = eightResTwoByte2Double(data1[15], data1[16], kRatio);
        double leftFootResistance100k = eightResTwoByte2Double(data1[17], data1[18], kRatio);
        double rightFootResistance20k = eightResTwoByte2Double(data2[2], data2[3], kRatio);
        double rightFootResistance100k = eightResTwoByte2Double(data2[5], data2[6], kRatio);
        double trunkResistance20k = eightResTwoByte2Double(data2[7], data2[8], kRatio);
        double trunkResistance100k = eightResTwoByte2Double(data2[9], data2[10], kRatio);

        double originLH20K = eightResTwoByte2Double(data2[11], data2[12], kRatio);
        double originLH100K = eightResTwoByte2Double(data2[13], data2[14], kRatio);
        double originRH20K = eightResTwoByte2Double(data2[15], data2[16], kRatio);
        double originRH100K = eightResTwoByte2Double(data2[17], data2[18], kRatio);

        // Packet 3 continues the second set: left foot at 2-3 and 5-6, right foot at 7-10, trunk
        // at 11-14. Fat follows at 15-16 and heart rate at 17.
        double originLF20K = eightResTwoByte2Double(data3[2], data3[3], kRatio);
        double originLF100K = eightResTwoByte2Double(data3[5], data3[6], kRatio);
        double originRF20K = eightResTwoByte2Double(data3[7], data3[8], kRatio);
        double originRF100K = eightResTwoByte2Double(data3[9], data3[10], kRatio);
        double originT20K = eightResTwoByte2Double(data3[11], data3[12], kRatio);
        double originT100K = eightResTwoByte2Double(data3[13], data3[14], kRatio);

        double bodyFat = ConvertUtils.twoByte2Double(data3[15], data3[16], 0.1);
        int heartRate = 0;
        if (isSupportHeart) {
            heartRate = data3[17] & 0xFF;
        }
        // A zero left-hand 20k value in packet 1 marks the measurement as not complete for
        // buildEightData.
        boolean isAllMeasure = leftHandResistance20k > 0;

        BleScaleData bleScaleData = buildEightData(weight, Calendar.getInstance().getTime(), isAllMeasure,
                originLH20K, originLH100K, originRH20K, originRH100K,
                originLF20K, originLF100K, originRF20K, originRF100K,
                originT20K, originT100K,
                leftHandResistance20k, leftHandResistance100k,
                rightHandResistance20k, rightHandResistance100k,
                leftFootResistance20k, leftFootResistance100k,
                rightFootResistance20k, rightFootResistance100k,
                trunkResistance20k, trunkResistance100k);
        // Eight-electrode results always use method 7, whereas four-electrode results take
        // mScale.getAlgorithm().
        bleScaleData.setMethod(7);
        bleScaleData.setHeartRate(heartRate);

        ScaleMeasuredBean bean = buildBean(bleScaleData, mUser.clone());
        bean.setScaleProtocolType(2);
        bean.getUser().setUserIndex(userIndex);
        // Index 0xFE is the slot syncUserInfo sends in visitor mode. Visitors get neither the
        // device fat value nor the composition packets here.
        if (bean.getUser().getUserIndex() != 0xFE) {
            bean.getData().setBodyfat(bodyFat);
        }

        if (bean.getUser().getUserIndex() != 0xFE) {
            buildSecBodyComposition(data4, bean);
            buildThirdBodyComposition(data5, bean);

            // 最后再用第三包中的体脂覆盖成分数据中的体脂
            bean.getData().setBodyfat(bodyFat);
        }

        if (isSupportHeart) {
            bleScaleData.setHeartRate(heartRate);
        }

        return bean;
    }

    /**
     * Builds the delivered live eight-electrode result. For a registered user, calcEightData runs
     * first and the scale's composition values from packets 4 and 5 are then layered over it. For
     * a visitor (index 0xFE), a clone is handed to the global EightVisitorAdjust and its result,
     * stored in visitorEightBean, is returned. With no adjustor registered, that field is left
     * unchanged, so the return value may be null.
     */
    private ScaleMeasuredBean buildEightData(byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] data5) {
        int userIndex = data1[2] & 0xff;
        double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data1[5], data1[6]), kgWeightRatio);
        double leftHandResistance20k = eightResTwoByte2Double(data1[7], data1[8], kRatio);
        double leftHandResistance100k = eightResTwoByte2Double(data1[9], data1[10], kRatio);
        double rightHandResistance20k = eightResTwoByte2Double(data1[11], data1[12], kRatio);
        double rightHandResistance100k = eightResTwoByte2Double(data1[13], data1[14], kRatio);
        double leftFootResistance20k = eightResTwoByte2Double(data1[15], data1[16], kRatio);
        double leftFootResistance100k = eightResTwoByte2Double(data1[17], data1[18], kRatio);
        double rightFootResistance20k = eightResTwoByte2Double(data2[2], data2[3], kRatio);
        double rightFootResistance100k = eightResTwoByte2Double(data2[5], data2[6], kRatio);
        double trunkResistance20k = eightResTwoByte2Double(data2[7], data2[8], kRatio);
        double trunkResistance100k = eightResTwoByte2Double(data2[9], data2[10], kRatio);

        double originLH20K = eightResTwoByte2Double(data2[11], data2[12], kRatio);
        double originLH100K = eightResTwoByte2Double(data2[13], data2[14], kRatio);
        double originRH20K = eightResTwoByte2Double(data2[15], data2[16], kRatio);
        double originRH100K = eightResTwoByte2Double(data2[17], data2[18], kRatio);
        
        double originLF20K = eightResTwoByte2Double(data3[2], data3[3], kRatio);
        double originLF100K = eightResTwoByte2Double(data3[5], data3[6], kRatio);
        double originRF20K = eightResTwoByte2Double(data3[7], data3[8], kRatio);
        double originRF100K = eightResTwoByte2Double(data3[9], data3[10], kRatio);
        double originT20K = eightResTwoByte2Double(data3[11], data3[12], kRatio);
        double originT100K = eightResTwoByte2Double(data3[13], data3[14], kRatio);

        double bodyFat = ConvertUtils.twoByte2Double(data3[15], data3[16], 0.1);
        
        QNVaLogger.innerD("originLH20K: " + leftHandResistance20k);
        QNVaLogger.innerD("originLH100K: " + leftHandResistance100k);
        QNVaLogger.innerD("originRH20K: " + rightHandResistance20k);
        QNVaLogger.innerD("originRH100K: " + rightHandResistance100k);
        QNVaLogger.innerD("originLF20K: " + leftFootResistance20k);
        QNVaLogger.innerD("originLF100K: " + leftFootResistance100k);
        QNVaLogger.innerD("originRF20K: " + rightFootResistance20k);
        QNVaLogger.innerD("originRF100K: " + rightFootResistance100k);
        QNVaLogger.innerD("originT20K: " + trunkResistance20k);
        QNVaLogger.innerD("originT100K: " + trunkResistance100k);

        QNVaLogger.innerD("LH20K: " + originLH20K);
        QNVaLogger.innerD("LH100K: " + originLH100K);
        QNVaLogger.innerD("RH20K: " + originRH20K);
        QNVaLogger.innerD("RH100K: " + originRH100K);
        QNVaLogger.innerD("LF20K: " + originLF20K);
        QNVaLogger.innerD("LF100K: " + originLF100K);
        QNVaLogger.innerD("RF20K: " + originRF20K);
        QNVaLogger.innerD("RF100K: " + originRF100K);
        QNVaLogger.innerD("T20K: " + originT20K);
        QNVaLogger.innerD("T100K: " + originT100K);

        int heartRate = 0;
        if (isSupportHeart) {
            heartRate = data3[17] & 0xFF;
        }
        // Completeness here is judged from packet 1's left-hand 20k value; the stored-record
        // parser uses packet 2 instead.
        boolean isAllMeasure = leftHandResistance20k > 0;
        QNVaLogger.innerD("本次测量时是否有完整的阻抗测量：" + isAllMeasure);

        BleScaleData bleScaleData = buildEightData(weight, Calendar.getInstance().getTime(), isAllMeasure,
                originLH20K, originLH100K, originRH20K, originRH100K,
                originLF20K, originLF100K, originRF20K, originRF100K,
                originT20K, originT100K,
                leftHandResistance20k, leftHandResistance100k,
                rightHandResistance20k, rightHandResistance100k,
                leftFootResistance20k, leftFootResistance100k,
                rightFootResistance20k, rightFootResistance100k,
                trunkResistance20k, trunkResistance100k);
        bleScaleData.setMethod(7);
        bleScaleData.setHeartRate(heartRate);

        ScaleMeasuredBean bean = buildBean(bleScaleData, mUser.clone());
        // The visitor copy is built from a clone taken before calcEightData and the composition
        // parsers touch the main bean. Only the user index is set on it.
        ScaleMeasuredBean tourist = buildBean((BleScaleData) bleScaleData.clone(), mUser.clone());
        bean.setScaleProtocolType(2);
        bean.getUser().setUserIndex(userIndex);
        tourist.getUser().setUserIndex(userIndex);
        // Device fat is set before calcEightData runs. Packets 4 and 5 then overwrite the fields
        // they carry, and the existing final step restores the device fat.
        if (bean.getUser().getUserIndex() != 0xFE) {
            // 先用设备体脂赋值
            bean.getData().setBodyfat(bodyFat);
        }

        // 计算八电极数据
        bean.getData().calcEightData(bean.getUser(), true);

        if (bean.getUser().getUserIndex() != 0xFE) {
            buildSecBodyComposition(data4, bean);
            buildThirdBodyComposition(data5, bean);

            // 最后再用第三包中的体脂覆盖成分数据中的体脂
            bean.getData().setBodyfat(bodyFat);
        }

        if (isSupportHeart) {
            bleScaleData.setHeartRate(heartRate);
        }

        if (bean.getUser().getUserIndex() != 0xFE) {
            QNVaLogger.innerD("VA八电极秤 用户 最终得到 " + bean);
            return bean;
        } else {
            // The adjustor comes from a global manager and may be absent.
            EightVisitorAdjust eightVisitorAdjustor = EightVisitorAdjustManager.getInstance().getEightVisitorAdjustor();
            if (eightVisitorAdjustor != null) {
                // Stored on the field as well as returned, because the 0x1E handler delivers it
                // once the scale confirms the visitor data.
                visitorEightBean = eightVisitorAdjustor.calcEightVisitorData(mScale.getMac(), tourist, true);

            }

            QNVaLogger.innerD("VA八电极秤 游客 最终得到 " + visitorEightBean);
            return visitorEightBean;
        }
    }

    /**
     * Stored eight-electrode record spanning three 0x23 packets, one 0x24 and one 0x25, with
     * offsets shifted from the live layout. Packet 1 holds the index at byte 1, timestamp at 5-8
     * and weight at 9-10. Resistance pairs continue in packet 2 and packet 3 from byte 1, with
     * bytes 3-4 skipped in each.
     */
    private ScaleMeasuredBean buildEightStorageData(byte[] data1, byte[] data2, byte[] data3, byte[] data4, byte[] data5) {
        int userIndex = data1[1] & 0xff;
        double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data1[9], data1[10]), kgWeightRatio);
        double leftHandResistance20k = eightResTwoByte2Double(data1[11], data1[12], kRatio);
        double leftHandResistance100k = eightResTwoByte2Double(data1[13], data1[14], kRatio);
        double rightHandResistance20k = eightResTwoByte2Double(data1[15], data1[16], kRatio);
        double rightHandResistance100k = eightResTwoByte2Double(data1[17], data1[18], kRatio);
        double leftFootResistance20k = eightResTwoByte2Double(data2[1], data2[2], kRatio);
        double leftFootResistance100k = eightResTwoByte2Double(data2[5], data2[6], kRatio);
        double rightFootResistance20k = eightResTwoByte2Double(data2[7], data2[8], kRatio);
        double rightFootResistance100k = eightResTwoByte2Double(data2[9], data2[10], kRatio);
        double trunkResistance20k = eightResTwoByte2Double(data2[11], data2[12], kRatio);
        double trunkResistance100k = eightResTwoByte2Double(data2[13], data2[14], kRatio);
        double originLH20K = eightResTwoByte2Double(data2[15], data2[16], kRatio);
        double originLH100K = eightResTwoByte2Double(data2[17], data2[18], kRatio);
        double originRH20K = eightResTwoByte2Double(data3[1], data3[2], kRatio);
        double originRH100K = eightResTwoByte2Double(data3[5], data3[6], kRatio);
        double originLF20K = eightResTwoByte2Double(data3[7], data3[8], kRatio);
        double originLF100K = eightResTwoByte2Double(data3[9], data3[10], kRatio);
        double originRF20K = eightResTwoByte2Double(data3[11], data3[12], kRatio);
        double originRF100K = eightResTwoByte2Double(data3[13], data3[14], kRatio);
        double originT20K = eightResTwoByte2Double(data3[15], data3[16], kRatio);
        double originT100K = eightResTwoByte2Double(data3[17], data3[18], kRatio);

        // Completeness comes from the second-set left-hand 20k value in packet 2, not from packet
        // 1 as in the live parser.
        boolean isAllMeasure = originLH20K > 0;
        QNVaLogger.innerD("本次测量时是否有完整的阻抗测量：" + isAllMeasure);
        long measureTimeSeconds = 0;
        for (int i = 0; i < 4; i++) {
            // Same little-endian seconds and base-time offset as the four-electrode records, but
            // starting at byte 5.
            measureTimeSeconds |= (data1[i + 5] & 0xffL) << (i * 8);
        }
        long measureTime = (measureTimeSeconds + DecoderConst.getBaseTime2000YearSeconds()) * 1000;
        BleScaleData bleScaleData = buildEightData(weight, new Date(measureTime), isAllMeasure,
                originLH20K, originLH100K,
                originRH20K, originRH100K,
                originLF20K, originLF100K,
                originRF20K, originRF100K,
                originT20K, originT100K,
                leftHandResistance20k, leftHandResistance100k,
                rightHandResistance20k, rightHandResistance100k,
                leftFootResistance20k, leftFootResistance100k,
                rightFootResistance20k, rightFootResistance100k,
                trunkResistance20k, trunkResistance100k);
        bleScaleData.setMethod(7);
        ScaleMeasuredBean bean = buildBean(bleScaleData, mUser.clone());
        bean.setScaleProtocolType(2);
        bean.getUser().setUserIndex(userIndex);
        // Records with user index 0xF0 keep only weight and resistances: no fat, no calcEightData
        // and no composition.
        if (bean.getUser().getUserIndex() != 0xF0) {
            // Fat comes from packet 4 bytes 15-16, which is why stored packet 4 must be 19 bytes
            // rather than the live 16. buildSecBodyComposition reads the same bytes again because
            // the length exceeds 16.
            double bodyFat = ConvertUtils.twoByte2Double(data4[15], data4[16], 0.1);
            bean.getData().setBodyfat(bodyFat);

            bean.getData().calcEightData(bean.getUser(), true);

            buildSecBodyComposition(data4, bean);
            buildThirdBodyComposition(data5, bean);
        }

        QNVaLogger.innerD("VA八电极秤 存储数据 最终得到 " + bean);
        return bean;
    }

    /**
     * 计算第二体成分
     */
    private void buildSecBodyComposition(byte[] data, ScaleMeasuredBean bean) {
        BleScaleData bleScaleData = bean.getData();
        bleScaleData.setBmi(ConvertUtils.bytes2Int(data[3], data[4]) * 0.1);
        bleScaleData.setWater(ConvertUtils.bytes2Int(data[5], data[6]) * 0.1);

        double muscleMass = ConvertUtils.bytes2Int(data[7], data[8]);
        // Uses the weight already on the bean. In percent mode, raw 350 at 70 kg gives 24.5; in
        // original mode, raw 2450 × 0.01 also gives 24.5.
        if (valueType == VALUE_TYPE_PERCENT) {
            muscleMass = muscleMass * 0.1 * bleScaleData.getWeight() / 100.0;
        } else {
            muscleMass = muscleMass * 0.01;
        }
        bleScaleData.setMuscleMass(muscleMass);
        bleScaleData.setVisfat(data[9] & 0xff);
        bleScaleData.setBodyAge(data[10] & 0xff);
        if (!isVaEight()) {
            bleScaleData.setBmr(ConvertUtils.bytes2Int(data[11], data[12]));
        }
        bleScaleData.setProtein(ConvertUtils.bytes2Int(data[13], data[14]) * 0.1);
        if (isVaEight()) {
            // Live eight-electrode packet 4 is 16 bytes and skips this block. The 19-byte stored
            // packet supplies fat at 15-16 and, with heart support, heart rate at 17.
            if (data.length > 16) {
                bleScaleData.setBodyfat(ConvertUtils.twoByte2Double(data[15], data[16], 0.1));
                if (isSupportHeart) {
                    bleScaleData.setHeartRate(data[17] & 0xff);
                }
            }
        } else {
            // Scale-side user info is attached only when the packet has at least 20 bytes, 0x12
            // announced it, and the index is not 0xF0. buildThirdBodyComposition adds to this same
            // object.
            if (data.length >= 20 && isStorageDataHasUserInfo && bean.getUser().getUserIndex() != 0xf0) {
                SimpleScaleUserInfo algorithmUserInfo = new SimpleScaleUserInfo();
                algorithmUserInfo.setGenderFromScaleData(ConvertUtils.byte2Int(data[15]));
                algorithmUserInfo.setAge(ConvertUtils.byte2Int(data[16]));
                // Height is stored in tenths, so raw 1755 becomes 175.5.
                algorithmUserInfo.setHeight(ConvertUtils.twoByte2Int(data[17], data[18]) * 0.1);
                bean.setSimpleScaleUserInfo(algorithmUserInfo);
            }
        }
    }

    /**
     * 计算第三体成分
     */
    private void buildThirdBodyComposition(byte[] data, ScaleMeasuredBean bean) {
        BleScaleData bleScaleData = bean.getData();
        if (isSupportHeart) {
            bleScaleData.setHeartIndex((data[3] & 0xFF) * 0.1);
        }
        // Bone follows the same percent or original rule as muscle mass: raw 40 in percent mode at
        // 70 kg gives 2.8, and raw 280 in original mode gives 2.8.
        double bone = ConvertUtils.bytes2Int(data[4], data[5]);
        if (valueType == VALUE_TYPE_PERCENT) {
            bone = bone * 0.1 * bleScaleData.getWeight() / 100.0;
        } else {
            bone = bone * 0.01;
        }

        bleScaleData.setBone(bone);

        if (!isVaEight()) {
            double lbm = ConvertUtils.bytes2Int(data[6], data[7]);
            if (valueType == VALUE_TYPE_PERCENT) {
                lbm = lbm * 0.1 * bleScaleData.getWeight() / 100.0;
            } else {
                lbm = lbm * 0.01;
            }
            bleScaleData.setLbm(lbm);
        }
        bleScaleData.setSubfat(ConvertUtils.bytes2Int(data[8], data[9]) * 0.1);
        bleScaleData.setMuscle(ConvertUtils.bytes2Int(data[10], data[11]) * 0.1);
        if (!isVaEight()) {
            bleScaleData.setScore(ConvertUtils.bytes2Int(data[12], data[13]) * 0.1);
        }
        bleScaleData.setBodyShape(data[14] & 0xff);
        // Runs only when the second packet created user info, so it inherits that packet's length,
        // flag and 0xF0 conditions.
        if (data.length >= 17 && isStorageDataHasUserInfo && bean.getSimpleScaleUserInfo() != null) {
            bean.getSimpleScaleUserInfo().setAlgorithmScaleData(ConvertUtils.byte2Int(data[15]));
        }
    }

    /**
     * First live packet on four-electrode scales: user index at byte 3, weight at 5-6, 20k and
     * 100k resistance at 7-10, fat at 11-12 in tenths, heart rate at 13. Resistances of 60000 or
     * more become 0, as for stored records.
     */
    private ScaleMeasuredBean buildBodyFatInfo(byte[] data) {
        double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data[5], data[6]), kgWeightRatio);
        int resistance20k = fourResTwoByte2Int(data[7], data[8]);
        int resistance100k = fourResTwoByte2Int(data[9], data[10]);
        if (resistance20k >= 60000) {
            resistance20k = 0;
        }
        if (resistance100k >= 60000) {
            resistance100k = 0;
        }
        // Counts as stabilized only when the weight equals the last real-time weight and the last
        // weighing packet is at least 4500 ms old. For example, the same weight 4800 ms later
        // gives true, and 3000 ms later gives false.
        boolean isStabilized = lastRealTimeWeight == weight && (System.currentTimeMillis() - lastRealTimeWeightTime) >= 4500;
        QNVaLogger.innerD("本次测量时是否有完整的阻抗测量：" + isStabilized);
        double bodyFatPercentage = ConvertUtils.bytes2Int(data[11], data[12]) * 0.1;
        int heartRate = 0;
        if (isSupportHeart) {
            heartRate = data[13] & 0xFF;
        }
        BleScaleData bleScaleData = buildData(weight, Calendar.getInstance().getTime(), resistance20k,
                resistance100k, isStabilized);
        bleScaleData.setMethod(mScale.getAlgorithm());
        bleScaleData.setHeartRate(heartRate);
        bleScaleData.setBodyfat(bodyFatPercentage);

        ScaleMeasuredBean bean = buildBean(bleScaleData, mUser.clone());
        int userIndex = data[3] & 0xff;
        bean.getUser().setUserIndex(userIndex);

        return bean;
    }

    /**
     * Builds and writes the 0x13 config. The configured unit is first mapped to tryUnit, falling
     * back from jin to kg, or from st:lb or st to lb, when unsupported. tryUnit then walks a
     * fallback chain of supported units, ending with the first listed unit or kg. Example: target
     * 0x08 without st:lb support gives tryUnit 0x02, and with lb supported the unit sent is 0x02.
     */
    private void setScaleConfig(UUID uuid) {
        // 屏幕单位
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        // Without a global config the defaults are kg and a screen time of 0x10.
        int targetUnit = scaleConfig == null ? 0x01 : scaleConfig.getScaleUnit();
        // 屏幕待机时间
        int stopLightTime = scaleConfig == null ? 0x10 : scaleConfig.getLightInterval();
        // 单位单独设置标志 byte 0位
        int setUnitSingleFlag = 0;
        if (mUser != null && mUser.getVaCustomConfig() != null) {
            setUnitSingleFlag = mUser.getVaCustomConfig().getValue3HexIntByBit();
        }
        // byte: 4 userInfo byte0位
        int valueMode = 0;
        // The baby-measure value is taken only when the scale supports baby measurement; otherwise
        // 0 is sent.
        if (mUser != null && mUser.getVaCustomConfig() != null && mScale.isVaSupportBabyMeasure()) {
            valueMode = mUser.getVaCustomConfig().getValue4HexIntByBit();
        }

        boolean supportKg = mSupportUnitList.contains((byte) 0x01);
        boolean supportLb = mSupportUnitList.contains((byte) 0x02);
        boolean supportJin = mSupportUnitList.contains((byte) 0x04);

        boolean supportStLb = mSupportUnitList.contains((byte) 0x08);
        boolean supportSt = mSupportUnitList.contains((byte) 0x10);

        int tryUnit = 0x01;
        // A target outside the five unit codes leaves tryUnit at kg.
        switch (targetUnit) {
            case 0x01:
                tryUnit = 0x01;
                break;
            case 0x02:
                tryUnit = 0x02;
                break;
            case 0x04:
                tryUnit = supportJin ? 0x04 : 0x01;
                break;
            case 0x08:
                tryUnit = supportStLb ? 0x08 : 0x02;
                break;
            case 0x10:
                tryUnit = supportSt ? 0x10 : 0x02;
                break;
        }

        int unit = 0x01;

        // If the list is empty, every support flag is false and each chain ends at kg (0x01).
        switch (tryUnit) {
            case 0x01:
                unit = supportKg ? 0x01 : (supportJin ? 0x04 : (supportLb ? 0x02 : (supportStLb ? 0x08 : (supportSt ? 0x10 :
                        (mSupportUnitList.size() > 0 ? mSupportUnitList.get(0) : 0x01)))));
                break;
            case 0x02:
                unit = supportLb ? 0x02 : (supportStLb ? 0x08 : (supportSt ? 0x10 : (supportKg ? 0x01 : (supportJin ? 0x04 :
                        (mSupportUnitList.size() > 0 ? mSupportUnitList.get(0) : 0x01)))));
                break;
            case 0x08:
                unit = supportStLb ? 0x08 : (supportLb ? 0x02 : (supportKg ? 0x01 : (supportJin ? 0x04 : (supportSt ? 0x10 :
                        (mSupportUnitList.size() > 0 ? mSupportUnitList.get(0) : 0x01)))));
                break;
            case 0x10:
                unit = supportSt ? 0x10 : (supportLb ? 0x02 : (supportKg ? 0x01 : (supportJin ? 0x04 : (supportStLb ? 0x08 :
                        (mSupportUnitList.size() > 0 ? mSupportUnitList.get(0) : 0x01)))));
                break;
            case 0x04:
                unit = supportJin ? 0x04 : (supportKg ? 0x01 : (supportLb ? 0x02 : (supportStLb ? 0x08 : (supportSt ? 0x10
                        : (mSupportUnitList.size() > 0 ? mSupportUnitList.get(0) : 0x01)))));
                break;
        }

        QNVaLogger.innerD("supportKg：" + supportKg);
        QNVaLogger.innerD("supportLb：" + supportLb);
        QNVaLogger.innerD("supportJin：" + supportJin);
        QNVaLogger.innerD("supportStLb：" + supportStLb);
        QNVaLogger.innerD("supportSt：" + supportSt);
        QNVaLogger.innerD("targetUnit：" + targetUnit);
        QNVaLogger.innerD("tryUnit：" + tryUnit);
        QNVaLogger.innerD("unit：" + unit);

        byte[] cmd;
        // Category 143 gets one extra trailing byte of 1; every other category gets the shorter
        // command.
        if (mScale.getScaleCategory() == 143) {
            cmd = CmdBuilder.buildCmd(0x13, deviceType, unit, stopLightTime, setUnitSingleFlag, valueMode, 0, 1);
        } else {
            cmd = CmdBuilder.buildCmd(0x13, deviceType, unit, stopLightTime, setUnitSingleFlag, valueMode, 0);
        }
        // Written on the UUID that 0x12 arrived on, stored in mSetScaleConfigUUID. The scale
        // replies with 0x14.
        callback.onWriteBleData(uuid, cmd);
    }

    /**
     * 发送VA秤设置指令
     */
    private boolean sendVaScaleConfig() {
        // Returns false without writing when the scale supports neither buzzer nor strip light, or
        // when the config requests a change the scale cannot make. Otherwise it writes the command
        // from VaScaleConfig.buildSendCmd and returns true. A user without a config gets a default
        // VaScaleConfig.
        if (!mScale.isVaSupportBuzzer() && !mScale.isVaSupportSwitchStripLight()) {
            return false;
        }

        VaScaleConfig config;
        if (mUser.getVaScaleConfig() != null) {
            config = mUser.getVaScaleConfig();
        } else {
            config = new VaScaleConfig();
        }
        QNVaLogger.innerD("sendVaScaleConfig: " + config);
        if (!mScale.isVaSupportBuzzer() && config.getBuzzerSetting() != Buzzer.NO_SET) {
            return false;
        }
        if (!mScale.isVaSupportSwitchStripLight() && config.getStripLightSetting() != StripLight.NO_CHANGE) {
            return false;
        }
        byte[] cmd = config.buildSendCmd(deviceType);
        callback.onWriteBleData(null, cmd);
        return true;
    }

    /**
     * First production write, sent when 0x21 arrives. It needs timeArray from syncTime and the
     * reversed macArray filled just before it is called.
     */
    private void send0x40() {
        // 校验值由时间数组和MAC数组计算得出
        int sum = (timeArray[0] ^ timeArray[1] ^ timeArray[2] ^ timeArray[3]) +
                ((macArray[0] << 1) + (macArray[1] << 1) + (macArray[2] << 1) + (macArray[3] << 2) + (macArray[4] << 2) + (macArray[5] << 2));
        // Example: timeArray 1, 2, 3, 4 XORs to 4. The MAC part adds the first three reversed
        // bytes doubled and the last three quadrupled.
        byte[] cmd = ConvertUtils.cmdWithCntCheckSum(0x40, deviceType, sum);
        callback.onWriteBleData(null, cmd);
    }

    /**
     * Second production write, sent 200 ms after 0x40. Option 2 carries bits 0, 1 and 6; options 3
     * and 4 carry the indicator settings. The scale's 0x47 reply decides whether the model command
     * follows.
     */
    private void send0x46() {
        VaProductionConfig vaProductionConfig = ProductionManager.getInstance().getVaProductionConfig();
        // A precision of 0.1 sets bit 0. A precision of 0.01 does not, because |0.01 - 0.1| = 0.09
        // is not below 0.01.
        int option2 = 0;
        // 精度是否为0.1kg
        option2 = ConvertUtils.setBit(option2, 0, Math.abs(vaProductionConfig.getWeightPrecision() - 0.1) < 0.01 ? 1 : 0);
        // 是否固定kg单位
        option2 = ConvertUtils.setBit(option2, 1, vaProductionConfig.isFixKgUnit() ? 1 : 0);
        // 是否显示温度
        option2 = ConvertUtils.setBit(option2, 6, (vaProductionConfig.isDisplayTemperature() && isDeviceSupportTemperature) ? 1 : 0);
        byte[] cmd;
        int option3 = 0;
        // Indicators 1 to 4 map to 0 to 3; for example, 3 sends 2. A value of 0, a value above 4,
        // or no capability sends 0.
        if (isDeviceSupportSetIndicator && vaProductionConfig.getDisplayIndicator() > 0 && vaProductionConfig.getDisplayIndicator() <= 4) {
            option3 = (vaProductionConfig.getDisplayIndicator() - 1);
        }
        // Defaults to 1. With indicator support and a positive display type, only type 3 keeps 1
        // and any other type sends 0.
        int option4 = 1;
        if (isDeviceSupportSetIndicator && vaProductionConfig.getIndicatorValueDisplayType() > 0) {
            if (vaProductionConfig.getIndicatorValueDisplayType() == 3) {
                option4 = 1;
            } else {
                option4 = 0;
            }
        }
        cmd = ConvertUtils.cmdWithCntCheckSum(0x46, deviceType, option2, 0, 0, 0, 0, 0, option3, option4);
        callback.onWriteBleData(null, cmd);
    }

    /**
     * Third production write, posted 200 ms after a successful 0x47 reply. Id, min, max and
     * overload come from hex strings in the production config, packed into two bytes each. A
     * non-hex string makes Integer.parseInt throw NumberFormatException before anything is
     * written.
     */
    private void sendCmdOr0x43() {
        VaProductionConfig vaProductionConfig = ProductionManager.getInstance().getVaProductionConfig();
        // In Java, + binds tighter than ^, so each time value is incremented before the XOR:
        // (t0+1)^(t1+1)^(t2+1)^(t3+1). The MAC bytes are halved or quartered by right shifts.
        int sum = (timeArray[0] + 1 ^ timeArray[1] + 1 ^ timeArray[2] + 1 ^ timeArray[3] + 1) +
                ((macArray[0] >> 1) + (macArray[1] >> 1) + (macArray[2] >> 1) + (macArray[3] >> 2) + (macArray[4] >> 2) + (macArray[5] >> 2));

        byte[] id = ConvertUtils.int2Bytes(Integer.parseInt(vaProductionConfig.getQnId(), 16), 2);
        byte[] min = ConvertUtils.int2Bytes(Integer.parseInt(vaProductionConfig.getScaleMin(), 16), 2);
        byte[] max = ConvertUtils.int2Bytes(Integer.parseInt(vaProductionConfig.getScaleMax(), 16), 2);
        //超载值
        byte[] overWeight = ConvertUtils.int2Bytes(Integer.parseInt(vaProductionConfig.getOverWeight(), 16), 2);

        byte battery = 0;
        // A battery count of 3 maps to 1, 2 to 2 and 9 to 3; any other count sends 0.
        switch (vaProductionConfig.getBatteryNum()) {
            case 3:
                battery = 1;
                break;
            case 2:
                battery = 2;
                break;
            case 9:
                battery = 3;
                break;
        }
        //是否支持心率 1 支持心率，2不支持心率
        byte hasHeart = (byte) (vaProductionConfig.isSupportHeartRate() ? 1 : 2);

        byte[] cmd;

        // With 0x43 support, command byte 0x43 is followed by the sum as a payload byte. Otherwise
        // the sum itself takes the command-byte position and the payload starts with the id.
        if (isDeviceSupport0x43) {
            cmd = ConvertUtils.cmdWithCntCheckSum(0x43, deviceType, sum, id, 0, 0, min, max, overWeight,
                    battery, hasHeart);
        } else {
            cmd = ConvertUtils.cmdWithCntCheckSum(sum, deviceType, id, 0, 0, min, max, overWeight, battery,
                    hasHeart);
        }

        callback.onWriteBleData(null, cmd);
    }

    /**
     * Dispatches on the packet's first byte, and ignores unknown command bytes. The one exception
     * is the battery-level characteristic, recognised by UUID before the switch.
     */
    @Override
    public void decodeData(UUID uuid, byte[] data) {
        // A single byte read from the battery characteristic is reported as a level from 0 to 255.
        if (uuid.equals(BleConst.UUID_BATTERY_INFO_READER) && data.length == 1) {
            callback.onGetBatteryInfo(data[0] & 0xff);
            return;
        }
        switch (data[0]) {
            case 0x10: {
                // 收到0x10判断是否要读电量
                if (mScale.isVaSupportReadBattery() && !hasReadBattery) {
                    hasReadBattery = true;
                    QNVaLogger.innerD("发送读取命令");
                    callback.readBattery(uuid);
                }

                if (isVaEight()) {
                    // Byte 4 holds two nibbles: 0x31 means 3 packets in total, this is packet 1. A
                    // total of 1 marks a weighing packet, and a total of 3 marks a result group.
                    int totalCnt = (data[4] >> 4) & 0x0F;
                    int curCnt = data[4] & 0x0F;
                    int stateFlag = data[3];
                    double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data[5], data[6]), kgWeightRatio);
                    // Only a first packet updates the remembered weight, and that value is what
                    // the stable-weight callbacks report.
                    if (curCnt == 1) {
                        lastRealTimeWeight = weight;
                    }
                    // State 0 with a single packet is live weighing. It resets the stable-weight
                    // flag, records the time and forwards the weight.
                    if (stateFlag == 0 && totalCnt == 1) {
                        hasSendStableWeight = false;
                        changeMeasureState(6);

                        lastRealTimeWeightTime = System.currentTimeMillis();

                        callback.onGetRealTimeWeight(weight, 0, mScale.is18888Screen(), lbPrecision);
                    } else if (stateFlag == 1 && totalCnt == 1) {
                        QNVaLogger.innerD("正在测量体脂");
                        changeMeasureState(7);

                        if (!hasSendStableWeight) {
                            hasSendStableWeight = true;
                            callback.getStableWeightData(lastRealTimeWeight, lbPrecision);
                        }
                        callback.onGetRealTimeWeight(weight, 0.0, mScale.is18888Screen(), lbPrecision);
                    } else if (totalCnt == 3) {
                        if (!hasSendStableWeight) {
                            hasSendStableWeight = true;
                            callback.getStableWeightData(lastRealTimeWeight, lbPrecision);
                        }
                        QNVaLogger.innerD("收到VA八电极秤测量完成数据 当前包数: " + curCnt + " 总包数: " + totalCnt);
                        // The first result packet starts a new group by clearing the queue and
                        // restarting the 3000 ms timeout. Packets 2 and 3 are appended, and 0x15
                        // and 0x16 then bring the total to five.
                        if (curCnt == 1) {
                            // 第一包重置定时器
                            mHandler.removeCallbacks(measureDataReceiveTimeout);
                            bodyDatas.clear();
                            bodyDatas.add(data);
                            mHandler.postDelayed(measureDataReceiveTimeout, 3000);
                        } else if (curCnt == 2) {
                            bodyDatas.add(data);
                        } else if (curCnt == 3) {
                            bodyDatas.add(data);
                        }
                        QNVaLogger.innerD("收到VA八电极秤测量完成数据 bodyDatas长度: " + bodyDatas.size());
                    }
                } else {
                    // Four-electrode status at byte 4: 0 is weighing, 1 is fat measurement, 18 is
                    // heart rate and 2 is done. Every packet updates lastRealTimeWeight, including
                    // the done packet.
                    int stateFlag = data[3];
                    int status = data[4];
                    double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data[5], data[6]), kgWeightRatio);
                    lastRealTimeWeight = weight;
                    if (status == 0) {
                        hasSendStableWeight = false;
                        changeMeasureState(6);

                        lastRealTimeWeightTime = System.currentTimeMillis();

                        callback.onGetRealTimeWeight(weight, 0, mScale.is18888Screen(), lbPrecision);
                    } else if (status == 1) {
                        QNVaLogger.innerD("正在测量体脂");
                        changeMeasureState(7);

                        if (!hasSendStableWeight) {
                            hasSendStableWeight = true;
                            callback.getStableWeightData(lastRealTimeWeight, lbPrecision);
                        }
                        callback.onGetRealTimeWeight(weight, 0.0, mScale.is18888Screen(), lbPrecision);
                    } else if (status == 18) {
                        QNVaLogger.innerD("正在测量心率");
                        changeMeasureState(8);
                    } else if (status == 2) {
                        if (!hasSendStableWeight) {
                            hasSendStableWeight = true;
                            callback.getStableWeightData(weight, lbPrecision);
                        }
                        // On category 129 the done packet becomes the first of three body packets
                        // closed by 0x16. Other scales treat this packet alone as the result.
                        if (mScaleInfo.getScaleCategory() == 129) {
                            QNVaLogger.innerD("进入VA TN屏多指标逻辑");
                            bodyDatas.clear();
                            bodyDatas.add(data);
                        } else {
                            QNVaLogger.innerD("本次测量完成");
                            // The over command goes out first, and the result is parsed 200 ms
                            // later from the captured packet.
                            byte[] overCmd = CmdBuilder.buildOverCmd(deviceType, 0x10);
                            callback.onWriteBleData(uuid, overCmd);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ScaleMeasuredBean bean = buildBodyFatInfo(data);
                                    bean.setScaleProtocolType(2);
                                    // State 9 is set just before delivery, so a second completion
                                    // while already in state 9 is not delivered again.
                                    if (mBleState != 9) {
                                        changeMeasureState(9);
                                        bean.getData().setLbPrecision(lbPrecision);
                                        callback.onGetData(bean, mScale.is18888Screen());
                                    }
                                }
                            }, 200);
                        }
                    }
                }
                break;
            }
            case 0x12: {
                // 已响应过0x21（同步时间回复）则不再处理0x12
                if (hasReceive0x21) {
                    QNVaLogger.d("已响应过0x21命令 不再处理0x12");
                    return;
                }

                // The device type from byte 2 is echoed into later commands; scale and BLE
                // versions come from bytes 9 and 11.
                deviceType = ConvertUtils.byte2Int(data[2]);
                scaleVersion = data[9];
                bleVersion = data[11];
                callback.getScaleInfo(data[9], data[11]);

                // Byte 10 bit 0 selects 0.01 kg per step when set and 0.1 kg when clear, for all
                // weights decoded afterwards.
                kgWeightRatio = ((data[10] & 0x01) == 0x01) ? 0.01 : 0.1;

                // 是否支持用户设置
                isSupportUserSetting = ((data[10] >> 3) & 0x01) == 0x01;
                // 是否支持电量测量
                isSupportBattery = ((data[10] >> 4) & 0x01) == 0x01;
                // 是否支持心率
                isSupportHeart = ((data[10] >> 5) & 0x01) == 0x01;
                // 支持左右脚测量的阻抗
                isSupportLAR = ((data[10] >> 7) & 0x01) == 0x01;
                // 是否支持休眠时间设置
                isSupportRestScreenTime = ((data[15] >> 5) & 0x01) == 0x01;
                // 显示体重精度
                lbPrecision = (data[16] >> 1) & 0x01;
                // 是否支持温度显示设置
                isDeviceSupportTemperature = ((data[16] >> 2) & 0x01) == 0x01;
                // 是否支持设置显示指标
                isDeviceSupportSetIndicator = ((data[16] >> 3) & 0x01) == 0x01;
                // 是否支持关闭脂肪测量
                isSupportCloseMeasureFat = ((data[16] >> 4) & 0x01) == 0x01;
                mScale.setSupportSwitchMeasureFat(isSupportCloseMeasureFat);

                // 是否支持app识别体重（0xA2指令）
                isSupportAppIdentifyWeight = ((data[16] >> 5) & 0x01) == 0x01;
                isDeviceSupport0x43 = ((data[16] >> 6) & 0x01) == 0x01;
                // 是否支持反写阻抗
                mScale.setSupportOverwriteResistance(((data[16] >> 7) & 0x01) == 0x01);

                QNVaLogger.innerD("是否支持显示温度设置 " + isDeviceSupportTemperature);
                QNVaLogger.innerD("是否支持生产配置显示指标 " + isDeviceSupportSetIndicator);
                QNVaLogger.innerD("写型号指令是否使用43指令 " + isDeviceSupport0x43);

                // 老的数据没有oldUnitStandardI字段 走老的单位配置方式
                boolean isOldUnitStandardEffect = true;
                // 是否支持不带访客模式的用户更新
                boolean supportUpdateUserInfoWithoutVisit = false;
                // Only packets of 19 bytes or more carry byte 17. Shorter ones use the old unit
                // rules, report no update-without-visit, and leave isStorageDataHasUserInfo as it
                // was.
                if (data.length > 18) {
                    // 是否支持不带访客模式的用户更新
                    supportUpdateUserInfoWithoutVisit = (data[17] & 0x01) == 0x01;
                    int oldUnitStandardI = (data[17] >> 1) & 0x01;
                    isOldUnitStandardEffect = (oldUnitStandardI == 0);
                    isStorageDataHasUserInfo = ((data[17] >> 7) & 0x01) == 0x01;
                }
                // The old rules always offer kg and lb. Jin, st:lb and st depend on byte 10 bits 1
                // and 2; st needs both bits. A repeated 0x12 gives the list anew.
                mSupportUnitList.clear();
                // Example under the old rules: byte 10 with only bit 1 set gives kg, lb and jin;
                // with only bit 2 set, it gives kg, lb, jin and st:lb.
                if (isOldUnitStandardEffect) {
                    mSupportUnitList.add((byte) 0x01);
                    mSupportUnitList.add((byte) 0x02);
                    boolean isSupportT = ((data[10] >> 1) & 0x01) == 0x01;
                    if (isSupportT || ((data[10] >> 2) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x04);
                    }
                    if (((data[10] >> 2) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x08);
                    }
                    if (isSupportT && ((data[10] >> 2) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x10);
                    }
                } else {
                    // Under the new rules, bits 2 to 6 of byte 17 each enable one unit in code
                    // order. Any of them may be missing, and an empty list resolves to kg in
                    // setScaleConfig.
                    if (((data[17] >> 2) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x01);
                    }
                    if (((data[17] >> 3) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x02);
                    }
                    if (((data[17] >> 4) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x04);
                    }
                    if (((data[17] >> 5) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x08);
                    }
                    if (((data[17] >> 6) & 0x01) == 0x01) {
                        mSupportUnitList.add((byte) 0x10);
                    }
                }

                QNVaLogger.innerD("isOldUnitStandardEffect：" + isOldUnitStandardEffect);
                byte[] supportUnits = new byte[mSupportUnitList.size()];
                QNVaLogger.d("decoder code1：" + System.identityHashCode(VADecoderImpl.this));
                for (int i = 0; i < mSupportUnitList.size(); i++) {
                    supportUnits[i] = mSupportUnitList.get(i);
                    QNVaLogger.innerD("此秤支持的单位：" + mSupportUnitList.get(i));
                }
                callback.onGetSupportUnitList(supportUnits);
                callback.getSupportFunction(isSupportCloseMeasureFat, isSupportAppIdentifyWeight, isStorageDataHasUserInfo);
                mScale.setSupportUpdateUserInfoWithoutVisit(supportUpdateUserInfoWithoutVisit);
                callback.getIsSupportUpdateUserInfoWithoutVisit(supportUpdateUserInfoWithoutVisit);
                // The UUID is kept for the later re-sends triggered by the fat and baby switches.
                // The config is sent right away, and its reply is 0x14.
                mSetScaleConfigUUID = uuid;
                setScaleConfig(mSetScaleConfigUUID);
                break;
            }
            case 0x14: {
                QNVaLogger.d("decoder code2：" + System.identityHashCode(VADecoderImpl.this));
                // Byte 5 equal to 1 means the 0x13 config was accepted.
                boolean settingResult = data[5] == 0x01;
                // The value type is set during the handshake, before any composition packet, and
                // every later composition parse reads it.
                valueType = data[3] & 0x01;
                QNVaLogger.innerD("秤端显示: " + (valueType == VALUE_TYPE_PERCENT ? "百分比" : "原始值"));

                QNVaLogger.innerD("设置秤端单位与息屏时间的回复: " + settingResult);

                // The time-sync loop starts only once: it is skipped if 0x21 has already arrived
                // or a send has already been counted. Calling run directly sends the first time
                // sync immediately rather than after 500 ms.
                if (hasReceive0x21) {
                    QNVaLogger.d("已响应过0x21命令 不再同步时间");
                } else if (trySyncTimeActionCount > 0) {
                    QNVaLogger.d("已执行过同步时间定时器，不再启动");
                } else {
                    syncTimeOrDisconnectAction.run();
                }

                // Packets of 11 bytes or more carry a hardware version at bytes 6-7.
                if (data.length >= 11) {
                    int version = ConvertUtils.twoByte2Int(data[6], data[7]);
                    QNVaLogger.innerD("硬件版本号 " + version);
                    callback.getHardwareVersion(version);
                }

                callback.onSetScaleConfigResult(settingResult);
                break;
            }
            case 0x15: {
                // 0x15 is only queued. It is packet 4 of an eight-electrode group, or packet 2 of
                // a category-129 group.
                bodyDatas.add(data);
                break;
            }
            case 0x16: {
                // 0x16 closes the group; the timeout is removed whether or not the group turns out
                // valid.
                bodyDatas.add(data);
                if (isVaEight()) {
                    mHandler.removeCallbacks(measureDataReceiveTimeout);
                    // Exactly five packets are required. Any other count discards the queue and
                    // writes over status 0xFF. Required lengths are 20, 20, 20, 16 and 16 bytes; a
                    // failure there also leaves the queue empty.
                    if (bodyDatas.size() == 5) {
                        final byte[] data1 = bodyDatas.poll();
                        final byte[] data2 = bodyDatas.poll();
                        final byte[] data3 = bodyDatas.poll();
                        final byte[] data4 = bodyDatas.poll();
                        final byte[] data5 = bodyDatas.poll();
                        if (data1.length != 20 || data2.length != 20 || data3.length != 20 || data4.length != 16 || data5.length != 16) {
                            bodyDatas.clear();
                            QNVaLogger.innerE("VA八电极秤 人体成分数据长度异常");
                            return;
                        }
                        QNVaLogger.innerD("VA八电极秤 本次测量完成");
                        // Over status 0x10 is written before parsing, and both beans are built 200
                        // ms later.
                        byte[] overCmd = CmdBuilder.buildOverCmd(deviceType, 0x10);
                        callback.onWriteBleData(uuid, overCmd);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Both beans are built from the same arrays. The origin bean is
                                // forwarded only for a registered user.
                                ScaleMeasuredBean bean = buildEightData(data1, data2, data3, data4, data5);
                                ScaleMeasuredBean oriBean = buildOriginEightData(data1, data2, data3, data4, data5);
                                // A null bean, as happens for a visitor when no adjustor is
                                // registered, produces no delivery and no state change.
                                if (mBleState != 9 && bean != null) {
                                    if (bean.getUser().getUserIndex() != 0xFE) {
                                        changeMeasureState(9);
                                        oriBean.getData().setLbPrecision(lbPrecision);
                                        callback.onGetOriginData(oriBean, mScale);

                                        bean.getData().setLbPrecision(lbPrecision);
                                        callback.onGetVATNData(bean, mScale.is18888Screen());
                                    } else {
                                        // For a visitor, the adjusted values are written back to
                                        // the scale, and delivery waits for the scale's 0x1E
                                        // reply.
                                        sendVaAdjustVisitorData(visitorEightBean);
                                    }
                                }
                            }
                        }, 200);
                    } else {
                        QNVaLogger.innerD("VA八电极秤 人体成分数据接收异常");
                        bodyDatas.clear();
                        byte[] overCmd = CmdBuilder.buildOverCmd(deviceType, 0xFF);
                        callback.onWriteBleData(uuid, overCmd);
                    }
                } else {
                    // Four-electrode groups need three packets. With any other count nothing is
                    // parsed and the queue is left as it is.
                    if (bodyDatas.size() == 3) {
                        final byte[] data1 = bodyDatas.poll();
                        final byte[] data2 = bodyDatas.poll();
                        final byte[] data3 = bodyDatas.poll();
                        // A combined length under 47 drops the group, whose packets have already
                        // been polled from the queue.
                        if (data1.length + data2.length + data3.length < 47) {
                            QNVaLogger.innerE("人体成分数据长度异常");
                            return;
                        }
                        QNVaLogger.innerD("本次测量完成");
                        byte[] overCmd = CmdBuilder.buildOverCmd(deviceType, 0x10);
                        callback.onWriteBleData(uuid, overCmd);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The first packet yields weight, resistance and fat; the second
                                // and third add composition onto the same bean.
                                ScaleMeasuredBean bean = buildBodyFatInfo(data1);
                                buildSecBodyComposition(data2, bean);
                                buildThirdBodyComposition(data3, bean);
                                bean.setScaleProtocolType(2);
                                if (mBleState != 9) {
                                    changeMeasureState(9);
                                    bean.getData().setLbPrecision(lbPrecision);
                                    callback.onGetVATNData(bean, mScale.is18888Screen());
                                }
                            }
                        }, 200);
                    } else {
                        QNVaLogger.e("人体成分数据接收异常");
                    }
                }
                break;
            }
            case 0x1A: {
                VaScaleConfigResult result = new VaScaleConfigResult();
                // Bit 0 of byte 3 reports the buzzer setting and bit 1 the strip-light setting; 1
                // means applied.
                result.setSetBuzzerResult(ConvertUtils.getBit(data[3], 0) == 1);
                result.setSetStripLightResult(ConvertUtils.getBit(data[3], 1) == 1);
                QNVaLogger.innerD("设置功能开关结果 => " + result);
                callback.onSetVaScaleConfigResult(result);
                break;
            }
            case 0x1E: {
                // The result is logged but does not gate the delivery below.
                int result = (data[3] & 0xFF);
                QNVaLogger.innerD("访客模式平滑结果 => " + (result == 1));

                // Delivers the visitor result after the scale replies to the smoothing command; with
                // no adjustor there is no visitor result to deliver.
                if (mBleState != 9 && visitorEightBean != null) {
                    changeMeasureState(9);
                    visitorEightBean.getData().setLbPrecision(lbPrecision);
                    callback.onGetOriginData(visitorEightBean, mScale);
                    callback.onGetVATNData(visitorEightBean, mScale.is18888Screen());
                }
                break;
            }
            case 0x21: {
                QNVaLogger.d("decoder code3：" + System.identityHashCode(VADecoderImpl.this));
                QNVaLogger.innerD("同步时间的回复: " + (data[3] == 0x01));

                // Only the first 0x21 acts. Setting the flag also stops the retry loop and makes
                // later 0x12 packets return early.
                if (hasReceive0x21) {
                    return;
                }

                this.hasReceive0x21 = true;
                long delay = 0;
                // When a production config is present, the production writes replace the whole
                // user flow: 0x40 now and 0x46 after 200 ms, with the scale's 0x47 reply driving
                // the next step.
                if (ProductionManager.getInstance().getVaProductionConfig() != null) {
                    String mac = mScale.getMac();
                    // The MAC text is split on colons and stored in reverse, so the first group
                    // lands in macArray[5]. Each group is parsed as hex.
                    String[] macs = mac.split(":");
                    // 将字符串数组反转为数字数组
                    macArray = new int[6];
                    for (int i = 0; i < macs.length; i++) {
                        macArray[macs.length - 1 - i] = Integer.parseInt(macs[i], 16);
                    }
                    QNVaLogger.innerD("macArray " + ConvertUtils.intsToHexString(macArray));
                    send0x40();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            send0x46();
                        }
                    }, 200);
                } else {
                    // onStartInteracting is sent once. With a null user it returns before queuing
                    // any user sync, so no 0xA0 goes out until switchUser supplies a user.
                    if (!hasSendStartInteracting) {
                        if (mUser == null) {
                            callback.onStartInteracting();
                            return;
                        } else {
                            callback.onStartInteracting();
                            hasSendStartInteracting = true;
                        }
                    }

                    // A stored scale config is written at 500 ms, and the user sync is moved to
                    // 1000 ms so it runs after that write. Without a config the sync is posted
                    // with delay 0.
                    if (mUser.getVaScaleConfig() != null) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendVaScaleConfig();
                            }
                        }, 500);
                        delay = 1000;
                    }

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSyncUser) {
                                isSyncUser = true;
                                // Pending deletions are copied and cleared from the shared config
                                // so they are sent only once. The 0xA1 delete reply then calls
                                // syncUserInfo, so deletion always comes before the register or
                                // visit.
                                List<VisitUser> deleteUser = WspUserDeleteConfig.getInstance().getDeleteUser();
                                if (deleteUser != null && !deleteUser.isEmpty()) {
                                    ArrayList<VisitUser> list = new ArrayList<>();
                                    list.addAll(deleteUser);
                                    deleteUser.clear();
                                    WspUserDeleteConfig.getInstance().setDeleteUser(null);
                                    deleteUser(list);
                                } else {
                                    syncUserInfo();
                                }
                            }
                        }
                    }, delay);
                }

                break;
            }
            case (byte) 0xA1: {  // 用户注册/访问回复
                // The byte 2 position echoes the request: 1 for register and 2 for visit from
                // syncUserInfo, 5 from updateUserInfoWithoutVisit. Any other value, such as the 4
                // sent by deleteUser, is handled as a delete reply.
                int userIndex = data[3] & 0xFF;
                byte pos = data[2];
                if (pos == 1) {  // 注册用户
                    UserRegisterResult result = new UserRegisterResult();
                    boolean success = data[4] == 1;
                    result.setSuccess(success);
                    if (success) {
                        result.setUserIndex(userIndex);
                        result.setUserId(mUser.getUserId());
                        // Saving the assigned index on mUser makes the following syncUserInfo send
                        // a visit (position 2) with this index instead of another registration.
                        mUser.setUserIndex(userIndex);
                        mUser.setNeedSyncUserInfo(true);
                        syncUserInfo();
                        QNVaLogger.innerD("注册用户成功,userIndex=" + userIndex);
                    } else {
                        result.setUserId(mUser.getUserId());
                        QNVaLogger.innerE("注册用户失败，超过秤端最大用户");
                    }
                    callback.onUserRegisterResult(result);
                } else if (pos == 2) {  // 访问用户
                    int visitResult = data[4] & 0xFF;
                    UserVisitResult result = new UserVisitResult();
                    result.setUserIndex(userIndex);
                    result.setVisitResult(visitResult);
                    callback.onUserVisitResult(result);
                    QNVaLogger.innerD("用户(" + userIndex + ")访问结果：" + visitResult + "，1-访问成功 0-访问失败");
                    //访问成功
                    if (visitResult == 1) {
                        //读取用户存储数据
                        int values = 0x01;
                        // For example, user index 3 gives 0x01 | 0x08 = 0x09.
                        if (data[3] != (byte) 0xFE) {
                            values = values | (1 << userIndex);
                        } else {
                            // A visitor reads the users listed in its custom config instead. The
                            // list 2, 5 gives 0x01 | 0x04 | 0x20 = 0x25, and entries outside 1 to
                            // 8 are skipped.
                            if (mUser.getVaCustomConfig() != null && mUser.getVaCustomConfig().getNeedReadStorageUserList() != null &&
                                    !mUser.getVaCustomConfig().getNeedReadStorageUserList().isEmpty()) {
                                List<Integer> needReadStorageUserList = mUser.getVaCustomConfig().getNeedReadStorageUserList();
                                for (Integer i : needReadStorageUserList) {
                                    if (i > 0 && i < 9) {
                                        values = values | (1 << i);
                                    }
                                }
                            }
                        }
                        byte[] data3 = ConvertUtils.int2Bytes(values, 2);
                        byte[] cmd = CmdBuilder.buildCmd(0x22, deviceType, data3[0], data3[1]);
                        callback.onWriteBleData(uuid, cmd);
                        QNVaLogger.innerD("发送读取用户存储数据指令：" + ConvertUtils.bytesToHexStr(cmd));

                        // On eight-electrode scales, a successful visit also asks the resistance
                        // adjust adapter, if one is registered, whether to offer resistance data.
                        // The scene is chosen by isRegister.
                        if (isVaEight()) {
                            ResistanceAdjust adjustAdapter = ResistanceAdjustManager.getInstance().getAdjustAdapter();
                            if (adjustAdapter != null) {
                                String from;
                                if (isRegister) {
                                    from = DecoderConst.SCENE_REGISTER_SCALE_USER;
                                } else {
                                    from = DecoderConst.SCENE_OVERWRITE_WHEN_CONNECT;
                                }
                                adjustAdapter.shouldOfferEightResData(mScale.getMac(),
                                        from, mUser.getUserId(), mScale.getScaleCategory());
                            }
                        }
                    }
                } else if (pos == 5) {
                    boolean success = data[4] == 1;
                    // Reply to updateUserInfoWithoutVisit, carrying that user's index and the
                    // result byte.
                    callback.onUpdateUserInfoWithoutVisit(userIndex, success);
                } else {
                    boolean success = data[4] == 1;
                    UserDefinedDeleteResult result = new UserDefinedDeleteResult();
                    result.setDeleteSuccess(success);
                    callback.onDeleteUserResult(result);
                    QNVaLogger.innerD("删除用户结果： " + success);
                    QNVaLogger.innerD("开始同步用户信息");
                    // Re-sending the user after a delete reply continues the sequence started
                    // after 0x21.
                    syncUserInfo();
                }
                break;
            }
            case 0x23: {
                if (isVaEight()) {
                    // Eight-electrode layout: byte 3 is the record counter, and byte 4 holds the
                    // total and current packet nibbles. A total of 0 means the scale has no stored
                    // data.
                    int curCNT = data[3] & 0xFF;
                    int totalCnt = (data[4] >> 4) & 0x0F;
                    int curCnt = data[4] & 0x0F;
                    if (totalCnt == 0) {
                        QNVaLogger.innerD("VA八电极 没有存储数据");
                        return;
                    }
                    QNVaLogger.innerD("curCNT: " + curCNT);
                    QNVaLogger.innerD("收到VA八电极秤存储数据 当前包数: " + curCnt + " 总包数: " + totalCnt);
                    QNVaLogger.innerD("收到VA八电极秤存储数据 bodyDatas长度: " + bodyStoreDatas.size());
                    // A first packet starts a new record and clears the queue. Its timestamp is at
                    // bytes 5-8, little-endian, as in the other records.
                    if (curCnt == 1) {
                        bodyStoreDatas.clear();
                        int totalCNT = data[2] & 0xFF;
                        int storeUserIndex = data[1] & 0xFF;
                        QNVaLogger.innerD("totalCNT: " + totalCNT);
                        QNVaLogger.innerD("storeUserIndex: " + storeUserIndex);
                        long measureTimeSeconds = 0;
                        for (int i = 0; i < 4; i++) {
                            measureTimeSeconds |= (data[i + 5] & 0xffL) << (i * 8);
                        }
                        long measureTime = (measureTimeSeconds + DecoderConst.getBaseTime2000YearSeconds()) * 1000;
                        long currentTime = System.currentTimeMillis();
                        // 31536000000 ms is 365 days. A timestamp in the future or older than that
                        // drops the first packet, so the queue stays cleared.
                        if (currentTime < measureTime || currentTime - measureTime > 31536000000L/*365*24*60*60*1000*/) {
                            QNVaLogger.innerD("VA八电极秤 存储的测量时间不正确，则丢弃数据");
                            return;
                        }
                        bodyStoreDatas.add(data);
                    } else if (curCnt == 2) {
                        bodyStoreDatas.add(data);
                    } else if (curCnt == 3) {
                        bodyStoreDatas.add(data);
                    }
                } else {
                    // Four-electrode layout: byte 3 is the record total (0 means none), byte 4 the
                    // current record, byte 5 the user index, and bytes 6-9 the timestamp.
                    int totalCnt = data[3] & 0xFF;
                    if (totalCnt == 0) {
                        QNVaLogger.innerD("没有存储数据");
                        return;
                    }
                    int curCnt = data[4] & 0xFF;
                    int storeUserIndex = data[5] & 0xFF;
                    QNVaLogger.innerD("totalCNT: " + totalCnt);
                    QNVaLogger.innerD("curCNT: " + curCnt);
                    QNVaLogger.innerD("storeUserIndex: " + storeUserIndex);

                    long measureTimeSeconds = 0;
                    for (int i = 0; i < 4; i++) {
                        measureTimeSeconds |= (data[i + 6] & 0xffL) << (i * 8);
                    }
                    long measureTime = (measureTimeSeconds + DecoderConst.getBaseTime2000YearSeconds()) * 1000;
                    long currentTime = System.currentTimeMillis();
                    if (currentTime < measureTime || currentTime - measureTime > 31536000000L/*365*24*60*60*1000*/) {
                        QNVaLogger.innerD("存储的测量时间不正确，则丢弃数据");
                        return;
                    }

                    // On category 129 a record spans 0x23, 0x24 and 0x25, so this packet restarts
                    // the queue and parsing waits for 0x25.
                    if (mScaleInfo.getScaleCategory() == 129) {
                        QNVaLogger.innerD("存储数据 进入VA-TN逻辑");
                        bodyStoreDatas.clear();
                        bodyStoreDatas.add(data);
                        return;
                    }
                    // On other four-electrode scales the whole record is in this one packet,
                    // parsed with the same offsets as buildStoreFirstData.
                    final double weight = decodeWeightByMultiplication(ConvertUtils.bytes2Int(data[10], data[11]), kgWeightRatio);
                    int resistance20 = fourResTwoByte2Int(data[12], data[13]);
                    int resistance100 = fourResTwoByte2Int(data[14], data[15]);
                    if (resistance20 >= 60000) {
                        resistance20 = 0;
                    }
                    if (resistance100 >= 60000) {
                        resistance100 = 0;
                    }
                    final double bodyFatPercentage = ConvertUtils.bytes2Int(data[16], data[17]) * 0.1;
                    final int heartRate = ConvertUtils.byte2Int(data[18]);

                    BleScaleData scaleData = buildData(weight, new Date(measureTime), resistance20, resistance100, false);
                    scaleData.setMethod(mScale.getAlgorithm());
                    scaleData.setHeartRate(heartRate);
                    ScaleMeasuredBean bean = buildBean(scaleData, mUser.clone());
                    bean.setScaleProtocolType(2);
                    bean.getUser().setUserIndex(storeUserIndex);
                    // Records with index 0xF0 skip generate and keep no fat value. A null result
                    // from generate drops the record silently.
                    if (data[5] != (byte) 0xF0) {
                        bean = bean.generate();
                        if (bean == null) {
                            return;
                        }
                        bean.getData().setBodyfat(bodyFatPercentage);
                    }
                    bean.getData().setLbPrecision(lbPrecision);
                    storeList.add(bean);

                    QNVaLogger.innerD("storeList:" + storeList.size());
                    // Delivery waits until the current record number equals the total; with three
                    // records, the third one flushes all three.
                    if (totalCnt == curCnt) {
                        // 测量完成后才发送
                        checkIfCouldSendStoreList();
                    }
                }
                break;
            }

            case 0x24: {
                // Middle stored packet, only queued; it is packet 4 of an eight-electrode record
                // or packet 2 of a category-129 record.
                bodyStoreDatas.add(data);
                break;
            }

            case 0x25: {
                bodyStoreDatas.add(data);
                if (isVaEight()) {
                    // Five packets are needed, with lengths 20, 20, 20, 19 and 16. With any other
                    // count nothing is parsed, and the packets stay queued until the next first
                    // packet clears them.
                    if (bodyStoreDatas.size() == 5) {
                        final byte[] data1 = bodyStoreDatas.poll();
                        final byte[] data2 = bodyStoreDatas.poll();
                        final byte[] data3 = bodyStoreDatas.poll();
                        final byte[] data4 = bodyStoreDatas.poll();
                        final byte[] data5 = bodyStoreDatas.poll();
                        if (data1.length != 20 || data2.length != 20 || data3.length != 20 || data4.length != 19 || data5.length != 16) {
                            QNVaLogger.e("VA八电极秤 存储数据人体成分数据长度异常");
                            return;
                        }
                        // Record total and counter come from bytes 2 and 3 of the first packet and
                        // decide when the batch is flushed.
                        final int totalCNT = data1[2] & 0xFF;
                        int curCnt = data1[3] & 0xFF;
                        ScaleMeasuredBean bean = buildEightStorageData(data1, data2, data3, data4, data5);
                        bean.getData().setLbPrecision(lbPrecision);
                        storeList.add(bean);

                        QNVaLogger.innerD("storeList:" + storeList.size());
                        if (totalCNT == curCnt) {
                            // 测量完成后才发送
                            checkIfCouldSendStoreList();
                        }
                    }
                } else {
                    if (bodyStoreDatas.size() == 3) {
                        final byte[] data1 = bodyStoreDatas.poll();
                        final byte[] data2 = bodyStoreDatas.poll();
                        final byte[] data3 = bodyStoreDatas.poll();
                        // Four-electrode records need at least 52 bytes across the three packets.
                        // Their total and counter are read from bytes 3 and 4 of the first packet.
                        if (data1.length + data2.length + data3.length < 52) {
                            QNVaLogger.innerD("人体成分存储数据长度异常");
                            return;
                        }
                        final int totalCNT = data1[3] & 0xFF;
                        final int curCnt = data1[4] & 0xFF;

                        ScaleMeasuredBean bean = buildStoreFirstData(data1);
                        buildSecBodyComposition(data2, bean);
                        buildThirdBodyComposition(data3, bean);
                        bean.getData().setLbPrecision(lbPrecision);
                        storeList.add(bean);
                        QNVaLogger.innerD("storeList:" + storeList.size());
                        if (totalCNT == curCnt) {
                            // 测量完成后才发送
                            checkIfCouldSendStoreList();
                        }
                    }
                }
                break;
            }

            case 0x41: {
                // Byte 7 equal to 0 means success. The ProductionManager singleton's config is
                // cleared whether or not the write succeeded.
                boolean settingResult = data[7] == 0;
                QNVaLogger.innerD("秤体重量信息设置: " + settingResult);
                ProductionManager.getInstance().setVaProductionConfig(null);
                if (settingResult) {
                    callback.writeScaleModelSuccess();
                } else {
                    callback.writeScaleModelFail();
                }
                break;
            }

            // 0x10 + 55 is 0x47. Byte 3 equal to 1 continues the production sequence with the
            // model command after 200 ms; any other value ends it with writeScaleModelFail.
            case 0x10 + 55: {
                boolean settingResult = data[3] == 0x01;
                QNVaLogger.innerD("设置秤体功能: " + settingResult);
                if (!settingResult) {
                    callback.writeScaleModelFail();
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCmdOr0x43();
                        }
                    }, 200);
                }
                break;
            }

            case (byte) 0xA3: {
                // Reply to the 0xA2 weight written by identifyWeight. It is reported, then mapped
                // to step 1 to continue the resistance overwrite or -1 to end it.
                int result = (data[2] & 0xFF);
                boolean identifySwitch = result == 1;
                String successLog = "秤端回复设置识别重量结果 " + identifySwitch;
                QNVaLogger.innerD(successLog);
                callback.onGetIdentifyWeightResult(identifySwitch);
                if (identifySwitch) {
                    callback.tryOverwriteResistance(1);
                } else {
                    String failLog = "反写体重失败，直接结束反写阻抗的任务";
                    QNVaLogger.innerD(failLog);
                    callback.tryOverwriteResistance(-1);
                }
                break;
            }

            case (byte) 0xA5: {
                // 反写阻抗的回复
                if (data[2] == 0x21) {
                    // Sub-ids 0x21 and 0x22 match the marker bytes in the two overwriteResistance
                    // packets; they map to steps 2 and 0, and 0 maps to -1. Other values are
                    // ignored.
                    QNVaLogger.innerD("反写阻抗第一包完成");
                    callback.tryOverwriteResistance(2);
                } else if (data[2] == 0x22) {
                    QNVaLogger.innerD("反写阻抗第二包完成");
                    callback.tryOverwriteResistance(0);
                } else if (data[2] == 0) {
                    QNVaLogger.innerD("反写阻抗失败，直接结束反写阻抗的任务");
                    callback.tryOverwriteResistance(-1);
                }
                break;
            }

            case (byte) 0xA7: {
                // 秤端返回的用户信息
                if (Integer.bitCount(data[2] & expectCheckUserIndexes) > 0) {
                    // One user record per packet. Byte 2 is the mask of users the scale reports,
                    // and the expected packet count is its overlap with the requested mask.
                    // Example: requested 0x0B and reported 0x0B means three packets, with the list
                    // delivered after the third for indices 1, 2 and 4.
                    VaScaleUserInfo userInfo = new VaScaleUserInfo();
                    userInfo.setIndex(ConvertUtils.byte2Int(data[3]));
                    userInfo.setKey(ConvertUtils.twoByte2Int(data[4], data[5]));
                    userInfo.setGenderFromScaleData(ConvertUtils.byte2Int(data[6]));
                    userInfo.setAge(ConvertUtils.byte2Int(data[7]));
                    userInfo.setHeight(ConvertUtils.twoByte2Int(data[8], data[9]) * 0.1);
                    userInfo.setAlgorithmScaleData(ConvertUtils.byte2Int(data[10]));
                    userInfo.setFatGrade(ConvertUtils.byte2Int(data[11]));
                    userInfo.setAlgorithmBodyAge(ConvertUtils.byte2Int(data[12]));
                    userInfo.setWeight(ConvertUtils.twoByte2Int(data[13], data[14]) * 0.01);
                    scaleUserInfoList.add(userInfo);

                    if (scaleUserInfoList.size() == Integer.bitCount(data[2] & expectCheckUserIndexes)) {
                        final ArrayList<Integer> checkedScaleUserIndex = new ArrayList<>();
                        for (int i = 1; i < 9; i++) {
                            if ((data[2] & (1 << (i - 1))) != 0) {
                                checkedScaleUserIndex.add(i);
                            }
                        }
                        callback.onGetVaScaleUserInfoList(new ArrayList<>(checkedScaleUserIndex), new ArrayList<>(scaleUserInfoList));
                        scaleUserInfoList.clear();
                    }
                } else {
                    // With no overlap between the reported and requested masks, empty lists are
                    // delivered at once and the collected records are dropped.
                    scaleUserInfoList.clear();
                    callback.onGetVaScaleUserInfoList(new ArrayList<Integer>(), new ArrayList<VaScaleUserInfo>());
                }
                break;
            }
        }
    }

    @Override
    public void sendFatAndBmiLevel(UUID uuid, double bodyfat, int fatLevel, double bmi, int bmiLevel) {

    }

    @Override
    public void endAutomation() {

    }

    /**
     * Stores the time array that the production checksums in send0x40 and sendCmdOr0x43 read, then
     * writes the time command. The retry loop calls this until 0x21 arrives.
     */
    @Override
    public void syncTime() {
        long milliseconds = System.currentTimeMillis();
        timeArray = CmdBuilder.builderTimeData(milliseconds);
        byte[] cmd = CmdBuilder.builderTimeCmd(deviceType, milliseconds);
        QNVaLogger.innerD("timeArray " + ConvertUtils.intsToHexString(timeArray));
        callback.onWriteBleData(null, cmd);
    }

    /**
     * Writes 0xA0 for the current user. Visitor mode sends position 2 with index 0xFE and key
     * bytes 0xFF 0xEE. A user index of 0 or less registers (position 1, index 0), and any other
     * index visits (position 2) with that index. Both carry the user's two key bytes.
     */
    @Override
    public void syncUserInfo() {
        if (mUser == null) {
            QNVaLogger.innerD("尚未传递用户信息 不进行同步");
            return;
        }

        // Gender 1 is sent as 0 and every other value as 1.
        int sex = mUser.getGender() == 1 ? 0 : 1;
        int age = mUser.calcAge();
        int height = mUser.getHeight();
        // Height is clamped to 40-240 and sent in tenths: 250 becomes 2400 and 30 becomes 400.
        if (height < 40) {
            height = 40;
        } else if (height > 240) {
            height = 240;
        }
        byte[] heightByte = ConvertUtils.int2Bytes(height * 10, 2);

        int algorithm = mUser.getAlgorithm();
        // 八电极秤未使用四电极算法时，按运动员类型选择算法
        if (!mUser.isEightScaleUseQuadMethod() && isVaEight()) {
            if (mUser.getAthleteType() == 1) {
                algorithm = 0x11;
            } else {
                algorithm = 7;
            }
        }
        int fatLevel = mUser.getFatGrade();
        int canChangeScaleBodyAge = mUser.isChangeScaleBodyAge() ? 1 : 0;

        // isRegister is fixed at the first sync on the connection. After a registration succeeds
        // and the index is saved, it stays true for the visit that follows.
        if (isVaEight() && isRegister == null) {
            isRegister = !mUser.isVisitorMode() && mUser.getUserIndex() == -1;
            QNVaLogger.innerD("本次连接isRegister " + isRegister);
        }

        int pos;
        int index;
        int key0, key1;
        if (mUser.isVisitorMode()) {
            pos = 2;
            index = 0xFE;
            key0 = 0xFF;
            key1 = 0xEE;
        } else {
            index = mUser.getUserIndex();
            if (index <= 0) {
                pos = 1;
                index = 0;
                byte[] userKey = ConvertUtils.int2Bytes(mUser.getUserKey(), 2);
                key0 = userKey[0];
                key1 = userKey[1];
            } else {
                pos = 2;
                byte[] userKey = ConvertUtils.int2Bytes(mUser.getUserKey(), 2);
                key0 = userKey[0];
                key1 = userKey[1];
            }
        }

        byte[] cmd;
        // Scales that support changing body age get one extra trailing byte holding the body-age
        // flag.
        if (mScale.isSupportChangeScaleBodyAge()) {
            cmd = CmdBuilder.buildCmd(0xA0, pos, index, key0, key1, sex, age, heightByte[0], heightByte[1], algorithm, fatLevel, canChangeScaleBodyAge);
        } else {
            cmd = CmdBuilder.buildCmd(0xA0, pos, index, key0, key1, sex, age, heightByte[0], heightByte[1], algorithm, fatLevel);
        }
        QNVaLogger.innerD("syncUserInfo: " + ConvertUtils.bytesToHexStr(cmd));
        callback.onWriteBleData(null, cmd);
    }

    /**
     * Writes 0xA0 position 5 with the given user's index, key and profile, without the
     * eight-electrode algorithm override. It returns false without writing when mScale, updated
     * from 0x12 byte 17 bit 0, lacks support. The 0xA1 position 5 reply reports the outcome.
     */
    @Override
    public boolean updateUserInfoWithoutVisit(BleUser user) {
        if (mScale.isSupportUpdateUserInfoWithoutVisit()) {
            int pos = 5;
            int index = user.getUserIndex();
            int sex = user.getGender() == 1 ? 0 : 1;
            int age = user.calcAge();
            int height = user.getHeight();
            if (height < 40) {
                height = 40;
            } else if (height > 240) {
                height = 240;
            }
            byte[] heightByte = ConvertUtils.int2Bytes(height * 10, 2);

            int algorithm = user.getAlgorithm();
            int fatLevel = user.getFatGrade();
            byte[] userKey = ConvertUtils.int2Bytes(user.getUserKey(), 2);
            byte key0 = userKey[0];
            byte key1 = userKey[1];

            byte[] cmd = CmdBuilder.buildCmd(0xA0, pos, index, key0, key1, sex, age, heightByte[0], heightByte[1], algorithm, fatLevel);
            QNVaLogger.innerD("syncUserInfo: " + ConvertUtils.bytesToHexStr(cmd));
            callback.onWriteBleData(null, cmd);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps each scale user n to bit n-1; indices of 0 or less are skipped. Users 1 and 3 give
     * 0x05.
     */
    @Override
    public void deleteUser(ArrayList<VisitUser> imdInfo) {
        int checkedNo = 0x00;
        int scaleUserIndex;
        for (VisitUser user : imdInfo) {
            scaleUserIndex = user.getUserIndex();
            if (scaleUserIndex > 0) {
                checkedNo = checkedNo | 1 << (scaleUserIndex - 1);
            }
        }
        deleteUser(checkedNo, 0);
    }

    @Override
    public void deleteUserByIndexes(List<Integer> indexList) {
        int checkedNo = 0x00;
        int scaleUserIndex;
        for (Integer index : indexList) {
            scaleUserIndex = index;
            if (scaleUserIndex > 0) {
                checkedNo = checkedNo | 1 << (scaleUserIndex - 1);
            }
        }
        deleteUser(checkedNo, 0);
    }

    /**
     * Position 4 with the mask in the index slot and zeros elsewhere, using the same two command
     * lengths as syncUserInfo.
     */
    @Override
    public void deleteUser(int userIndices, int method) {
        byte[] cmd;
        if (mScale.isSupportChangeScaleBodyAge()) {
            cmd = CmdBuilder.buildCmd(0xA0, 4, userIndices, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        } else {
            cmd = CmdBuilder.buildCmd(0xA0, 4, userIndices, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        QNVaLogger.innerD("deleteUser: " + ConvertUtils.bytesToHexStr(cmd));
        callback.onWriteBleData(null, cmd);
    }

    /**
     * Requests scale-side profiles for the given users. It builds a mask with bit n-1 per user
     * (users 1, 2 and 4 give 0x0B), resets the collected list, and writes 0xA6 on UUID_VA_FFF4
     * after 500 ms. It returns false at once when the scale cannot read user info.
     */
    @Override
    public boolean readScaleUserInfo(List<Integer> byUsers) {
        if (!mScale.isVaSupportReadScaleUserInfo()) {
            return false;
        }

        scaleUserInfoList.clear();
        int checkedUserIndex = 0;
        for (Integer index : byUsers) {
            if (index > 0) {
                checkedUserIndex = checkedUserIndex | 1 << (index - 1);
            }
        }
        expectCheckUserIndexes = checkedUserIndex;

        mHandler.postDelayed(() -> callback.onWriteBleData(BleConst.UUID_VA_FFF4, ConvertUtils.cmdWithCntCheckSum(0xA6, expectCheckUserIndexes)), 500);

        return mScale.isVaSupportReadScaleUserInfo();
    }

    /**
     * Replaces the connected user and immediately sends its register or visit command.
     */
    @Override
    public void switchUser(BleUser user) {
        this.mUser = user;
        QNVaLogger.innerD("switchUser: " + user.getUserIndex());
        syncUserInfo();
    }

    /**
     * Writes 0xA2 with the weight in hundredths, high byte first. It needs a positive weight and a
     * user index from 1 to 8: 65.43 kg gives 6543 = 0x198F, sent as 0x19 and 0x8F. It returns
     * false without writing otherwise, or without the 0x12 capability.
     */
    @Override
    public boolean identifyWeight(Double weight) {
        if (!isSupportAppIdentifyWeight) {
            return false;
        }

        if (weight > 0 && mUser != null && mUser.getUserIndex() > 0 && mUser.getUserIndex() < 9) {
            int weightInt = (int) Math.round(weight * 100);
            int weightHigh = (weightInt >> 8) & 0xFF;
            int weightLow = weightInt & 0xFF;
            byte[] cmd = CmdBuilder.buildCmd(0xA2, mUser.getUserIndex(), weightHigh, weightLow);
            QNVaLogger.innerD("identifyWeight: " + ConvertUtils.bytesToHexStr(cmd));
            callback.onWriteBleData(null, cmd);
            return true;
        }
        return false;
    }

    /**
     * Stores the inverse of the switch as close-measure-fat, together with the durability flag, in
     * the user's custom config, creating one if needed. It then re-sends the 0x13 config. It
     * returns false before 0x12 has been handled or without the capability.
     */
    @Override
    public boolean setFatMeasurementSwitch(boolean fatMeasurementSwitch, boolean saveValue) {
        if (!isSupportCloseMeasureFat || mSetScaleConfigUUID == null) {
            return false;
        }
        VaCustomConfig customConfig;
        if (mUser.getVaCustomConfig() != null) {
            customConfig = mUser.getVaCustomConfig();
        } else {
            customConfig = new VaCustomConfig();
        }
        customConfig.setCloseMeasureFat(!fatMeasurementSwitch);
        customConfig.setEffectDurable(saveValue);
        mUser.setVaCustomConfig(customConfig);

        setScaleConfig(mSetScaleConfigUUID);
        return true;
    }

    /**
     * Stores the baby-measure flag in the user's custom config and re-sends the 0x13 config, whose
     * value byte is read only for scales supporting baby measurement. It returns false otherwise.
     */
    @Override
    public boolean setBabyCarryingModelSwitch(boolean babyCarryingModelSwitch) {
        if (!mScale.isVaSupportBabyMeasure() || mSetScaleConfigUUID == null) {
            return false;
        }
        VaCustomConfig customConfig;
        if (mUser.getVaCustomConfig() != null) {
            customConfig = mUser.getVaCustomConfig();
        } else {
            customConfig = new VaCustomConfig();
        }
        customConfig.setBabyMeasure(babyCarryingModelSwitch);
        mUser.setVaCustomConfig(customConfig);
        setScaleConfig(mSetScaleConfigUUID);
        return true;
    }

    /**
     * The buzzer choice is saved on the user's config even when sendVaScaleConfig then returns
     * false without writing.
     */
    @Override
    public boolean setBuzzerSwitch(Buzzer buzzerSwitch) {
        VaScaleConfig config;
        if (mUser.getVaScaleConfig() != null) {
            config = mUser.getVaScaleConfig();
        } else {
            config = new VaScaleConfig();
        }
        config.setBuzzerSetting(buzzerSwitch);
        mUser.setVaScaleConfig(config);
        return sendVaScaleConfig();
    }

    /**
     * Writes the visitor's adjusted values back to the scale; the 0x1E reply then triggers
     * delivery. With update-without-visit support, type 0x12 carries fat, BMI, muscle, water,
     * muscle mass, bone, visceral fat and body age. Otherwise type 0x0b carries only fat, BMI and
     * muscle.
     */
    @Override
    public void sendVaAdjustVisitorData(ScaleMeasuredBean bean) {
        if (bean == null) {
            QNVaLogger.innerD("sendAdjustVisitorData: bean is null");
            return;
        }
        int cmdType;
        if (mScale.isSupportUpdateUserInfoWithoutVisit()) {
            cmdType = 0x12;
        } else {
            cmdType = 0x0b;
        }
        // Percentages and BMI are sent in tenths, and masses in hundredths, high byte first: fat
        // 23.46 gives 235, sent as 0x00 0xEB.
        int bodyFatValue = (int) Math.round(bean.getData().getBodyfat() * 10);
        byte bodyFatHigh = (byte) ((bodyFatValue >> 8) & 0xFF);
        byte bodyFatLow = (byte) (bodyFatValue & 0xFF);

        int bmiValue = (int) Math.round(bean.getData().getBmi() * 10);
        byte bmiHigh = (byte) ((bmiValue >> 8) & 0xFF);
        byte bmiLow = (byte) (bmiValue & 0xFF);

        int muscleValue = (int) Math.round(bean.getData().getMuscle() * 10);
        byte muscleHigh = (byte) ((muscleValue >> 8) & 0xFF);
        byte muscleLow = (byte) (muscleValue & 0xFF);


        int waterValue = (int) Math.round(bean.getData().getWater() * 10);
        byte waterHigh = (byte) ((waterValue >> 8) & 0xFF);
        byte waterLow = (byte) (waterValue & 0xFF);

        int muscleMassValue = (int) Math.round(bean.getData().getMuscleMass() * 100);
        byte muscleMassHigh = (byte) ((muscleMassValue >> 8) & 0xFF);
        byte muscleMassLow = (byte) (muscleMassValue & 0xFF);

        int boneValue = (int) Math.round(bean.getData().getBone() * 100);
        byte boneHigh = (byte) ((boneValue >> 8) & 0xFF);
        byte boneLow = (byte) (boneValue & 0xFF);

        byte visFat = (byte) (bean.getData().getVisfat());
        byte bodyAge = (byte) (bean.getData().getBodyAge());

        List<Byte> cmdList = new ArrayList<>();
        cmdList.add((byte) 0x1C);
        cmdList.add((byte) cmdType);
        cmdList.add((byte) deviceType);
        cmdList.add((byte) 0x10);

        cmdList.add(bodyFatHigh);
        cmdList.add(bodyFatLow);

        cmdList.add(bmiHigh);
        cmdList.add(bmiLow);

        cmdList.add(muscleHigh);
        cmdList.add(muscleLow);

        if (mScale.isSupportUpdateUserInfoWithoutVisit()) {
            cmdList.add(waterHigh);
            cmdList.add(waterLow);

            cmdList.add(muscleMassHigh);
            cmdList.add(muscleMassLow);

            cmdList.add(boneHigh);
            cmdList.add(boneLow);

            cmdList.add(visFat);
            cmdList.add(bodyAge);
        }

        // The checksum is the byte sum of everything before it, wrapping modulo 256; for example,
        // 0xF0 + 0x20 gives 0x10.
        byte checkSum = 0;
        for (int i = 0; i < cmdList.size(); i++) {
            checkSum = (byte) (checkSum + cmdList.get(i));
        }
        cmdList.add(checkSum);

        byte[] cmd = ConvertUtils.listToBytes(cmdList);
        QNVaLogger.innerD("sendAdjustVisitorData: " + ConvertUtils.bytesToHexStr(cmd));
        callback.onWriteBleData(null, cmd);
    }

    /**
     * Writes one of two resistance packets, marked 0x21 or 0x22 after the user index. Packet 1
     * carries the left foot, right foot and left-hand 20k values; packet 2 carries the left-hand
     * 100k, right hand and trunk values. Any other packet number, or missing data, writes nothing.
     */
    @Override
    public void overwriteResistance(int packetNum, OverwriteResistanceData bean) {
        if (bean == null || bean.getData() == null) {
            return;
        }
        if (1 == packetNum) {
            EightResistanceData resistanceData = bean.getData();
            byte[] data1 = new byte[2];
            // Each value is sent in tenths and split into two bytes, each passed through
            // resistanceCrypt. For example, 512.3 becomes 5123 = 0x1403, giving bytes 0x14 and
            // 0x03 before that step.
            int resistance1 = (int) Math.round(resistanceData.getResistanceLF20() * 10);
            data1[0] = (byte) (resistance1 >> 8 & 0xFF);
            data1[0] = (byte) resistanceCrypt(data1[0] & 0xFF);
            data1[1] = (byte) (resistance1 & 0xFF);
            data1[1] = (byte) resistanceCrypt(data1[1] & 0xFF);

            byte[] data2 = new byte[2];
            int resistance2 = (int) Math.round(resistanceData.getResistanceLF100() * 10);
            data2[0] = (byte) (resistance2 >> 8 & 0xFF);
            data2[0] = (byte) resistanceCrypt(data2[0] & 0xFF);
            data2[1] = (byte) (resistance2 & 0xFF);
            data2[1] = (byte) resistanceCrypt(data2[1] & 0xFF);

            byte[] data3 = new byte[2];
            int resistance3 = (int) Math.round(resistanceData.getResistanceRF20() * 10);
            data3[0] = (byte) (resistance3 >> 8 & 0xFF);
            data3[0] = (byte) resistanceCrypt(data3[0] & 0xFF);
            data3[1] = (byte) (resistance3 & 0xFF);
            data3[1] = (byte) resistanceCrypt(data3[1] & 0xFF);

            byte[] data4 = new byte[2];
            int resistance4 = (int) Math.round(resistanceData.getResistanceRF100() * 10);
            data4[0] = (byte) (resistance4 >> 8 & 0xFF);
            data4[0] = (byte) resistanceCrypt(data4[0] & 0xFF);
            data4[1] = (byte) (resistance4 & 0xFF);
            data4[1] = (byte) resistanceCrypt(data4[1] & 0xFF);

            byte[] data5 = new byte[2];
            int resistance5 = (int) Math.round(resistanceData.getResistanceLH20() * 10);
            data5[0] = (byte) (resistance5 >> 8 & 0xFF);
            data5[0] = (byte) resistanceCrypt(data5[0] & 0xFF);
            data5[1] = (byte) (resistance5 & 0xFF);
            data5[1] = (byte) resistanceCrypt(data5[1] & 0xFF);

            List<Byte> byteList = new ArrayList<Byte>();
            byteList.add((byte) 0xA4);
            byteList.add((byte) 0x0F);
            byteList.add((byte) bean.getUserIndex());
            byteList.add((byte) 0x21);

            byteList.add(data1[0]);
            byteList.add(data1[1]);

            byteList.add(data2[0]);
            byteList.add(data2[1]);

            byteList.add(data3[0]);
            byteList.add(data3[1]);

            byteList.add(data4[0]);
            byteList.add(data4[1]);

            byteList.add(data5[0]);
            byteList.add(data5[1]);

            // The trailing byte is the wrapping sum of every byte before it, header included,
            // computed after resistanceCrypt.
            byte sum = 0;
            for (int i = 0; i < byteList.size(); i++) {
                sum = (byte) (sum + byteList.get(i));
            }
            byteList.add(sum);

            byte[] cmd = ConvertUtils.listToBytes(byteList);
            QNVaLogger.innerD("overwriteResistance pack1：" + ConvertUtils.bytesToHexStr(cmd));
            callback.onWriteBleData(null, cmd);
        } else if (2 == packetNum) {
            EightResistanceData resistanceData = bean.getData();
            byte[] data1 = new byte[2];
            int resistance1 = (int) Math.round(resistanceData.getResistanceLH100() * 10);
            data1[0] = (byte) (resistance1 >> 8 & 0xFF);
            data1[0] = (byte) resistanceCrypt(data1[0] & 0xFF);
            data1[1] = (byte) (resistance1 & 0xFF);
            data1[1] = (byte) resistanceCrypt(data1[1] & 0xFF);

            byte[] data2 = new byte[2];
            int resistance2 = (int) Math.round(resistanceData.getResistanceRH20() * 10);
            data2[0] = (byte) (resistance2 >> 8 & 0xFF);
            data2[0] = (byte) resistanceCrypt(data2[0] & 0xFF);
            data2[1] = (byte) (resistance2 & 0xFF);
            data2[1] = (byte) resistanceCrypt(data2[1] & 0xFF);

            byte[] data3 = new byte[2];
            int resistance3 = (int) Math.round(resistanceData.getResistanceRH100() * 10);
            data3[0] = (byte) (resistance3 >> 8 & 0xFF);
            data3[0] = (byte) resistanceCrypt(data3[0] & 0xFF);
            data3[1] = (byte) (resistance3 & 0xFF);
            data3[1] = (byte) resistanceCrypt(data3[1] & 0xFF);

            byte[] data4 = new byte[2];
            int resistance4 = (int) Math.round(resistanceData.getResistanceT20() * 10);
            data4[0] = (byte) (resistance4 >> 8 & 0xFF);
            data4[0] = (byte) resistanceCrypt(data4[0] & 0xFF);
            data4[1] = (byte) (resistance4 & 0xFF);
            data4[1] = (byte) resistanceCrypt(data4[1] & 0xFF);

            byte[] data5 = new byte[2];
            int resistance5 = (int) Math.round(resistanceData.getResistanceT100() * 10);
            data5[0] = (byte) (resistance5 >> 8 & 0xFF);
            data5[0] = (byte) resistanceCrypt(data5[0] & 0xFF);
            data5[1] = (byte) (resistance5 & 0xFF);
            data5[1] = (byte) resistanceCrypt(data5[1] & 0xFF);

            List<Byte> byteList = new ArrayList<Byte>();
            byteList.add((byte) 0xA4);
            byteList.add((byte) 0x0F);
            byteList.add((byte) bean.getUserIndex());
            byteList.add((byte) 0x22);

            byteList.add(data1[0]);
            byteList.add(data1[1]);

            byteList.add(data2[0]);
            byteList.add(data2[1]);

            byteList.add(data3[0]);
            byteList.add(data3[1]);

            byteList.add(data4[0]);
            byteList.add(data4[1]);

            byteList.add(data5[0]);
            byteList.add(data5[1]);

            // Same wrapping checksum as packet 1, taken over this packet's header and its five
            // value pairs.
            byte sum = 0;
            for (int i = 0; i < byteList.size(); i++) {
                sum = (byte) (sum + byteList.get(i));
            }
            byteList.add(sum);

            byte[] cmd = ConvertUtils.listToBytes(byteList);
            QNVaLogger.innerD("overwriteResistance pack2：" + ConvertUtils.bytesToHexStr(cmd));
            callback.onWriteBleData(null, cmd);
        }
    }

    @Override
    public void doOnDestroy() {
        QNVaLogger.e("VaDecoderImpl doOnDestroy");
        QNVaLogger.e("取消syncTimeOrDisconnectAction");
        mHandler.removeCallbacks(syncTimeOrDisconnectAction);

        checkIfCouldSendStoreList();
    }

    /**
     * Eight-electrode handling is chosen by the scale category fixed at construction, 134 here.
     */
    private boolean isVaEight() {
        return mScaleInfo != null && mScaleInfo.getScaleCategory() == 134;
    }
}
