package com.yl.pack;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's packer library, which can't be had. pack gives the hex of the text's
 * UTF-8 bytes and unpack is its inverse. It serves the SDK's own hmac strings; it can't read a
 * config file packed by the real library, so such a file ends initSdk in ERROR_INIT_FILE.
 */
public class YLPacker extends HexUtil {

    public static String pack(String plain) {
        return bytesToHex(plain.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null, never an exception, for null or anything that is not packed text.
     */
    public static String unpack(String packed) {
        if (packed == null || packed.length() % 2 != 0) {
            return null;
        }
        try {
            return new String(hexToBytes(packed), StandardCharsets.UTF_8);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
