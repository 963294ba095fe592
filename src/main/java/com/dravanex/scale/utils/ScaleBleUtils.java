package com.dravanex.scale.utils;

import android.content.Context;
import android.util.SparseArray;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.model.WspOTAInfo;

import java.util.Arrays;
import java.util.List;

import sdk.core.internal.util.ScaleMatcher;

/**
 * Reads a scale's advert. A scale sends one manufacturer-specific entry whose company id is its
 * internal model id (0x03CC gives "03CC") and whose data is:
 * [0] scale type (ScaleType); [1] bits: 0 resistance encryption, 1 segment screen, 2 height scale
 * Wi-Fi, 3 body age adjustable, 4 baby carrying, 5 buzzer; [2] WSP users, total in the high and
 * registered in the low nibble; [3] screen state; [4] WSP bits: 0 bow, 1 eight electrodes,
 * 2 https, 3 device info, 4 SN, 5 identify weight, 6 visitor resistance adjust, 7 BLE OTA;
 * [5] firmware version, [6] hardware model, [7] scale version. Kitchen and QS1 broadcast scales
 * are told by the names ScanResult gives them, compatible height scales by ScaleMatcher.
 */
public class ScaleBleUtils {

    /**
     * The ScaleType codes an advert may carry in its first data byte; any other value reads as no
     * scale.
     */
    private static final List<Integer> SCALE_TYPES = Arrays.asList(100, 101, 120, 121, 123, 124, 127, 128, 129,
            130, 131, 132, 133, 134, 135, 136, 137, 138, 139, 142, 143, 144, 145);

    /**
     * The ScaleType code, or 0 for an advert of no scale of this SDK; never throws.
     */
    public static int checkScaleType(ScanResult result) {
        String name = result.getLocalName();
        // The name checks come before ScaleMatcher and the data byte, so a named scale keeps its
        // fixed code whatever its data says.
        if (ScanResult.BROADCAST_QS1.equals(name)) {
            return 124;
        }
        if (ScanResult.OKOK_NAME.equals(name)) {
            return 145;
        }
        if (ScanResult.FOODIET_NAME.equals(name)) {
            // The 0x7A5F mark at bytes 2-3 is the broadcast kitchen scale, 0x7A60 the BLE one
            byte[] raw = result.getScanRecord().getBytes();
            // The scan record must hold at least four bytes here.
            return raw[2] == (byte) 0x7A && raw[3] == (byte) 0x5F ? 123 : 101;
        }
        if (ScaleMatcher.isCompatScale(result)) {
            return 144;
        }
        byte[] data = scaleData(result);
        // The & 0xFF keeps codes above 127 positive: 143 travels as byte -113 and is read back as
        // 143.
        return data != null && SCALE_TYPES.contains(data[0] & 0xFF) ? data[0] & 0xFF : 0;
    }

    public static boolean isQNScale(ScanResult result) {
        return checkScaleType(result) != 0;
    }

    /**
     * Only the first manufacturer entry counts; null when there is none.
     */
    public static String decodeInternalModel(ScanResult result) {
        SparseArray<byte[]> entries = result.getScanRecord().getManufacturerSpecificData();
        return entries == null || entries.size() == 0 ? null : String.format("%04X", entries.keyAt(0));
    }

    public static boolean isUseResistanceEncrypt(ScanResult result) {
        return bit(result, 1, 0);
    }

    public static boolean is18888Screen(ScanResult result) {
        return bit(result, 1, 1);
    }

    public static boolean isCompatHeightScaleSupportWifi(ScanResult result) {
        return bit(result, 1, 2);
    }

    public static boolean isSupportChangeScaleBodyAge(ScanResult result) {
        return bit(result, 1, 3);
    }

    public static boolean isVaSupportBabyMeasure(ScanResult result) {
        return bit(result, 1, 4);
    }

    public static boolean isVaSupportBuzzer(ScanResult result) {
        return bit(result, 1, 5);
    }

    /**
     * The & 0x0F drops the sign bits that >> brings in; 0x52 gives 5 total, and 0xF2 gives 15, not
     * -1.
     */
    public static int getWSPToTalNumber(ScanResult result) {
        byte[] data = scaleData(result);
        return data == null ? 0 : (data[2] >> 4) & 0x0F;
    }

    /**
     * 0x52 gives 2 registered.
     */
    public static int getWSPRegisterNumber(ScanResult result) {
        byte[] data = scaleData(result);
        return data == null ? 0 : data[2] & 0x0F;
    }

    public static boolean getWspSupportBow(ScanResult result) {
        return bit(result, 4, 0);
    }

    public static boolean isWspSupportEight(ScanResult result) {
        return bit(result, 4, 1);
    }

    public static boolean isWspsupportHttps(ScanResult result) {
        return bit(result, 4, 2);
    }

    public static boolean isWspSupportReadDeviceInfo(ScanResult result) {
        return bit(result, 4, 3);
    }

    public static boolean isWspSupportReadSN(ScanResult result) {
        return bit(result, 4, 4);
    }

    public static boolean isWspSupportIdentifyWeight(ScanResult result) {
        return bit(result, 4, 5);
    }

    public static boolean isWspSupportVisitorResistanceAdjust(ScanResult result) {
        return bit(result, 4, 6);
    }

    /**
     * The firmware version as text when the scale takes BLE OTA, else null.
     */
    public static String isWspSupportBleOTA(ScanResult result) {
        WspOTAInfo info = getWspOTAInfo(result);
        return info != null && bit(result, 4, 7) ? String.valueOf(info.getCurrent_firmware_version()) : null;
    }

    public static WspOTAInfo getWspOTAInfo(ScanResult result) {
        byte[] data = scaleData(result);
        // scaleData only ensures 5 bytes; bytes 5 to 7 need the longer check here.
        if (data == null || data.length < 8) {
            return null;
        }
        WspOTAInfo info = new WspOTAInfo();
        info.setInternal_model(decodeInternalModel(result));
        info.setMac(result.getMac());
        info.setCurrent_firmware_version(data[5] & 0xFF);
        info.setHardware_model(data[6] & 0xFF);
        info.setScaleVersion(data[7] & 0xFF);
        return info;
    }

    /**
     * True when a one-to-one broadcast scale (124) is bound to another phone: its advert echoes a
     * phone id other than this phone's and other than "FFFFFF" (unbound).
     */
    public static boolean checkoutBroadCastConnected(ScanResult result, Context context) {
        if (!ScanResult.BROADCAST_QS1.equals(result.getLocalName())) {
            return false;
        }
        BaseBroadcastData data = BaseBroadcastData.buildData(result.getScanRecord().getBytes(), 124);
        if (data == null || BaseBroadcastData.NO_CONNECT.equals(data.getAppMac())) {
            return false;
        }
        // The echoed id is the last three pseudo-MAC bytes in reverse: "AA:BB:CC:DD:EE:FF" is
        // matched as "FFEEDD".
        String[] phone = MacUtils.getAndroidIdAsMac(context).split(":");
        return !(phone[5] + phone[4] + phone[3]).equals(data.getAppMac());
    }

    private static byte[] scaleData(ScanResult result) {
        SparseArray<byte[]> entries = result.getScanRecord().getManufacturerSpecificData();
        byte[] data = entries == null || entries.size() == 0 ? null : entries.valueAt(0);
        // Data shorter than 5 bytes counts as none, which keeps the reads of bytes 0 to 4 in
        // range.
        return data != null && data.length >= 5 ? data : null;
    }

    private static boolean bit(ScanResult result, int index, int bit) {
        byte[] data = scaleData(result);
        // Index is a data byte 0 to 4, bit counts from the low bit.
        return data != null && ConvertUtils.getBit(data[index], bit) == 1;
    }
}
