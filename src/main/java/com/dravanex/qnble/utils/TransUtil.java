/*
 * Turns byte arrays into hex strings for the BLE module through ConvertUtils.
 */
package com.dravanex.qnble.utils;

import com.dravanex.scale.utils.ConvertUtils;

public class TransUtil {

    public static String bytes2HexString(byte[] b) {
        return ConvertUtils.bytes2HexString(b);
    }
}
