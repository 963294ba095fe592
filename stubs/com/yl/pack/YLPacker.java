package com.yl.pack;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's packer library, which can't be had. pack gives the hex of the text's
 * UTF-8 bytes and unpack is its inverse. It serves the SDK's own hmac strings; it reads no config
 * file (JSON carrying app_id), whoever packed it: only the maker's library can, so initSdk with a
 * config file ends in ERROR_INIT_FILE here and the licence check stays in force.
 */
public class YLPacker extends HexUtil {

    public static String pack(String plain) {
        return bytesToHex(plain.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null, never an exception, for null, anything that is not packed text, or a config file.
     */
    public static String unpack(String packed) {
        if (packed == null || packed.length() % 2 != 0) {
            return null;
        }
        try {
            String plain = new String(hexToBytes(packed), StandardCharsets.UTF_8);
            return isConfig(plain) ? null : plain;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A config file, as FileParser reads it: a JSON object carrying app_id. */
    private static boolean isConfig(String plain) {
        try {
            return new JSONObject(plain).has("app_id");
        } catch (JSONException e) {
            return false;
        }
    }
}
