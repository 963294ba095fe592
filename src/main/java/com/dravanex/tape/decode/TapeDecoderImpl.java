/*
 * Reassembles 20-byte frames, which start with 0x2A and end in a line feed, from incoming packets
 * and turns each into a TapeMeasureResult for TapeDecoderCallback. A packet that is a whole frame
 * is used directly, while pieces of a split frame collect in arrayList across decode calls until
 * the line feed arrives. A completed frame either signals a disconnect or yields a result, and
 * results flagged as saved pass a repeat filter kept in currentData before delivery.
 */
package com.dravanex.tape.decode;

import com.dravanex.tape.model.TapeMeasureResult;
import com.dravanex.tape.model.TapeUser;
import com.dravanex.tape.util.QNTapeLogger;
import com.dravanex.tape.util.TapeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * TapeDecoderImpl
 * 智能卷尺数据解析接口实现
 */
public class TapeDecoderImpl implements TapeDecoder {

    /**
     * Supplies the mac, user ID, internal model and Bluetooth name copied into every result, so it
     * must be non-null by the time a frame is decoded.
     */
    private TapeUser tapeUser;

    /**
     * Bytes of a frame split across packets, kept between calls and emptied when that frame
     * completes or fails the size check.
     */
    private List<Byte> arrayList = new ArrayList();

    /**
     * Holds at most one entry: the last delivered saved value as the key and its time in epoch
     * milliseconds as the value.
     */
    private Map<String, String> currentData = new HashMap<>();

    private TapeDecoderCallback tapeDecoderCallback;

    private TapeMeasureResult tapeMeasureResult;

    public TapeDecoderImpl(TapeUser tapeUser, TapeDecoderCallback tapeDecoderCallback) {
        this.tapeUser = tapeUser;
        this.tapeDecoderCallback = tapeDecoderCallback;
        arrayList.clear();
    }

    /**
     * Frame layout as read below: byte 0 is 0x2A, bytes 1 to 5 hold the raw value, byte 15 the
     * disconnect flag, byte 17 the save flag, byte 18 the unit and byte 19 a line feed.
     */
    @Override
    public void decode(UUID deviceMac, byte[] datas) {
        if (null == datas) {
            return;
        }
        byte[] decodeDatas = new byte[0];
        if (isValidData(datas)) {
            decodeDatas = new byte[20];
            System.arraycopy(datas, 0, decodeDatas, 0, 20);
            arrayList.clear();
        } else {
            // A packet that starts a frame but is not a whole frame is buffered as that frame's
            // head.
            if (datas[0] == 42) {
                for (int i = 0; i < datas.length; i++) {
                    arrayList.add(datas[i]);
                }
                return;
            }
            // Index of the first line feed (10), which ends a frame; -1 if absent. A packet without
            // one is the middle of a split frame.
            int index = isContain(datas, (byte) 10);
            if (!arrayList.isEmpty() && index < 0) {
                for (byte data : datas) {
                    arrayList.add(data);
                }
                return;
            }
            // Example: a 12-byte head starting with 42, then an 8-byte packet ending in 10, gives
            // 12 plus 8 bytes up to and including the line feed, a valid 20-byte frame.
            if (!arrayList.isEmpty()) {
                for (int i = 0; i <= index; i++) {
                    arrayList.add(datas[i]);
                }
                if (!isValidData(arrayList)) {
                    arrayList.clear();
                    return;
                }

                decodeDatas = new byte[20];
                for (int i = 0; i < arrayList.size(); i++) {
                    decodeDatas[i] = arrayList.get(i);
                }

                arrayList.clear();

                // Bytes after the line feed start a new frame only if they begin with 42; the frame
                // just assembled is decoded either way.
                if (datas.length > index + 1) {
                    if (datas[index + 1] == 42) {
                        for (int i = index + 1; i < datas.length; i++) {
                            arrayList.add(datas[i]);
                        }
                    } else {
                        arrayList.clear();
                    }
                }
            }
        }

        if (decodeDatas.length == 20) {
            switch (decodeDatas[0]) {
                case (byte) 0x2A:
                    // 0x31 at byte 15 only reports a disconnect, and no result is built for that
                    // frame.
                    if (decodeDatas[15] == (byte) 0x31) {
                        //设备断开码
                        tapeDecoderCallback.disConnect();
                        return;
                    }

                    int unitValue = decodeDatas[18];
                    boolean isSave = (decodeDatas[17] & 0xff) == 0x53;
                    // Each of bytes 1 to 5 becomes two uppercase hex digits read as unsigned, so
                    // 01 02 03 04 05 gives "0102030405" for TapeUtils to convert.
                    String valueHexStr = String.format("%02X%02X%02X%02X%02X", decodeDatas[1], decodeDatas[2],
                            decodeDatas[3], decodeDatas[4], decodeDatas[5]);
                    // 0x4D maps to unit 0 and 0x49 to unit 1; any other byte is logged and the
                    // unit stays 0.
                    int unit = 0;
                    if (unitValue == 0x4D) {
                        //公制
                        unit = 0;
                    } else if (unitValue == 0x49) {
                        //英制
                        unit = 1;
                    } else {
                        QNTapeLogger.e("未识别的测量单位");
                    }

                    Date measureDate = Calendar.getInstance().getTime();
                    tapeMeasureResult = new TapeMeasureResult();
                    tapeMeasureResult.setMac(tapeUser.getMac());
                    tapeMeasureResult.setUserId(tapeUser.getUserId());
                    tapeMeasureResult.setInternalModel(tapeUser.getInternalModel());
                    tapeMeasureResult.setBluetoothName(tapeUser.getBluetoothName());
                    tapeMeasureResult.setMeasureDate(measureDate);
                    tapeMeasureResult.setUnit(unit);
                    tapeMeasureResult.setValue(TapeUtils.convertToTapeValue(valueHexStr, unit));
                    tapeMeasureResult.setSave(isSave);
                    // The filter key is the converted value, first passed through
                    // TapeUtils.inchToCm when the unit is 1.
                    if (isSave) {
                        String key;
                        if (unit == 1) {
                            key = String.valueOf(TapeUtils.inchToCm(TapeUtils.convertToTapeValue(valueHexStr, unit)));
                        } else {
                            key = String.valueOf(TapeUtils.convertToTapeValue(valueHexStr, unit));
                        }
                        if (currentData.isEmpty()) {
                            getMeasureData(currentData, key, tapeMeasureResult, measureDate);
                        } else if (null == currentData.get(key)) {
                            getMeasureData(currentData, key, tapeMeasureResult, measureDate);
                        } else {
                            // A repeat of the last saved value is delivered only if at least 900
                            // ms have passed since it was last delivered, and a dropped repeat
                            // leaves the stored time unchanged. Example: delivered at 1000, a
                            // repeat at 1500 is dropped and a repeat at 1900 is delivered.
                            if (measureDate.getTime() - Long.parseLong(currentData.get(key)) >= 900) {
                                getMeasureData(currentData, key, tapeMeasureResult, measureDate);
                            } else {
                                QNTapeLogger.e("测量数据为重复数据，丢弃数据");
                            }
                        }
                    } else {
                        tapeDecoderCallback.onGetMeasureTapeResult(tapeMeasureResult);
                    }
                    break;
                default:
                    QNTapeLogger.e("协议错误，智能卷尺测量失败");
                    break;
            }
        }
    }

    /**
     * Clearing first keeps only the newest saved value, so a value that differs from the previous
     * one always gets through.
     */
    private void getMeasureData(Map<String, String> currentData, String key, TapeMeasureResult tapeMeasureResult, Date measureDate) {
        currentData.clear();
        currentData.put(key, String.valueOf(measureDate.getTime()));
        tapeDecoderCallback.onGetMeasureTapeResult(tapeMeasureResult);
    }

    private boolean isValidData(byte[] datas) {
        return datas.length == 20 && datas[0] == 42 && datas[19] == 10;
    }

    private boolean isValidData(List<Byte> recieveDatas) {
        return recieveDatas.size() == 20 && recieveDatas.get(0) == 42 && recieveDatas.get(19) == 10;
    }

    /**
     * Returns the first index of key, or -1 when it is absent or the array is empty.
     */
    private int isContain(byte[] datas, byte key) {
        if (datas.length > 0) {
            for (int i = 0; i < datas.length; i++) {
                if (datas[i] == key) {
                    return i;
                }
            }
        }
        return -1;
    }
}
