package com.dravanex.scale.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MacUtils {

    /**
     * A stable pseudo-MAC ("AA:BB:CC:DD:EE:FF", upper case) for this phone, made from the first six
     * bytes of the MD5 of its Android ID; a broadcast scale echoes it to tell its phone.
     */
    public static String getAndroidIdAsMac(Context context) {
        // A null ID hashes as the text "null", so every phone still gets a fixed id.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest;
        try {
            // MD5 gives 16 bytes; only the first six are used.
            digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // The & 0xFF turns a negative byte into 0..255 for %02X; byte -1 gives "FF".
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", digest[i] & 0xFF));
        }
        return sb.toString();
    }
}
