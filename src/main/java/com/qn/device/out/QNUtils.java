/*
 * Turns a scanned share code, or a share link carrying one, back into a scale reading for a given
 * user. decodeShareData checks its arguments and the SDK state. extractShareCode pulls out the
 * 24-character code and checks its expiry, parseScaleBytes unscrambles it into a serial string, a
 * weight and two resistance values, and buildScaleData passes these through ScaleMeasuredBean
 * together with the user. When a callback is given, each failure is reported as a CheckStatus and
 * null is returned, while success reports OK and returns the result.
 */
package com.qn.device.out;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.LogUtils;

public class QNUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private QNUtils() {
    }

    /**
     * 解析分享码 Decodes a share code without an expiry check.
     *
     * @param qnUser   用户信息 user information
     * @param callback 结果回调, 失败时返回错误码 result callback, receives the error code on failure
     * @return 解析结果, 失败时为 null  the decoded data, null on failure
     */
    public static QNShareData decodeShareData(String scanString, QNUser qnUser, QNResultCallback callback) {
        return decodeShareData(scanString, 0, qnUser, callback);
    }

    /**
     * 解析分享码 Decodes a share code.
     *
     * @param qnUser       用户信息 user information
     * @param expireSecond 有效时长(秒), 为0时不校验过期
     *                     Validity in seconds counted from the code's timestamp; 0 skips the expiry check
     * @param callback     结果回调, 失败时返回错误码 result callback, receives the error code on failure
     * @return 解析结果, 失败时为 null  the decoded data, null on failure
     */
    public static QNShareData decodeShareData(
            String shareCode, long expireSecond, QNUser qnUser, QNResultCallback callback) {

        // Without a callback there is nowhere to report a status, so only a log line is written.
        if (callback == null) {
            LogUtils.log("QNUtils", "decodeShareData:callback为null");
            return null;
        }
        // Before SDK initialization the status recorded by QNBleApi is forwarded instead of a
        // generic error.
        if (!QNBleApi.sdkInitialized) {
            callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
            return null;
        }
        if (qnUser == null) {
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        // A null conversion result is treated the same as a null user.
        BleUser bleUser = new QNUser().toBleUser(qnUser, false);
        if (bleUser == null) {
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }
        if (expireSecond < 0) {
            LogUtils.log("QNUtils", "传递的有效时间异常");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return null;
        }

        try {
            shareCode = extractShareCode(shareCode, expireSecond, callback);
            // A null result means extractShareCode has already reported the error.
            if (shareCode == null) return null;
            // The short-link branch of extractShareCode returns the rest of the link without
            // checking its length, so the length is checked again here.
            if (shareCode.length() != 24) {
                CheckStatus status = CheckStatus.ERROR_CODER;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            Pair<String, BleScaleData> snAndScaleData = parseScaleBytes(shareCode, bleUser, qnUser.getClothesWeight());
            if (snAndScaleData.second == null) {
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return null;
            }
            QNScaleData value = new QNScaleData();
            value.convertData(null, snAndScaleData.second, qnUser);
            QNShareData shareData = new QNShareData();
            shareData.setSn(snAndScaleData.first);
            shareData.setQNScaleData(value);

            CheckStatus status = CheckStatus.OK;
            callback.onResult(status.getCode(), status.getMsg());
            return shareData;
        } catch (Exception e) {
            e.printStackTrace();
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return null;

        }
    }


    /**
     * 从分享码或分享链接中取出24位编码 Extracts the 24-character code from a share code or share link
     */
    private static String extractShareCode(String shareCode, long expireSecond, QNResultCallback callback) {
        try {
            // Null, empty or shorter than 24 characters goes to the else branch as
            // ERROR_CODER_INVALID. A string of exactly 24 characters is taken as a bare code and
            // skips the expiry check.
            if (!TextUtils.isEmpty(shareCode) && shareCode.length() >= 24) {
                if (shareCode.length() == 24) return shareCode;

                Uri uri = Uri.parse(shareCode);
                // A link without query parameters that starts with the fixed short-link prefix
                // yields everything after that prefix.
                if (uri.getQueryParameterNames().isEmpty() && shareCode.startsWith("http://t.vendor.example/")) {
                    return shareCode.replace("http://t.vendor.example/", "").trim();
                }
                // 取编码参数
                String  encodedQuery = uri.getEncodedQuery();
                if (TextUtils.isEmpty(encodedQuery)) {
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }

                // 验证有效时间
                int index = encodedQuery.indexOf("timestamp=");
                // timestamp stays -1 when absent, and codeEnd then covers the whole query. When a
                // timestamp is present, codeEnd stops one character before it, assuming a single
                // separator, and the timestamp is parsed from the rest of the query, so any
                // parameter after it makes parseLong throw. For c=CODE&timestamp=100, codeEnd
                // points at the ampersand and timestamp is 100.
                long timestamp = -1;
                int codeEnd = encodedQuery.length();
                if (index != -1) {
                    codeEnd = index - 1;
                    timestamp = Long.parseLong(encodedQuery.substring(index + "timestamp=".length()));
                }
                // A negative parsed timestamp is rejected only when expiry checking is on; a
                // literal -1 cannot be told apart from an absent timestamp and passes.
                if(expireSecond!=0&&timestamp != -1&& timestamp<0){
                    LogUtils.log("QNUtils","解析的时间戳异常");
                    CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }
                // The code has expired when timestamp plus validity is below the current time in
                // seconds: timestamp 1000 with validity 600 expires once the clock passes 1600.
                // Without a timestamp there is no check, whatever the validity.
                if (expireSecond!=0&&timestamp != -1 && (expireSecond + timestamp) < System.currentTimeMillis() / 1000) {
                    CheckStatus status = CheckStatus.ERROR_CODER_INVALID;
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }
                // "c=" is tried first and "code=" second. The value runs up to codeEnd, or to the end
                // of the query when there is no timestamp.
                index = encodedQuery.indexOf("c=");
                String code = "";
                // indexOf finds the first c= anywhere in the query text, so a longer parameter
                // name ending in c also matches.
                if (index == -1) {
                    index = encodedQuery.indexOf("code=");
                    if (index != -1) {
                        // If the code parameter comes after the timestamp, codeEnd is below the
                        // start index and substring throws, ending in ERROR_CODER.
                        code = encodedQuery.substring(index + "code=".length(), codeEnd).trim();
                    }
                } else {
                    code = encodedQuery.substring(index + "c=".length(), codeEnd).trim();
                }
                if (index == -1) {
                    CheckStatus status = CheckStatus.ERROR_CODER;
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }

                if (TextUtils.isEmpty(code) || code.length() != 24) {
                    CheckStatus status = CheckStatus.ERROR_CODER;
                    callback.onResult(status.getCode(),status.getMsg());
                    return null;
                }
                return code;
            } else {
                CheckStatus status = CheckStatus.ERROR_CODER_INVALID;
                callback.onResult(status.getCode(),status.getMsg());
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            CheckStatus status = CheckStatus.ERROR_CODER;
            callback.onResult(status.getCode(),status.getMsg());
            return null;
        }
    }

    /**
     * Splits the 24 hex characters into three 8-character blocks of 32 bits each. The first block
     * yields the serial string, the second the weight and one raw resistance, and the third the
     * other raw resistance.
     */
    private static Pair<String, BleScaleData> parseScaleBytes(String shareCode, BleUser bleUser, double clothesWeight) {
        long snBits = Long.parseLong(shareCode.substring(0, 8), 16);
        long weightBits = Long.parseLong(shareCode.substring(8, 16), 16);
        long resistanceBits = Long.parseLong(shareCode.substring(16, 24), 16);

        // A right shift by 17 combined with a left shift by 15 equals a 32-bit rotate right by 17
        // within the low 32 bits.
        snBits = (snBits >> 17) | (snBits << 15);
        weightBits = (weightBits >> 17) | (weightBits << 15);
        resistanceBits = (resistanceBits >> 17) | (resistanceBits << 15);

        byte[] bytes5 = ConvertUtils.long2Bytes(snBits, 4);
        byte[] bytes6 = ConvertUtils.long2Bytes(weightBits, 4);
        byte[] bytes7 = ConvertUtils.long2Bytes(resistanceBits, 4);
        // Fixed XOR masks, applied byte by byte: the first mask goes to the first and third blocks
        // and the second mask to the middle block.
        int[] ints = new int[]{67, 74, 88, 76};
        int[] ints2 = new int[]{87, 70, 83, 77};

        int i = 0;
        while (i < 4) {
            bytes5[i] = (byte) (bytes5[i] ^ ints[i]);
            bytes6[i] = (byte) (bytes6[i] ^ ints2[i]);
            bytes7[i] = (byte) (bytes7[i] ^ ints[i]);
            i++;
        }

        // Fixed byte reorderings: the first and third blocks take their bytes in the order 1, 3,
        // 0, 2 and the middle block in the order 1, 2, 3, 0.
        byte[] byts12 = new byte[4];
        byts12[0] = bytes5[1];
        byts12[1] = bytes5[3];
        byts12[2] = bytes5[0];
        byts12[3] = bytes5[2];
        byte[] byts2 = new byte[4];
        byts2[0] = bytes6[1];
        byts2[1] = bytes6[2];
        byts2[2] = bytes6[3];
        byts2[3] = bytes6[0];
        byte[] byts3 = new byte[4];
        byts3[0] = bytes7[1];
        byts3[1] = bytes7[3];
        byts3[2] = bytes7[0];
        byts3[3] = bytes7[2];

        // The serial is six uppercase hex digits from bytes 1 to 3 of the first block; %02X prints
        // a negative byte as its unsigned value, so each byte gives exactly two digits.
        String sn = String.format("%02X%02X%02X", byts12[1], byts12[2], byts12[3]);
        // Weight is the first two reordered bytes read unsigned and big-endian, divided by 100:
        // bytes 0x1A and 0x0A give 26 * 256 + 10 = 6666, i.e. 66.66.
        double weight = (ConvertUtils.byte2Int(byts2[0]) * 256 + ConvertUtils.byte2Int(byts2[1])) / 100.0D;
        // The high byte of r2 and of r1 is a signed Java byte, so a high byte of 0x80 or more
        // makes the result negative.
        int r2 = byts2[2] * 256 + ConvertUtils.byte2Int(byts2[3]);
        int r1 = byts3[1] * 256 + ConvertUtils.byte2Int(byts3[2]);
        // Both combinations truncate toward zero: r2 = 500 and r1 = 400 give r50 = 2200 / 13 = 169
        // and r500 = 2100 / 39 = 53.
        int r50 = ((int) ((double) r2 * 2.0D + (double) r1 * 3.0D)) / 13;
        int r500 = ((int) ((double) r2 * 9.0D - (double) r1 * 6.0D)) / 39;

        BleScaleData scaleData = buildScaleData(bleUser, weight, r50, r500);
        return new Pair<>(sn, scaleData);
    }

    // 组装数据
    private static BleScaleData buildScaleData(BleUser user, double weight, int resis50, int resis500) {
        // The same pair of values fills both the true and the plain resistance fields. The measure
        // method is read from the shared DeviceConfigStore setting at call time. The returned
        // object is whatever ScaleMeasuredBean holds after generate runs with the user.
        BleScaleData scaleData = new BleScaleData();
        scaleData.setWeight(weight);
        scaleData.setTrueResistance50(resis50);
        scaleData.setTrueResistance500(resis500);
        scaleData.setResistance50(resis50);
        scaleData.setResistance500(resis500);
        scaleData.setMethod(DeviceConfigStore.measureMethod);

        ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
        scaleMeasuredBean.setData(scaleData);
        scaleMeasuredBean.setUser(user);
        scaleMeasuredBean.generate();
        return scaleMeasuredBean.getData();
    }

    /**
     * Reads key as an int and, when that fails, as a boolean mapped to 1 or 0. If neither works,
     * including for a missing key, the JSONException from getBoolean reaches the caller.
     */
    public static int getIntMaybeBoolean(JSONObject bleConfig, String key) throws JSONException {
       try {
           return bleConfig.getInt(key);
       }catch(JSONException e){
           return bleConfig.getBoolean(key) ? 1 : 0;
       }
    }
}
