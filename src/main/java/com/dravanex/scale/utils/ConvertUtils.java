package com.dravanex.scale.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Byte and number conversions of the scale protocols. Two-byte values are big-endian, with the
 * first argument as the high byte.
 */
public class ConvertUtils {

    public static int byte2Int(byte b) {
        // Masking gives 0-255 instead of the sign-extended -128..127.
        return b & 0xFF;
    }

    public static int bytes2Int(byte high, byte low) {
        // Example: 0x01, 0x2C gives 300.
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    public static int twoByte2Int(byte high, byte low) {
        return bytes2Int(high, low);
    }

    public static double twoByte2Double(byte high, byte low, double unit) {
        // Example: 0x01, 0xF4 with unit 0.1 gives 50.0.
        return twoByte2Int(high, low) * unit;
    }

    public static String bytes2HexString(byte... b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(b.length * 3);
        for (byte value : b) {
            // Two uppercase hex digits and a space each; the trim drops the last space. An empty
            // array gives "".
            sb.append(String.format("%02X ", value & 0xFF));
        }
        return sb.toString().trim();
    }

    public static String bytesToHexStr(byte[] b) {
        return bytes2HexString(b);
    }

    public static String intsToHexString(int[] a) {
        if (a == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(a.length * 3);
        for (int value : a) {
            // Values wider than a byte show only their low byte.
            sb.append(String.format("%02X ", value & 0xFF));
        }
        return sb.toString().trim();
    }

    public static int[] bytes2Ints(byte[] b) {
        int[] ints = new int[b.length];
        for (int i = 0; i < b.length; i++) {
            ints[i] = b[i] & 0xFF;
        }
        return ints;
    }

    public static byte[] strToAscii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    public static String asciiToStr(byte[] b) {
        return new String(b, StandardCharsets.US_ASCII);
    }

    /**
     * Chunks of firstSize bytes for the first and nextSize bytes for the rest; the last may be
     * shorter.
     */
    public static ArrayList<byte[]> splitArray(byte[] src, int firstSize, int nextSize) {
        ArrayList<byte[]> list = new ArrayList<>();
        int from = 0;
        int size = firstSize;
        // Both sizes must be positive or the loop never advances. An empty src gives an empty
        // list. Example: 45 bytes with sizes 20 and 18 gives 20, 18, 7.
        while (from < src.length) {
            int to = Math.min(src.length, from + size);
            byte[] chunk = new byte[to - from];
            System.arraycopy(src, from, chunk, 0, chunk.length);
            list.add(chunk);
            from = to;
            size = nextSize;
        }
        return list;
    }

    public static byte[] int2Bytes(int value, int len) {
        return long2Bytes(value, len);
    }

    public static byte[] long2Bytes(long value, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            // Big-endian, and bytes above len are dropped. Example: 0x1234 with len 3 gives 00 12
            // 34.
            bytes[len - 1 - i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static int setBit(int value, int bit, int bitValue) {
        // Any bitValue other than 1 clears the bit.
        return bitValue == 1 ? value | (1 << bit) : value & ~(1 << bit);
    }

    public static int getBit(int value, int bit) {
        return (value >> bit) & 1;
    }

    public static int swapBit(int i, int j, int value) {
        int bi = getBit(value, i);
        int bj = getBit(value, j);
        return setBit(setBit(value, i, bj), j, bi);
    }

    /**
     * "AA:BB:CC:DD:EE:FF" to its six octets in text order.
     */
    public static int[] convertMacToInts(String mac) {
        String[] parts = mac.split(":");
        int[] ints = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not hex throws NumberFormatException.
            ints[i] = Integer.parseInt(parts[i], 16);
        }
        return ints;
    }

    public static byte[] listToBytes(List<Byte> l) {
        byte[] bytes = new byte[l.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = l.get(i);
        }
        return bytes;
    }

    /**
     * The CmdBuilder.buildCmd frame: [v0, total length, the rest..., checksum], where a byte[] part
     * adds all its bytes and the checksum is the low byte of the sum of all earlier bytes.
     */
    public static byte[] cmdWithCntCheckSum(Object... v) {
        byte[] body = objectArrayConvertToByteArray(v);
        byte[] frame = new byte[body.length + 2];
        // body must not be empty. The length byte counts the whole frame, itself and the checksum
        // included.
        frame[0] = body[0];
        frame[1] = (byte) frame.length;
        System.arraycopy(body, 1, frame, 2, body.length - 1);
        for (int i = 0; i < frame.length - 1; i++) {
            // Byte addition wraps, which leaves the low byte of the sum. Example: parts 0x10, 0x01
            // give 10 04 01 15.
            frame[frame.length - 1] += frame[i];
        }
        return frame;
    }

    /**
     * Concatenates the parts: a Byte or a Number gives its low byte, a byte[] all its bytes.
     */
    public static byte[] objectArrayConvertToByteArray(Object... v) {
        List<Byte> list = new ArrayList<>();
        for (Object o : v) {
            if (o instanceof byte[]) {
                for (byte b : (byte[]) o) {
                    list.add(b);
                }
            } else {
                // A part that is neither byte[] nor Number throws ClassCastException; a null part
                // throws NullPointerException.
                list.add(((Number) o).byteValue());
            }
        }
        return listToBytes(list);
    }

    /**
     * Epoch seconds as four little-endian bytes, the order of the other timestamps on the wire.
     */
    public static byte[] secondUtc2Bytes(long seconds) {
        // Low byte first; bits above 32 are dropped. Example: 0x12345678 gives 78 56 34 12.
        return new byte[]{(byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)};
    }

    public static long secondBytes2Utc(byte b0, byte b1, byte b2, byte b3) {
        // The long masks keep the result unsigned, 0 to 4294967295.
        return (b0 & 0xFFL) | (b1 & 0xFFL) << 8 | (b2 & 0xFFL) << 16 | (b3 & 0xFFL) << 24;
    }

    /**
     * The service UUID advertised to a broadcast scale: [0-5] its MAC, [6-7] the model id, [8] kind
     * (1 plain, 2 QS1, 3 kitchen), [9] the broadcast unit, [10-12] the phone's pseudo-MAC octets
     * 3-5, [13] option bits (0 haralick, 1 meridian), [14] chair version, [15] the low byte of the
     * sum of [0-14]. Null for a malformed MAC or model id.
     */
    public static UUID buildUuid(String mac, String modelId, int unit) {
        return buildAdvertUuid(1, mac, null, modelId, unit, 0, 0);
    }

    public static UUID buildUuidQS1(String mac, String appMac, String modelId, int unit, boolean haralick, boolean meridian, int chairVersion) {
        return buildAdvertUuid(2, mac, appMac, modelId, unit, (haralick ? 1 : 0) | (meridian ? 2 : 0), chairVersion);
    }

    public static UUID buildUuidFoodiet(String mac, String appMac, String modelId, int unit) {
        return buildAdvertUuid(3, mac, appMac, modelId, unit, 0, 0);
    }

    private static UUID buildAdvertUuid(int kind, String mac, String appMac, String modelId, int unit, int options, int chairVersion) {
        try {
            int[] scale = convertMacToInts(mac);
            // Without a phone MAC, octets 3-5 go out as 0.
            int[] phone = appMac == null ? new int[6] : convertMacToInts(appMac);
            if (scale.length != 6 || phone.length != 6 || modelId.length() != 4) {
                return null;
            }
            int model = Integer.parseInt(modelId, 16);
            // model >> 8 and model give the high and low byte of the four-hex-digit id, because
            // only the low byte of each Number is kept.
            byte[] bytes = objectArrayConvertToByteArray(scale[0], scale[1], scale[2], scale[3], scale[4], scale[5],
                    model >> 8, model, kind, unit, phone[3], phone[4], phone[5], options, chairVersion, 0);
            for (int i = 0; i < 15; i++) {
                bytes[15] += bytes[i];
            }
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // ByteBuffer reads big-endian, so byte 0 becomes the first hex pair of the UUID.
            return new UUID(buffer.getLong(), buffer.getLong());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
