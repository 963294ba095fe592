package com.dravanex.tape.util;

import android.os.ParcelUuid;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.tape.constant.TapeConst;

public class TapeUtils {

    private static final ParcelUuid TAPE_SERVICE = new ParcelUuid(TapeConst.NEW_SCAN_RESULT_UUID);

    /**
     * The tape's model id when the advert lists the tape service (0xFD00), else null.
     */
    public static String decodeInternalModel(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return null;
        }
        // Either a listed service UUID or service data under it marks a tape.
        boolean listed = record.getServiceUuids() != null && record.getServiceUuids().contains(TAPE_SERVICE);
        boolean withData = record.getServiceData() != null && record.getServiceData().containsKey(TAPE_SERVICE);
        return listed || withData ? TapeConst.TAPE_INTERNAL_MODE : null;
    }

    /**
     * The frame carries the reading as five ASCII characters ("052.3") already in the frame's
     * unit; hexValue is their hex. An unreadable value gives 0.
     */
    public static double convertToTapeValue(String hexValue, int unit) {
        StringBuilder text = new StringBuilder();
        // Two hex digits per character; an odd trailing digit is dropped. "3035322e33" reads as
        // "052.3", so 52.3.
        for (int i = 0; i + 1 < hexValue.length(); i += 2) {
            text.append((char) Integer.parseInt(hexValue.substring(i, i + 2), 16));
        }
        try {
            // trim cuts padding; text that is still not a number gives 0.
            return Double.parseDouble(text.toString().trim());
        } catch (NumberFormatException e) {
            QNTapeLogger.e("无法解析的测量值:" + text);
            return 0;
        }
    }

    public static double inchToCm(double inch) {
        return inch * 2.54;
    }
}
