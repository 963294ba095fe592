/*
 * Turns incoming BLE notifications from a body-fat scale into callback events and outgoing
 * commands, branching in decodeData on which characteristic UUID the data came from. Packets
 * starting with 0x10 carry realtime and stable weight and move the measure state forward. A user
 * packet, a measurement packet and a result packet are gathered in a shared queue and decoded
 * together once the third arrives. A notification on one characteristic schedules a time-sync
 * write, and every state change passes through changeMeasureState, which drops repeats.
 */
package com.dravanex.scale.other.medisans.decode;

import android.os.Handler;
import android.os.Looper;

import com.dravanex.scale.other.medisans.constant.MedisansDataType;
import com.dravanex.scale.other.medisans.model.MedisansMesureData;
import com.dravanex.scale.other.medisans.model.MedisansScaleUser;
import com.dravanex.utils.QNMedisansLogger;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import static com.dravanex.scale.utils.ConvertUtils.byte2Int;
import static com.dravanex.scale.utils.ConvertUtils.objectArrayConvertToByteArray;
import static com.dravanex.scale.utils.ConvertUtils.secondBytes2Utc;
import static com.dravanex.scale.utils.ConvertUtils.secondUtc2Bytes;
import static com.dravanex.scale.utils.ConvertUtils.twoByte2Double;
import static com.dravanex.scale.utils.ConvertUtils.twoByte2Int;

public class MedisansDecoderImpl implements MedisansDecoder {
    /**
     * Bound to the main looper, so the delayed syncTime runs on the main thread whichever thread
     * delivers the notification.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MedisansDecoderCallback medisansDecoderCallback;
    /**
     * Holds one measurement's packets in arrival order; the 0x84 packet on 8a82 clears it first so
     * that packet is polled first, and length or count errors clear it again.
     */
    private ConcurrentLinkedQueue<byte[]> measureDatas = new ConcurrentLinkedQueue<>();
    /**
     * Set by the first packet whose status byte is 0x01 and not cleared in this class, so
     * getStableWeightData fires for that first packet only.
     */
    private boolean hasSendStableWeight;

    /**
     * Last state reported; starting at 1 means a first call with 1 is swallowed by the equality
     * check.
     */
    protected int mBleState = 1;

    public MedisansDecoderImpl(MedisansDecoderCallback medisansDecoderCallback) {
        this.medisansDecoderCallback = medisansDecoderCallback;
    }

    /**
     * 解析用户信息
     *
     * @param userData
     * @return
     */
    private MedisansScaleUser decodeMeasureUser(byte[] userData) {
        // Reads bytes 2 to 9 of the 10-byte user packet, whose length decodeData has already
        // checked; height is the two-byte value divided by 10 with integer division, so a raw 1755
        // gives 175 and the tenth is dropped.
        MedisansScaleUser medisansScaleUser = new MedisansScaleUser();
        // 用户序号
        medisansScaleUser.setUserIndex(byte2Int(userData[2]));
        // 设置值1,数值对应单位
        medisansScaleUser.setSetValue1(byte2Int(userData[3]));
        // 设置值2,身高单位
        medisansScaleUser.setSetValue2(byte2Int(userData[4]));
        // 性别
        medisansScaleUser.setSex(byte2Int(userData[5]));
        // 年龄
        medisansScaleUser.setAge(byte2Int(userData[6]));
        // 身高
        medisansScaleUser.setHeight(twoByte2Int(userData[7], userData[8]) / 10);
        // 算法
        medisansScaleUser.setAlgorithm(byte2Int(userData[9]));
        return medisansScaleUser;
    }

    /**
     * 解析测量体脂数据
     *
     * @param measureSrcData
     * @param measureResData
     * @return
     */
    private MedisansMesureData decodeMeasureData(byte[] measureSrcData, byte[] measureResData) {
        // Combines the 14-byte measurement packet (index, type, weight, two impedances, time in
        // bytes 10 to 13) with the 15-byte result packet, whose body-composition values start at
        // byte 3; a type byte of 0x04 gives STORAGE and any other value gives END.
        MedisansMesureData medisansMesureData = new MedisansMesureData();
        medisansMesureData.setUserIndex(byte2Int(measureSrcData[2]));
        medisansMesureData.setDataType(measureSrcData[3] == 0x04 ? MedisansDataType.STORAGE : MedisansDataType.END);
        // Weight passes 0.01 as the last argument to twoByte2Double, while the rate, bone and BMI
        // values below pass 0.1.
        medisansMesureData.setWeight(twoByte2Double(measureSrcData[4], measureSrcData[5], 0.01));
        medisansMesureData.setRes50Hz(twoByte2Int(measureSrcData[6], measureSrcData[7]));
        medisansMesureData.setRes500Hz(twoByte2Int(measureSrcData[8], measureSrcData[9]));
        medisansMesureData.setMeasureTime(secondBytes2Utc(measureSrcData[10], measureSrcData[11], measureSrcData[12], measureSrcData[13]));
        medisansMesureData.setFatRate(twoByte2Double(measureResData[3], measureResData[4], 0.1));
        medisansMesureData.setBone(twoByte2Double(measureResData[5], measureResData[6], 0.1));
        medisansMesureData.setWaterRate(twoByte2Double(measureResData[7], measureResData[8], 0.1));
        medisansMesureData.setMuscleRate(twoByte2Double(measureResData[9], measureResData[10], 0.1));
        medisansMesureData.setBmi(twoByte2Double(measureResData[11], measureResData[12], 0.1));
        medisansMesureData.setBmr(twoByte2Int(measureResData[13], measureResData[14]));
        return medisansMesureData;
    }

    @Override
    public void decodeData(UUID uuid, byte[] data) {
        // Only null is screened before the per-characteristic branches.
        if (data == null) {
            return;
        }
        // Lower-casing lets an upper-case UUID string still match the lower-case literals.
        switch (uuid.toString().toLowerCase()) {
            case "00008a22-0000-1000-8000-00805f9b34fb":
                measureDatas.add(data);
                // The packet from this characteristic must arrive when exactly two packets are
                // already queued; with any other count the else branch discards the whole queue,
                // this packet included.
                if (measureDatas.size() == 3) {
                    byte[] datauserBuff = measureDatas.poll();
                    byte[] dataBuff = measureDatas.poll();
                    byte[] dataResBuff = measureDatas.poll();

                    // These lengths are the ones the two decode methods index into, so a
                    // mismatched set is dropped before any byte is read.
                    if (datauserBuff.length != 10 || dataBuff.length != 14 || dataResBuff.length != 15) {
                        measureDatas.clear();
                        QNMedisansLogger.e("测量数据长度异常");
                        return;
                    }

                    MedisansScaleUser medisansScaleUser = decodeMeasureUser(datauserBuff);
                    MedisansMesureData medisansMesureData = decodeMeasureData(dataBuff, dataResBuff);
                    // An END record moves the state to 9 before the data callback, so listeners
                    // see the state change first; STORAGE records leave the state as it is.
                    if (medisansMesureData.getDataType() == MedisansDataType.END) {
                        changeMeasureState(9);
                    }
                    medisansDecoderCallback.onGetMeasureData(medisansScaleUser, medisansMesureData);
                } else {
                    QNMedisansLogger.e("测量数据包数异常！" + measureDatas.size());
                    measureDatas.clear();
                }

                break;
            case "00008a20-0000-1000-8000-00805f9b34fb":
                // Each notification here posts its own sync, so several notifications send several
                // time writes 200 ms after each.
                mHandler.postDelayed(() -> syncTime(), 200L);
                break;
            case "00008a82-0000-1000-8000-00805f9b34fb":
                // A 0x21 reply reports the time-set result, true only when byte 2 is 0x01; the
                // 0x84 test goes through byte2Int because a Java byte holding 0x84 is negative and
                // would never equal the int literal directly.
                if (data[0] == 0x21) {
                    boolean result = data[2] == 0x01;

                    QNMedisansLogger.innerD("设置时间结果 " + result);
                } else if (byte2Int(data[0]) == 0x84) {
                    measureDatas.clear();
                    measureDatas.add(data);
                }

                break;
            case "00008a21-0000-1000-8000-00805f9b34fb":

                // Byte 3 selects the case: 0x00 sends realtime weight with state 6, 0x01 moves to
                // state 7 and sends the stable weight once, and any other value queues the packet
                // as the measurement packet of the set.
                if (data[0] == 0x10) {
                    if (data[3] == 0x00) {
                        changeMeasureState(6);
                        double weight = twoByte2Double(data[4], data[5], 0.01);
                        medisansDecoderCallback.onGetRealTimeWeight(weight);
                    } else if (data[3] == 0x01) {
                        QNMedisansLogger.innerI("正在测量体脂");
                        changeMeasureState(7);
                        if (!hasSendStableWeight) {
                            hasSendStableWeight = true;
                            double weight = twoByte2Double(data[4], data[5], 0.01);
                            medisansDecoderCallback.getStableWeightData(weight, 0);
                        }
                    } else {
                        measureDatas.add(data);
                    }
                }

                break;
        }
    }

    @Override
    public void changeMeasureState(int newState) {
        // Returning on an equal state keeps repeated weight packets from repeating
        // onMeasureStateChange.
        if (mBleState == newState) {
            return;
        }
        mBleState = newState;
        if (null != medisansDecoderCallback) {
            medisansDecoderCallback.onMeasureStateChange(mBleState);
        }
    }

    @Override
    public void syncTime() {
        // The command is 0x20 followed by the bytes secondUtc2Bytes makes from the current time in
        // whole seconds, so 5,999 ms becomes 5 seconds.
        byte[] sendSyncTimeData = objectArrayConvertToByteArray((byte) 0x20, secondUtc2Bytes(System.currentTimeMillis() / 1000L));
        QNMedisansLogger.innerI("同步时间");
        medisansDecoderCallback.onWriteBleData(sendSyncTimeData);
    }

}
