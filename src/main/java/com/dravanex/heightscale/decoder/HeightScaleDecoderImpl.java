/*
 * Decodes the frames a BLE height-and-weight scale sends and writes its command frames back
 * through the callback, choosing the branch by the first byte of each frame. A device-information
 * frame sets the scale type, weight divisor and unit capability flags. It then sends the unit
 * configuration and posts the battery read, time sync and stored-record request. Measurement
 * frames move the shared measurement state and deliver live weight, live height or a finished
 * result with a BMI. Stored records are collected and handed over as one list, and barcode packets
 * are rebuilt into text. QR-code URLs, Wi-Fi credentials, server URLs and the key are sent in
 * pieces, and each reply from the scale triggers the next piece, so mNum, serverNum and
 * qrCodeSendNum carry progress between frames.
 */
package com.dravanex.heightscale.decoder;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.dravanex.heightscale.constant.StorageMeaMode;
import com.dravanex.heightscale.constant.UserMode;
import com.dravanex.heightscale.constant.WorkMode;
import com.dravanex.heightscale.model.HeightModeStatus;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.utils.QNHeightScaleLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeightScaleDecoderImpl extends MeasureDecoder implements HeightScaleDecoder {
    /**
     * The same object is passed to the superclass; every write to the scale and every result in
     * this class goes through it without a null check, except in measureResistanceAction.
     */
    protected HeightScaleDecoderCallBack callback;

    /**
     * Set by each live-weight frame; a stable frame compares its weight and age with these to set
     * the confused flag, and measureResistanceAction checks the weight.
     */
    private long lastRealTimeWeightTime;
    private double lastRealTimeWeight;

    /**
     * Delay between repeats of the 0x60 Wi-Fi start command.
     */
    private static final long INTERVAL_MILLS = 400l;

    /**
     * Seconds since the epoch, recomputed inside the delayed time-sync task just before 0x20 is
     * built.
     */
    private long currentTime = 0;
    /**
     * Divisor handed to decodeWeight and used to scale raw weights to hundredths for the BMI; it
     * stays 100 until an info frame sets it to 100 or 10 from bit 0 of byte 10.
     */
    private double weightRatio = 100;

    // Barcode List
    private ConcurrentLinkedQueue<byte[]> barCodeList = new ConcurrentLinkedQueue<>();

    /**
     * Posted 1.5 s after an impedance frame whose byte 15 is 1, and removed and posted again by
     * each later one, so it runs only once those frames stop. It moves to state 7 if a non-zero
     * live weight was seen while the state is 6, or if the state is 10.
     */
    private Runnable measureResistanceAction = new Runnable() {
        @Override
        public void run() {
            if ((lastRealTimeWeight != 0 &&
                    callback != null && mBleState == 6) ||
                    mBleState == 10) {
                changeMeasureState(7);
            }
        }
    };

    /**
     * Makes sure state 5 is reported at most once per decoder, and only for an info frame that
     * arrives while the state is 1.
     */
    private boolean hasSendStartMeasure;

    /**
     * Stored records wait here until the record whose index equals storeCount arrives, or until
     * doOnDestroy runs; each flush copies the list before clearing it.
     */
    private final CopyOnWriteArrayList<ScaleMeasuredBean> storeList = new CopyOnWriteArrayList<>();

    /**
     * Taken from byte 13 of the info frame as a signed byte; the 0x22 request is only sent when it
     * is positive, and byte 3 of each stored record is compared with it.
     */
    private int storeCount;

    /**
     * Filled with MAC and versions from each info frame and passed to the global
     * RealScaleInfoListener when one is registered.
     */
    private ScaleInfo mScaleInfo;

    /**
     * All four flags come from byte 10 of the info frame: heart rate from bit 5, battery from bit
     * 4, jin from bit 1 or bit 2, st from bit 2.
     */
    private boolean isSupportHeart;
    private boolean isSupportBattery;
    private boolean isSupportJin;
    private boolean isSupportSt;

    /**
     * True only when bits 1 and 2 are both set; a byte 10 of 0x07 gives weight divisor 100 and
     * sets the jin, st and only-st flags.
     */
    private boolean isSupportOnlySt;
    /**
     * Read from byte 2 of the 0x10 and 0x12 frames and echoed into the 0x13, 0x20 and 0x22
     * commands and into the 0x10 acknowledgement.
     */
    private int scaleType;

    /**
     * Raw height times 0.1, so 1750 becomes 175.0; both live and stored frames overwrite it.
     */
    private double height;

    /**
     * Starts at 1, set to 2 when an impedance frame has byte 15 equal to 1, then copied into the
     * final result and reset to 1 so the next measurement starts fresh.
     */
    private int resistanceHeightMode = 1;

    /**
     * Each run resets mNum, sends 0x60 with the name-piece count and posts itself again. With
     * intervalNum at 3 it sends at about 0, 400 and 800 ms, and if no 0x61 reply removes it first,
     * the run at about 1200 ms reports state 21 and stops.
     */
    private Runnable startWifiRunnable = new Runnable() {
        @Override
        public void run() {
            if (intervalNum <= 0) {
                changeMeasureState(21);
                return;
            }
            mNum = 0;
            byte[] cmdBytes = CmdBuilder.buildCmd(0x60, mWIFINameList.size());
            callback.onWriteScaleData(null, cmdBytes);
            intervalNum--;
            mHandler.postDelayed(startWifiRunnable, INTERVAL_MILLS);
        }
    };

    /**
     * Posted three seconds after sendQrCodeUrl; a 0x7F handshake removes it before it can report
     * state 38.
     */
    private Runnable qrCodeOvertimeRunnable = new Runnable() {
        @Override
        public void run() {
            changeMeasureState(38);
        }
    };

    /**
     * The Base64 Wi-Fi name split by splitArray; its pieces are sent in order as 0x62 commands.
     */
    private ArrayList<byte[]> mWIFINameList;

    /**
     * Password pieces for the 0x66 commands; sendWIFIInfo leaves it empty, never null, when there
     * is no password.
     */
    private ArrayList<byte[]> mWIFISecretList;
    /**
     * Number of pieces already sent from the current Wi-Fi list, which is also the 1-based number
     * of the last piece. It is shared by the name and password lists and reset to 0 before each
     * list starts.
     */
    private int mNum;
    /**
     * Remaining 0x60 attempts; a 0x61 reply or a new sendWIFIInfo call sets it back to 3.
     */
    private int intervalNum = 3;

    /**
     * Server and FOTA URL pieces, sent as 0x6A and 0x70 commands after the Wi-Fi password.
     */
    private ArrayList<byte[]> serverUrlList;
    private ArrayList<byte[]> fotalUrlList;
    /**
     * Sent as ASCII in the 0x72 command once every FOTA URL piece is acknowledged.
     */
    private String encryptionKey;
    /**
     * Pieces sent from the current URL list; shared by both URL lists and reset to 0 between them.
     */
    private int serverNum = 0;

    /**
     * Only the scale category and the configured unit go into mScaleInfo here; the MAC and
     * versions are added when the info frame arrives.
     */
    public HeightScaleDecoderImpl(BleScale scale, BleUser user, HeightScaleDecoderCallBack callBack) {
        super(scale, user, callBack);
        this.callback = callBack;
        mScaleInfo = new ScaleInfo();
        mScaleInfo.setScaleCategory(scale.getScaleCategory());
        // 必须设置
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        mScaleInfo.setScaleUnit(scaleConfig.getScaleUnit());
    }

    @Override
    public void doOnDestroy() {
        QNHeightScaleLogger.e("HeightScaleDecoderImpl doOnDestroy");
        checkIfCouldSendStoreList();
    }

    /**
     * The list is copied and cleared before the callback runs, so records added during the
     * callback start a new batch instead of being delivered twice.
     */
    private void checkIfCouldSendStoreList() {
        if (storeList.size() > 0) {
            QNHeightScaleLogger.e("待发送的存储数据 " + storeList.size() + "条");
            ArrayList<ScaleMeasuredBean> list = new ArrayList<>(storeList);
            storeList.clear();
            callback.onGetStoreData(list);
        } else {
            QNHeightScaleLogger.e("没有待发送的存储数据");
        }
    }

    /**
     * 设置体脂秤单位，测量模式，身高测量模式
     */
    private void setScaleConfig(UUID uuid, int unit, int measureMode) {
        // Falls back when the scale lacks the chosen unit: 4 needs jin support or becomes 1. 8
        // needs st support or becomes 2. 16 stays 16 only with only-st support, becomes 8 with
        // plain st support and 2 without. Any unlisted value becomes 1. For example, unit 16 with
        // isSupportSt true and isSupportOnlySt false sends 8.
        int scaleUnit;
        // 秤不支持所选单位时回退到可用单位
        switch (unit) {
            case 2:
                scaleUnit = 2;
                break;
            case 4:
                if (isSupportJin) {
                    scaleUnit = 4;
                } else {
                    scaleUnit = 1;
                }
                break;
            case 16:
                if (isSupportOnlySt) {
                    scaleUnit = 16;
                } else if (!isSupportSt) {
                    scaleUnit = 2;
                } else {
                    scaleUnit = 8;
                }
                break;
            case 8:
                if (!isSupportSt) {
                    scaleUnit = 2;
                } else {
                    scaleUnit = 8;
                }
                break;
            default:
                scaleUnit = 1;
                break;
        }


        // The height mode is only passed on for category 139 and a mode of 1 or 2; every other
        // case sends 0.
        int heightUnit = measureMode;
        if (mScale.getScaleCategory() != 139
                || (measureMode != 1 && measureMode != 2)) {
            heightUnit = 0;
        }

        int type = this.scaleType;
        int[] voiceAndUserMode = getVoiceAndUserMode();
        byte[] cmdBytes = CmdBuilder.buildCmd(0x13, type, scaleUnit, heightUnit, voiceAndUserMode[0], voiceAndUserMode[1], 0);
        callback.onWriteScaleData(uuid, cmdBytes);
    }

    /**
     * 0x13's voice and user-mode bytes; only the compat scale (144) has them.
     */
    protected int[] getVoiceAndUserMode() {
        // The base decoder sends zeros for both; a subclass that overrides this changes the fourth
        // and fifth values of the 0x13 command.
        return new int[]{0, 0};
    }

    /**
     * 参考老版本计算bmi，给数据加上 bmi
     */
    private void onGetDataCalcBmi(ScaleMeasuredBean bean, int calcWeight, int calcHeight) {
        // The scale's weight steps (0.01 or 0.1 kg) in hundredths, as calcOldDeviceBmi reads it
        double calcBmi = calcOldDeviceBmi((int) Math.round(calcWeight * 100 / weightRatio), calcHeight);
        // The BMI is stored before onGetData so the receiver already sees it on the bean.
        bean.getData().setBmi(calcBmi);
        callback.onGetData(bean, mScale);
    }

    /**
     * 老版本的设备计算bmi
     */
    private double calcOldDeviceBmi(int calcWeight, int calcHeight) {
        // Only categories 138, 139 and 144 give a value, any other category returns 0. Both inputs
        // must be positive, an exception is logged and ends with 0, and a negative result is
        // clamped to 0.
        double result = 0;
        QNHeightScaleLogger.e("calcOldDeviceBmi calcWeight: " + calcWeight + " calcHeight: " + calcHeight);
        try {
            if (calcWeight > 0 && calcHeight > 0) {
                if (mScale.getScaleCategory() == 138 || mScale.getScaleCategory() == 144) {
                    QNHeightScaleLogger.e("旧版CP30B计算bmi");
                    double weightKG = calcWeight / 100.0;
                    double heightMeters = calcHeight / 1000.0;
                    // Categories 138 and 144 take the weight in hundredths of a kilogram and the raw
                    // height as millimetres, adding 0.05 so the truncation to one decimal rounds;
                    // 7000 and 1750 give 70.0/3.0625 + 0.05 = 22.907, result 22.9.
                    double rawBmi = weightKG / Math.pow(heightMeters, 2) + 0.05;
                    result = (int) (rawBmi * 10) * 0.1;
                } else if (mScale.getScaleCategory() == 139){
                    QNHeightScaleLogger.e("旧版CP30C计算bmi  bleVersion: " + bleVersion);
                    // For versions 5 and 6, weight 7000 and height 1750 give 1000*7000/1750 =
                    // 4000, then 4000*1000/1750 = 2285 in int arithmetic, +5 = 2290, /10 = 229,
                    // result 22.9.
                    if (bleVersion == 5 || bleVersion == 6) {
                        // V5、V6 使用整数运算并四舍五入
                        result = ((int) (1000 * calcWeight / calcHeight) * 1000 / calcHeight + 5) / 10 * 0.1;
                    } else {
                        // Other CP30C versions truncate instead of rounding; weight 7000 and
                        // height 1750 give 100000*7000/1750/1750 = 228, result 22.8. The product
                        // 100000*calcWeight is int arithmetic, so very large weights would
                        // overflow.
                        result = (int) ((100000 * calcWeight / calcHeight / calcHeight)) * 0.1;
                    }
                }
            }
        } catch (Exception e) {
            QNHeightScaleLogger.e("calcOldDeviceBmi error: " + e);
        }
        QNHeightScaleLogger.e("calcOldDeviceBmi result: " + result);
        // Values at or below zero come back as 0.
        return result > 0 ? result : 0;
    }

    /**
     * Live results get a fresh copy of six fields of mUser, while stored records are built with
     * mUser itself.
     */
    private BleUser buildUser() {
        BleUser user = new BleUser();
        user.setAthleteType(mUser.getAthleteType());
        user.setBirthday(mUser.getBirthday());
        user.setHeight(mUser.getHeight());
        user.setGender(mUser.getGender());
        user.setUserId(mUser.getUserId());
        user.setClothesWeight(mUser.getClothesWeight());
        return user;
    }

    /**
     * Sends the piece at index mNum, then increments mNum so the command carries its 1-based
     * number. Nothing is sent when the list is null or every piece has gone out.
     */
    private void buildWIFICmd(boolean isSendWifiName) {
        int cmd;
        ArrayList wifiList;
        if (isSendWifiName) {
            cmd = 0x62;
            wifiList = mWIFINameList;
        } else {
            cmd = 0x66;
            wifiList = mWIFISecretList;
        }
        if (wifiList == null) {
            return;
        }
        byte[] cmdBytes;
        if (!wifiList.isEmpty()) {
            // Stops once mNum has passed the last index, so a late acknowledgement cannot send
            // past the end.
            if (mNum > wifiList.size() - 1) {
                return;
            }
            int[] list = ConvertUtils.bytes2Ints((byte[]) wifiList.get(mNum));
            mNum++;
            cmdBytes = CmdBuilder.buildCmd(cmd, mNum, list);
        } else {
            // An empty list still sends one command, numbered 1 and carrying no data; for an empty
            // password the following 0x67 then sees mNum 1 above size 0 and finishes.
            mNum++;
            cmdBytes = CmdBuilder.buildCmd(cmd, mNum);
        }
        callback.onWriteScaleData(null, cmdBytes);
    }

    /**
     * Argument 0 chooses the server list and command 0x6A, any other value the FOTA list and 0x70;
     * serverNum counts the pieces sent just as mNum does for Wi-Fi.
     */
    private void buildServerCmd(int url) {
        int cmd;
        ArrayList list;
        if (url == 0) {
            cmd = 0x6A;
            list = serverUrlList;
        } else {
            cmd = 0x70;
            list = fotalUrlList;
        }
        if (list == null || list.isEmpty()) {
            return;
        }
        // Returns once serverNum points past the last piece.
        if (serverNum > list.size() - 1) {
            return;
        }
        int[] ints = ConvertUtils.bytes2Ints((byte[]) list.get(serverNum));
        serverNum++;
        byte[] cmdBytes = CmdBuilder.buildCmd(cmd, serverNum, ints);
        callback.onWriteScaleData(null, cmdBytes);
    }

    /**
     * Acknowledges a barcode packet with 0x25, echoing byte 2 of the frame and the packet number.
     */
    private void replyReceiveBarcode(byte count, int index) {
        byte[] data = ConvertUtils.cmdWithCntCheckSum(0x25, count, index);
        callback.onWriteScaleData(null, data);
    }

    /**
     * qrCodeSendNum counts pieces already sent and doubles as the 1-based piece number in each
     * 0x80 command.
     */
    private ArrayList<byte[]> mQrCodeList;
    private int qrCodeSendNum = 0;

    /**
     * Sends the next piece, if any is left. With three pieces, the handshake sends piece 1, and
     * 0x81 replies with 1 and 2 send pieces 2 and 3.
     */
    private void sendQrCodeUrlData() {
        if (mQrCodeList == null || qrCodeSendNum >= mQrCodeList.size()) {
            return;
        }
        qrCodeSendNum = qrCodeSendNum + 1;
        byte[] cmdBytes = ConvertUtils.cmdWithCntCheckSum(0x80, qrCodeSendNum, mQrCodeList.get(qrCodeSendNum - 1));
        callback.onWriteScaleData(null, cmdBytes);
    }

    /**
     * Only drops a null frame; decodeData also drops an empty one.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void decode(UUID uuid, byte[] bleData) {
        if (bleData == null) {
            return;
        }
        decodeData(uuid, bleData);
    }

    @Override
    public void decodeData(UUID service, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        switch (data[0]) {
            case 0x10: { //测量数据
                // Measurement layout: byte 2 scale type, 3–4 raw weight, 5 frame kind, 6–9 two
                // resistances, 10 heart rate, 11–12 raw height, 15 impedance flag, and 16–17 user
                // and work mode when the frame has at least 19 bytes.
                if (data.length < 16) {
                    break;
                }
                int mScaleType = ConvertUtils.byte2Int(data[2]);
                scaleType = mScaleType;
                int weight = ConvertUtils.bytes2Int(data[3], data[4]);
                double kgWeight = decodeWeight(weight, weightRatio);

                int heightValue = ConvertUtils.bytes2Int(data[11], data[12]);
                height = heightValue * 0.1;

                int lHr = fourResTwoByte2Int(data[6], data[7]);
                int rHr = fourResTwoByte2Int(data[8], data[9]);
                HeightModeStatus heightModeStatus = null;

                // Shorter frames pass a null status to every callback below.
                if (data.length >= 19) {
                    UserMode userMode = UserMode.createUserMode(data[16]);
                    WorkMode workMode = WorkMode.createWorkMode(data[17]);
                    heightModeStatus = new HeightModeStatus(userMode, workMode, null);
                }
                // Kind 0 is a live weight: it moves to state 6 and records the value and time that
                // later stable frames and measureResistanceAction compare against.
                if (data[5] == 0) {//实时体重
                    changeMeasureState(6);
                    lastRealTimeWeight = kgWeight;
                    lastRealTimeWeightTime = System.currentTimeMillis();
                    callback.onGetRealTimeWeight(kgWeight, heightModeStatus);
                } else if (data[5] == 1) {//稳定体重
                    // A stable weight is acknowledged before any result is built.
                    byte[] ackCode = CmdBuilder.buildOverCmd(mScaleType, 0x10);
                    callback.onWriteScaleData(service, ackCode);

                    // Resistance readings of 60000 or more are treated as no reading and become 0.
                    if (lHr >= 60000) {
                        lHr = 0;
                    }
                    if (rHr >= 60000) {
                        rHr = 0;
                    }
                    // Marked confused when the stable weight equals the last live weight and that
                    // live frame is at least 4.5 s old.
                    boolean confused = false;
                    if (lastRealTimeWeight == kgWeight) {
                        if (System.currentTimeMillis() - lastRealTimeWeightTime >= 4500) {
                            confused = true;
                        }
                    }
                    final BleScaleData scaleData = buildData(kgWeight, Calendar.getInstance().getTime(), lHr, rHr, confused);
                    scaleData.setHeight(height);
                    // Height mode 2 is only set when a height was measured.
                    if (height > 0) {
                        scaleData.setHeightMode(2);
                    }
                    ScaleMeasuredBean bean = buildBean(scaleData, buildUser());
                    // A scale without heart rate delivers the result now; one with heart rate only
                    // moves to state 8 and waits for a kind 2 frame with the heart rate. The state
                    // 9 check stops a repeated stable frame from delivering the result twice.
                    if (!isSupportHeart) {
                        if (mBleState != 9) {
                            changeMeasureState(9);
                            bean.setHeightModeStatus(heightModeStatus);
                            onGetDataCalcBmi(bean, weight, heightValue);
                        }
                    } else {
                        changeMeasureState(8);
                    }
                    // Reported for every kind 1 frame, repeated or not.
                    callback.getStableWeightData(kgWeight, 0);
                } else if (data[5] == 2) {//稳定体重
                    // Kind 2 repeats the kind 1 steps, adds the heart rate from byte 10 and always
                    // delivers, unless state 9 was already reached.
                    byte[] ackCode = CmdBuilder.buildOverCmd(mScaleType, 0x10);
                    callback.onWriteScaleData(service, ackCode);

                    if (lHr >= 60000) {
                        lHr = 0;
                    }
                    if (rHr >= 60000) {
                        rHr = 0;
                    }
                    boolean confused = false;
                    if (lastRealTimeWeight == kgWeight) {
                        if (System.currentTimeMillis() - lastRealTimeWeightTime >= 4500) {
                            confused = true;
                        }
                    }
                    final BleScaleData scaleData = buildData(kgWeight, Calendar.getInstance().getTime(), lHr, rHr, confused);
                    scaleData.setHeight(height);
                    scaleData.setHeartRate(data[10] & 0xFF);
                    ScaleMeasuredBean bean = buildBean(scaleData, buildUser());
                    if (mBleState != 9) {
                        changeMeasureState(9);
                        bean.setHeightModeStatus(heightModeStatus);
                        onGetDataCalcBmi(bean, weight, heightValue);
                    }
                    return;
                } else if (data[5] == 3) {//获取实时身高
                    // Kind 3 reports the live height, so 1750 becomes 175.0, and moves to state
                    // 10, which measureResistanceAction also accepts.
                    int realTimeHeight = ConvertUtils.bytes2Int(data[11], data[12]);
                    callback.getRealTimeHeight(realTimeHeight * 0.1, heightModeStatus);
                    changeMeasureState(10);
                    return;
                } else if (data[5] == 4) {//阻抗连接成功,稳定体重
                    // Kind 4 frames arrive with byte 15 at 1 while impedance is measured, then one
                    // with byte 15 at 0 carries the final result.
                    int unit = data[15] & 0xff;
                    // An impedance frame ([15] == 1) before the final one makes it a body-fat measurement
                    if (unit == 1) {//获取测量身高的模式
                        resistanceHeightMode = 2;
                    }
                    if (data[15] == 0) {
                        byte[] ackCode = CmdBuilder.buildOverCmd(mScaleType, 0x10);
                        callback.onWriteScaleData(service, ackCode);

                        if (lHr >= 60000) {
                            lHr = 0;
                        }
                        if (rHr >= 60000) {
                            rHr = 0;
                        }
                        final BleScaleData scaleData = buildData(kgWeight, Calendar.getInstance().getTime(), lHr, rHr, false);
                        scaleData.setHeight(height);
                        // The mode from any earlier impedance frame is used once, then reset so
                        // the next measurement starts at 1.
                        scaleData.setHeightMode(resistanceHeightMode);
                        resistanceHeightMode = 1;
                        scaleData.setHeartRate(data[10] & 0xFF);
                        ScaleMeasuredBean bean = buildBean(scaleData, buildUser());
                        // The acknowledgement is still sent when the result was already delivered.
                        if (mBleState == 9) {
                            return;
                        }
                        // Without a measured height the result is dropped and the height failure
                        // is reported with state 11.
                        if (height > 0) {
                            changeMeasureState(9);
                            bean.setHeightModeStatus(heightModeStatus);
                            onGetDataCalcBmi(bean, weight, heightValue);
                        } else {
                            callback.getRealTimeHeightFail(heightModeStatus);
                            changeMeasureState(11);
                        }

                    } else if (data[15] == 1) {
                        mHandler.removeCallbacks(measureResistanceAction);
                        // Below 5 kg the pending task stays removed and is not posted again.
                        if (kgWeight >= 5) {
                            mHandler.postDelayed(measureResistanceAction, 1500);
                        }
                    }
                } else if (data[5] == 5) {//测量身高失败
                    // Kind 5 reports a height failure with state 11; unknown kinds are ignored.
                    callback.getRealTimeHeightFail(heightModeStatus);
                    changeMeasureState(11);
                } else {
                    return;
                }
            }
            break;
            case 0x12: {
                //信息
                if (data.length < 3) {
                    break;
                }
                // Byte 2 is read first, so the scale type is kept even for frames too short for
                // the rest.
                scaleType = ConvertUtils.byte2Int(data[2]);
                if (data.length < 15) {
                    break;
                }

                storeCount = data[13];
                // State 5 is only reported for the first info frame that arrives while the state
                // is 1.
                if (!hasSendStartMeasure && mBleState == 1) {
                    hasSendStartMeasure = true;
                    // 可以开始测量
                    changeMeasureState(5);
                }
                // Byte 9 is the scale version and byte 11 the BLE version; the BMI code reads
                // bleVersion.
                scaleVersion = (data[9]);
                bleVersion = data[11];
                mScaleInfo.setMac(mScale.getMac());
                mScaleInfo.setBleVersion(bleVersion);
                mScaleInfo.setScaleVersion(scaleVersion);
                RealScaleInfoListener scaleInfoListener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
                if (scaleInfoListener != null) {
                    scaleInfoListener.onScaleInfo(mScaleInfo);
                }
                // Bit 0 picks the weight divisor; a byte 10 of 0x21 gives divisor 100, heart rate
                // true, battery false.
                weightRatio = (((data[10] & 0x01) == 1) ? 100 : 10);
                isSupportBattery = (((data[10] >> 4) & 0x01) == 1);
                isSupportHeart = (((data[10] >> 5) & 0x01) == 1);
                isSupportJin = ((((data[10] >> 1) & 0x01) == 1) || (((data[10] >> 2) & 0x01) == 1));
                isSupportSt = (((data[10] >> 2) & 0x01) == 1);
                isSupportOnlySt = (((data[10] >> 1) & 0x01) == 1 && ((data[10] >> 2) & 0x01) == 1);
                // Byte 16 is read only when the frame is longer than 17 bytes.
                if (data.length > 17) {
                    mScale.setUseResistanceEncrypt(((data[16] >> 2) & 0x01) == 1);
                }
                BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
                // Without a stored configuration both the unit and the height mode default to 1.
                int unit = scaleConfig == null ? 1 : scaleConfig.getScaleUnit();
                int heightUnit = scaleConfig == null ? 1 : scaleConfig.getHeightUnit();
                // The 0x13 configuration goes out at once; the battery read follows at 100 ms, the
                // time sync at 300 ms and the stored-data request at 600 ms.
                setScaleConfig(service, unit, heightUnit);

                // 同步时间
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentTime = System.currentTimeMillis() / 1000;
                        int[] currentTimeCmd = new int[4];
                        // The seconds go out low byte first, so 0x12345678 becomes 0x78, 0x56,
                        // 0x34, 0x12.
                        for (int i = 0; i < currentTimeCmd.length; i++) {
                            currentTimeCmd[i] = (int) (currentTime >> (8 * i)) & 0xff;
                        }
                        byte[] cmdBytes = CmdBuilder.buildCmd(0x20, scaleType, currentTimeCmd);
                        callback.onWriteScaleData(service, cmdBytes);
                    }
                }, 300);

                // 获取存储数据
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // storeCount is read when the task runs, so it uses the value from the
                        // latest info frame.
                        if (storeCount > 0) {
                            byte[] cmdBytes = CmdBuilder.buildCmd(0x22, scaleType);
                            callback.onWriteScaleData(service, cmdBytes);
                        }
                    }
                }, 600);

                // Called on every info frame, before the battery step.
                callback.isHeartRateScale(isSupportHeart);

                // Scales without battery support report -1 at once instead of being read.
                if (isSupportBattery) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.readBattery(service);
                        }
                    }, 100);
                } else {
                    callback.onGetBatteryInfo(-1);
                }

            }
            break;
            case 0x23: {
                // 存储数据
                if (data.length < 18) {
                    break;
                }
                // Stored-record layout: byte 3 record index, 4–7 timestamp, 8–9 raw weight, 10–13
                // resistances, 14 heart rate, 15–16 raw height, 17 height mode.
                int rawWeight = ConvertUtils.bytes2Int(data[8], data[9]);
                double weight = decodeWeight(rawWeight, weightRatio);

                int heightValue = ConvertUtils.bytes2Int(data[15], data[16]);
                height = heightValue * 0.1;

                int heightMode = data[17] & 0xff;

                // A record with zero weight is skipped: it is neither collected nor checked
                // against storeCount.
                if (weight == 0) {
                    return;
                }
                // Seconds are assembled low byte first and masked against sign extension; bytes
                // 0x01, 0x02, 0x00, 0x00 in positions 4–7 give 513 seconds.
                long time = (data[7] << 24 & 0xFF000000) + (data[6] << 16 & 0xff0000) + (data[5] << 8 & 0xff00) + (data[4] & 0xff);
                Date date = new Date(time * 1000);

                int lHr = fourResTwoByte2Int(data[10], data[11]);
                int rHr = fourResTwoByte2Int(data[12], data[13]);

                if (lHr >= 60000) {
                    lHr = 0;
                }
                if (rHr >= 60000) {
                    rHr = 0;
                }
                final BleScaleData scaleData = buildData(weight, date, lHr, rHr, false);
                scaleData.setHeight(height);
                scaleData.setHeightMode(heightMode);
                // The heart-rate byte is only used when the info frame reported heart-rate
                // support.
                if (isSupportHeart) {
                    scaleData.setHeartRate(data[14] & 0xFF);
                }
                ScaleMeasuredBean bean = buildBean(scaleData, mUser);
                // Byte 17 is used both as the raw height mode and, for frames of 20 bytes or more,
                // as the stored measurement mode.
                if (data.length >= 20) {
                    StorageMeaMode storageMeaMode = StorageMeaMode.createStorageMeaMode(data[17]);
                    bean.setHeightModeStatus(new HeightModeStatus(null, null, storageMeaMode));
                }

                // Raw weights are scaled to hundredths before the BMI, so raw 700 at divisor 10
                // becomes 7000.
                double calcBmi = calcOldDeviceBmi((int) Math.round(rawWeight * 100 / weightRatio), heightValue);
                bean.getData().setBmi(calcBmi);
                QNHeightScaleLogger.innerD("存储数据bmi " + calcBmi);

                storeList.add(bean);
                // Delivery waits for the record whose index equals storeCount; doOnDestroy
                // delivers a batch that is still incomplete.
                if (data[3] == storeCount) {
                    checkIfCouldSendStoreList();
                    return;
                }
            }
            break;
            case 0x24: {
                // 条形码
                if (data.length < 6) {
                    break;
                }
                // Byte 3 is the packet total and byte 4 the 1-based packet number. The payload
                // runs from byte 5 to the second-to-last byte, so a 12-byte frame adds 6 bytes.
                int receiveBarCodeCount = ConvertUtils.byte2Int(data[3]);// 数据包的总个数
                int packageAddr = ConvertUtils.byte2Int(data[4]);  //第 n 个数据包
                // Packet 1 starts a new barcode, dropping pieces left from an earlier incomplete
                // one.
                if (packageAddr == 1) {
                    barCodeList.clear();
                }
                byte[] byteArray = new byte[data.length - 6];
                System.arraycopy(data, 5, byteArray, 0, byteArray.length);

                // Each packet is queued and acknowledged before the completion check, including
                // the last one.
                barCodeList.offer(byteArray);

                replyReceiveBarcode(data[2], packageAddr);

                // 装载完成以后，使用ASCII编码转成字符串即可
                if (receiveBarCodeCount == 0 || packageAddr == 0) {
                    // A zero total or zero packet number reports a failure.
                    callback.onGetBarCodeFail();
                } else if (receiveBarCodeCount == packageAddr) {
                    if (receiveBarCodeCount == 0) {
                        return;
                    }
                    // The pieces are joined only when the queued count matches the total;
                    // otherwise the queue is cleared and nothing is reported.
                    StringBuilder barCode = new StringBuilder();
                    if (barCodeList.isEmpty()) {
                    } else {
                        if (barCodeList.size() == receiveBarCodeCount) {
                            List<Byte> bytes = new ArrayList<Byte>();
                            for (int i = 0; i < receiveBarCodeCount; i++) {
                                byte[] barCodePart = barCodeList.poll();
                                for (int j = 0; j < barCodePart.length; j++) {
                                    bytes.add(barCodePart[j]);
                                }
                            }

                            Byte[] array = bytes.toArray(new Byte[bytes.size()]);
                            byte[] newArray = new byte[array.length];
                            for (int i = 0; i < array.length; i++) {
                                newArray[i] = array[i];
                            }
                            barCode.append(ConvertUtils.asciiToStr(newArray));
                        } else {
                            barCodeList.clear();
                        }
                    }
                    // An empty decoded string produces no callback.
                    if (!TextUtils.isEmpty(barCode.toString())) {
                        callback.onGetBarCode(barCode.toString());
                    }
                }
            }
            break;
            case 0x7F: {
                // 二维码握手
                mHandler.removeCallbacks(qrCodeOvertimeRunnable);
                // A handshake whose byte 2 is not 1 ends the QR transfer with state 38; a positive
                // one sends the first piece.
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(38);
                    break;
                }
                sendQrCodeUrlData();
            }
            break;
            case (byte) 0x81: {
                // 二维码分包应答，全部发送完成后结束
                if (mQrCodeList == null || data.length < 3) {
                    break;
                }
                // Byte 2 is the number of pieces the scale has received; when it equals the piece
                // count the list is cleared and state 37 is reported, otherwise the next piece is
                // sent.
                if (ConvertUtils.byte2Int(data[2]) == mQrCodeList.size()) {
                    mQrCodeList.clear();
                    changeMeasureState(37);
                    break;
                }
                sendQrCodeUrlData();
            }
            break;
            case 0x61: {
                // Any 0x61 reply stops the 0x60 repeats and refills the attempt count, whether it
                // accepts or refuses.
                intervalNum = 3;
                mHandler.removeCallbacks(startWifiRunnable);
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(21);
                    break;
                }
                // Accepted: the first name piece goes out with number 1.
                buildWIFICmd(true);
            }
            break;
            case 0x63: {
                if (mWIFINameList == null) {
                    break;
                }
                // mNum is 0 only before a list starts, so an acknowledgement at that point is
                // ignored.
                if (mNum == 0) {
                    break;
                }
                // After the last name piece mNum is reset and 0x64 announces the password piece
                // count; a missing password list ends with state 21 instead.
                if (mNum == mWIFINameList.size()) {
                    if (mWIFISecretList != null) {
                        mNum = 0;
                        byte to_confirm_password[] = CmdBuilder.buildCmd(0x64, mWIFISecretList.size());
                        callback.onWriteScaleData(service, to_confirm_password);
                        break;
                    }
                    changeMeasureState(21);
                    break;
                }
                buildWIFICmd(true);
            }
            break;
            case 0x65: {//设置WIFI密码
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(21);
                    break;
                }
                // Accepted: the first password piece, or an empty numbered command when there is
                // no password.
                buildWIFICmd(false);
            }
            break;
            case 0x67: {//wifi密码分包应答
                if (mWIFISecretList == null) {
                    break;
                }
                if (mNum == 0) {
                    break;
                }
                // Once every password piece is acknowledged, state 30 is reported and serverNum is
                // cleared for the URL stage.
                if (mNum == mWIFISecretList.size() || mNum > mWIFISecretList.size()) {
                    changeMeasureState(30);
                    serverNum = 0;
                    break;
                }
                buildWIFICmd(false);
            }
            break;
            case 0x69: {//设置server
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(31);
                    break;
                }
                // Accepted: the first server URL piece goes out as 0x6A.
                buildServerCmd(0);
            }
            break;
            case 0x6b: {//服务器地址分包应答
                if (serverUrlList == null) {
                    break;
                }
                if (serverNum == 0) {
                    break;
                }
                // After the last server piece the counter is reset and 0x6e announces the FOTA
                // piece count.
                if (serverNum == serverUrlList.size()) {
                    serverNum = 0;
                    byte[] server_conform = CmdBuilder.buildCmd(0x6e, fotalUrlList.size());
                    callback.onWriteScaleData(service, server_conform);
                } else {
                    buildServerCmd(0);
                }
            }
            break;
            case 0x6f: {//设置Fota服务器
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(31);
                    break;
                }
                // Accepted: the first FOTA URL piece goes out as 0x70.
                buildServerCmd(1);
            }
            break;
            case 0x71: {//Fota服务器分包应答，完成后发送密钥
                if (fotalUrlList == null) {
                    break;
                }
                if (serverNum == 0) {
                    break;
                }
                // After the last FOTA piece the counter is reset and the key goes out in one 0x72
                // command.
                if (serverNum == fotalUrlList.size()) {
                    serverNum = 0;
                    byte[] key = CmdBuilder.buildCmdOther(0x72, 0x01, ConvertUtils.bytes2Ints(ConvertUtils.strToAscii(encryptionKey)));
                    callback.onWriteScaleData(service, key);
                } else {
                    buildServerCmd(1);
                }
            }
            break;
            case 0x73: {//设置密钥应答
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(31);
                    break;
                }
                // Success reports state 32 and then 22, in that order; any failure in the server
                // stage reports 31.
                changeMeasureState(32);
                changeMeasureState(22);
            }
            break;
            case 0x74: {
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(21);
                    break;
                }
                // 回复0x75后发送服务器地址
                byte send[] = CmdBuilder.buildCmd(0x75, 0x01);
                // The scale's 0x74 is answered with 0x75, and after 100 ms 0x68 announces the
                // server URL piece count.
                callback.onWriteScaleData(service, send);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] send = CmdBuilder.buildCmd(0x68, serverUrlList.size());
                        callback.onWriteScaleData(service, send);
                    }
                }, 100);
            }
            break;
            // Byte 2 equal to 1 reports state 34, anything else or a short frame state 35.
            case (byte) 0x77:
                if (data.length < 3 || data[2] != 1) {
                    changeMeasureState(35);
                    break;
                }
                changeMeasureState(34);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean sendWIFIInfo(HeightScaleWiFIInfo heightScaleWiFIInfo) {
        // Checks run in order: a null name or one longer than 32 characters gives 201, a password
        // over 64 bytes 202, and an empty server URL, FOTA URL or key give 26, 28 and 29. A
        // refused call changes no stored list.
        String eSsid = heightScaleWiFIInfo.getWifiName();
        String eWifiPassword = heightScaleWiFIInfo.getWifiPassword();
        String eUrlString = heightScaleWiFIInfo.getServerUrl();
        String fotaUrl = heightScaleWiFIInfo.getFotaUrl();
        String encryptionKey = heightScaleWiFIInfo.getEncryptionKey();
        if (eSsid == null) {
            changeMeasureState(201);
            return false;
        }
        byte[] wifiPasswordBytes = new byte[0];
        if (!TextUtils.isEmpty(eWifiPassword)) {
            wifiPasswordBytes = ConvertUtils.strToAscii(eWifiPassword);
        }
        // The name is Base64-encoded before it is split, so "abc" is sent as the ASCII bytes of
        // "YWJj"; the 32-character limit is checked on the name before encoding.
        String ssid = Base64.encodeToString(eSsid.getBytes(), Base64.NO_WRAP);
        byte[] ssidBytes = ConvertUtils.strToAscii(ssid);
        if (heightScaleWiFIInfo.getWifiName().length() > 32) {
            changeMeasureState(201);
            return false;
        }
        if (wifiPasswordBytes.length > 64) {
            changeMeasureState(202);
            return false;
        }
        if (TextUtils.isEmpty(eUrlString)) {
            changeMeasureState(26);
            return false;
        }
        if (TextUtils.isEmpty(fotaUrl)) {
            changeMeasureState(28);
            return false;
        }
        if (TextUtils.isEmpty(encryptionKey)) {
            changeMeasureState(29);
            return false;
        }

        // An empty password leaves an empty list, so the 0x64 count is 0.
        ArrayList<byte[]> nameList = ConvertUtils.splitArray(ssidBytes, 16, 16);
        ArrayList<byte[]> psdList = new ArrayList<>();
        if (wifiPasswordBytes.length > 0) {
            psdList = ConvertUtils.splitArray(wifiPasswordBytes, 16, 16);
        }
        // The lists are stored only after every check has passed.
        this.mWIFINameList = nameList;
        this.mWIFISecretList = psdList;
        this.encryptionKey = encryptionKey;

        byte[] serverUrlBytes = ConvertUtils.strToAscii(eUrlString);
        byte[] fotaUrlBytes = ConvertUtils.strToAscii(fotaUrl);
        ArrayList<byte[]> serverUrlBytesList = ConvertUtils.splitArray(serverUrlBytes, 16, 16);
        ArrayList<byte[]> fotaUrlBytesList = ConvertUtils.splitArray(fotaUrlBytes, 16, 16);
        this.serverUrlList = serverUrlBytesList;
        this.fotalUrlList = fotaUrlBytesList;
        // serverNum and the start retries restart so a new setup never continues from an earlier
        // partial or timed-out transfer.
        serverNum = 0;
        // Resetting the attempt count here gives each call three 0x60 attempts.
        intervalNum = 3;

        changeMeasureState(20);
        // The first 0x60 goes out on the handler, after state 20 is reported.
        mHandler.post(startWifiRunnable);
        return true;
    }

    @Override
    public boolean sendQrCodeUrl(UserMode mode, String url) {
        // Returns false with no state change for a null mode, the barcode mode or an empty URL.
        if (mode == null) {
            return false;
        }
        if (mode == UserMode.BAR_CODE) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        byte[] eRLByte = ConvertUtils.strToAscii(url);
        ArrayList<byte[]> bRLByteList = ConvertUtils.splitArray(eRLByte, 16, 16);

        // Replaces any earlier list and restarts the count, so a new URL never continues an
        // earlier transfer.
        mQrCodeList = bRLByteList;
        qrCodeSendNum = 0;
        changeMeasureState(36);

        // 3秒内未收到握手应答则超时
        mHandler.postDelayed(qrCodeOvertimeRunnable, 3_000);

        // The 0x7e command announces the mode code and the piece count; the scale's 0x7F reply
        // starts the pieces.
        byte[] bytes = ConvertUtils.cmdWithCntCheckSum(0x7e, mode.getCode(), mQrCodeList.size());
        callback.onWriteScaleData(null, bytes);
        return true;
    }
}
