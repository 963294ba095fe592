/*
 * Turns a weight scale's GATT notifications into callback events and builds the writes that drive
 * the scale. Incoming values enter through decode, which dispatches on the characteristic UUID to
 * the standard parsers or, for any other UUID, to the custom frame parser. Outgoing writes go
 * through send, which queues a WspCmd tagged with the user's current index. When the body feature
 * read reports support, a decoded weight is held in pendingWeight until the body composition
 * arrives and completes it. A registration reply writes the scale's index back into the user, and
 * a Wi-Fi setup keeps a WifiExchange that each custom reply advances.
 */
package com.dravanex.scale.wsp.decoder;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.scale.constant.DoubleConst;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.WifiExchange;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspCmd;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.wsp.ble.AddWSPCmd;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.dravanex.scale.wsp.model.recieve.WSPScaleWeightSupportResult;
import com.dravanex.scale.wsp.model.send.UserInfo;
import com.dravanex.scale.wsp.utils.WspUtils;
import com.dravanex.utils.QNWspLogger;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The old WSP scale (131): the Bluetooth SIG Weight Scale, Body Composition, User Data and Current
 * Time formats on their characteristics, and the scale's own frames ([cmd, len, type, payload,
 * sum], as CmdBuilder builds them) on its custom pair: live weight 0x10, Wi-Fi 0x60-0x73 as the
 * sibling HeightScaleDecoderImpl sends it (WifiExchange), location 0xB0/0xB1, factory reset 0xB2/0xB3, fat
 * measurement 0xB4/0xB5, identify weight 0xA2/0xA3 and the OTA start 0xC0/0xC1.
 */
public class WspDecoderImpl implements WspDecoder {

    /**
     * decode compares these against UUID.toString(), which Java renders in lowercase, so the
     * constants must stay lowercase or no case will match.
     */
    public static final String UUID_TIME = "00002a2b-0000-1000-8000-00805f9b34fb";
    public static final String UUID_USER_CONTROL = "00002a9f-0000-1000-8000-00805f9b34fb";
    public static final String UUID_GENDER = "00002a8c-0000-1000-8000-00805f9b34fb";
    public static final String UUID_HEIGHT = "00002a8e-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BIRTHDAY = "00002a85-0000-1000-8000-00805f9b34fb";
    public static final String UUID_AGE = "00002a80-0000-1000-8000-00805f9b34fb";
    public static final String UUID_ALGORITHM = "00002aff-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WEIGHT = "00002a9d-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WEIGHT_FEATURE = "00002a9e-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BODY = "00002a9c-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BODY_FEATURE = "00002a9b-0000-1000-8000-00805f9b34fb";
    public static final String UUID_SN = "00002a25-0000-1000-8000-00805f9b34fb";
    /**
     * This UUID is not a case in decode, so values read from it also fall through to
     * onCustomFrame.
     */
    public static final String UUID_CUSTOM_WRITE = "0000ffe2-0000-1000-8000-00805f9b34fb";

    /**
     * User Control Point op codes; 0x20 is the scale's response.
     */
    private static final int UCP_REGISTER = 0x01;
    /**
     * Each op code goes out as byte 0 of a request and comes back as byte 1 of the 0x20 response,
     * which onUserControl switches on.
     */
    private static final int UCP_CONSENT = 0x02;
    private static final int UCP_DELETE = 0x05;
    private static final int UCP_RESPONSE = 0x20;

    protected final BleScale mScale;
    /**
     * Not final because onUserControl stores the registered index here, and send reads that index
     * on every call.
     */
    protected BleUser mUser;
    protected final WSPDecoderCallBack callback;
    protected final AddWSPCmd cmdSender;

    /**
     * Set from the body feature read; it decides whether onWeight reports a weight at once or
     * holds it.
     */
    private boolean hasBodyComposition;
    /**
     * A weight measurement that waits for its body composition.
     */
    private BleScaleData pendingWeight;
    /**
     * Non-null only while a Wi-Fi setup runs: sendWifi replaces it, and onWifiReply clears it on
     * success or failure and drops replies that arrive while it is null.
     */
    private WifiExchange wifi;

    /**
     * The constructor only stores references and sends nothing.
     */
    public WspDecoderImpl(BleScale scale, BleUser user, WSPDecoderCallBack callback, AddWSPCmd cmdSender) {
        this.mScale = scale;
        this.mUser = user;
        this.callback = callback;
        this.cmdSender = cmdSender;
    }

    public void send(String uuid, byte[] data) {
        // The index is read when the command is queued, so commands queued before a registration
        // reply carry the old index.
        cmdSender.addWspCmd(new WspCmd(uuid, data, mUser.getUserIndex()));
    }

    public void sendCustom(int cmd, int... data) {
        // The scale category becomes the frame's type byte.
        send(UUID_CUSTOM_WRITE, CmdBuilder.buildCmd(cmd, mScale.getScaleCategory(), data));
    }

    @Override
    public void decode(BluetoothGattCharacteristic characteristic, int mMeasureUnit) {
        decode(characteristic.getUuid(), characteristic.getValue());
    }

    protected void decode(UUID uuid, byte[] data) {
        // Null or empty values are dropped here, so every case below may read data[0].
        if (data == null || data.length == 0) {
            return;
        }
        switch (uuid.toString()) {
            case UUID_USER_CONTROL:
                onUserControl(data);
                break;
            case UUID_WEIGHT_FEATURE:
                WSPScaleWeightSupportResult feature = new WSPScaleWeightSupportResult();
                // Bits 0 to 2 are flags and bits 3 to 6 form a 0 to 15 code. For example, a first
                // byte of 0x1F sets all three flags and gives a ratio of 3. The result is only
                // logged, not kept.
                feature.setSupportTime((data[0] & 0x01) != 0);
                feature.setSupportMultiUser((data[0] & 0x02) != 0);
                feature.setSupportBMI((data[0] & 0x04) != 0);
                feature.setWeightRatio(data[0] >> 3 & 0x0F);
                QNWspLogger.innerD("体重特征 " + feature);
                break;
            case UUID_BODY_FEATURE:
                // Any nonzero bit in the first two bytes counts as support. For example, 0x00 0x00
                // makes onWeight report each weight on its own.
                hasBodyComposition = (data[0] | data[1]) != 0;
                break;
            case UUID_WEIGHT:
                onWeight(data);
                break;
            case UUID_BODY:
                onBodyComposition(data);
                break;
            case UUID_SN:
                // The serial number is read as ASCII, and trim strips leading and trailing spaces
                // and control characters.
                callback.getSNString(new String(data, StandardCharsets.US_ASCII).trim());
                break;
            case UUID_TIME:
                // Current Time values from the scale are ignored.
                break;
            default:
                onCustomFrame(data);
                break;
        }
    }

    /**
     * 0x20 responses: [0x20, request op, result (1 success), user index for a registration].
     */
    private void onUserControl(byte[] data) {
        // A response needs at least the 0x20 marker, the request op and the result byte; anything
        // else is ignored.
        if (data.length < 3 || data[0] != UCP_RESPONSE) {
            return;
        }
        boolean success = data[2] == 1;
        switch (data[1]) {
            case UCP_REGISTER:
                UserRegisterResult register = new UserRegisterResult();
                register.setSuccess(success);
                register.setUserId(mUser.getUserId());
                if (success && data.length > 3) {
                    // The index byte is read unsigned. Storing it makes the next registerOrVisit
                    // ask for consent instead of registering again.
                    mUser.setUserIndex(data[3] & 0xff);
                    register.setUserIndex(data[3] & 0xff);
                }
                callback.getUserRegisterResult(register);
                break;
            case UCP_CONSENT:
                UserVisitResult visit = new UserVisitResult();
                visit.setVisitResult(data[2]);
                // A consent response carries no index, so the user's own stored index is reported.
                visit.setUserIndex(mUser.getUserIndex());
                callback.getUserVisitResult(visit);
                break;
            case UCP_DELETE:
                UserDeleteResult delete = new UserDeleteResult();
                delete.setDeleteResult(data[2]);
                // When the fourth byte is missing, index 0 is reported.
                delete.setUserIndex(data.length > 3 ? data[3] & 0xff : 0);
                callback.getUserDeleteResult(delete);
                break;
            default:
                break;
        }
    }

    /**
     * Weight Measurement: flags (bit0 lb, bit1 time, bit2 user, bit3 BMI and height), weight in
     * 0.005 kg (0.01 lb), time, user, BMI in 0.1, height.
     */
    private void onWeight(byte[] data) {
        int flags = data[0];
        // Weight always ends up in kilograms. For example, bytes 0xB0 0x36 give 14000, and 14000 ×
        // 0.005 = 70.0 kg; with the pound flag, 15432 means 154.32 lb, which divided by 2.20462 is
        // about 70.0 kg.
        double weight = le16(data, 1) * ((flags & 0x01) == 0 ? 0.005 : 0.01 / 2.20462);
        int i = 3;
        Date time = new Date();
        // The 7-byte time (year in 2 bytes, then month, day, hour, minute, second) starts at byte
        // 3; without it the measurement is stamped with the current time.
        if ((flags & 0x02) != 0) {
            time = sigTime(data, i);
            i += 7;
        }
        if ((flags & 0x04) != 0) {
            // The one-byte user id is skipped and its value is not used.
            i++;
        }
        BleScaleData scaleData = new BleScaleData();
        scaleData.setWeight(weight);
        scaleData.setMeasureTime(time);
        scaleData.setMac(mScale.getMac());
        scaleData.setMethod(mScale.getAlgorithm());
        // BMI needs both the flag and two more bytes; for example, 224 becomes 22.4.
        if ((flags & 0x08) != 0 && data.length >= i + 2) {
            scaleData.setBmi(le16(data, i) * 0.1);
        }
        // With body composition supported, this weight waits for onBodyComposition to fill it in
        // and report it.
        if (hasBodyComposition) {
            pendingWeight = scaleData;
        } else {
            onMeasured(scaleData);
        }
    }

    /**
     * Body Composition Measurement: flags (2 bytes), body fat in 0.1 %, then by flag: time (1),
     * user (2), BMR in kJ (3), muscle % (4), muscle mass (5), fat free mass (6), soft lean mass
     * (7), body water mass (8), impedance in 0.1 ohm (9), weight (10), height (11).
     */
    private void onBodyComposition(byte[] data) {
        int flags = le16(data, 0);
        // The held weight is taken and cleared, so each weight joins at most one body record.
        // Without one, a fresh record starts at weight 0 unless bit 10 supplies a weight.
        BleScaleData scaleData = pendingWeight != null ? pendingWeight : new BleScaleData();
        pendingWeight = null;
        // Body fat is always at bytes 2 and 3 in 0.1 % units; for example, 215 becomes 21.5 %.
        scaleData.setBodyfat(le16(data, 2) * 0.1);
        // The optional fields start after the fixed part. For example, flags 0x0006 (time and user
        // present) give 4 + 7 + 1 = 12.
        int i = 4 + ((flags & 0x02) != 0 ? 7 : 0) + ((flags & 0x04) != 0 ? 1 : 0);
        double massRatio = (flags & 0x01) == 0 ? 0.005 : 0.01 / 2.20462;
        // Each set bit from 3 to 11 consumes two bytes, even for fields with no case below (6, 7
        // and 11). This keeps later fields at the right offsets, because the bits run in wire
        // order.
        for (int bit = 3; bit <= 11; bit++) {
            if ((flags & 1 << bit) == 0) {
                continue;
            }
            int value = le16(data, i);
            i += 2;
            switch (bit) {
                case 3:
                    // The scale sends kilojoules and the record keeps kilocalories; for example,
                    // 6276 / 4.184 = 1500.
                    scaleData.setBmr((int) Math.round(value / 4.184));
                    break;
                // For example, 350 is 35.0 %, which at 70 kg becomes 24.5. This uses the weight
                // already in the record, because bit 10 is handled after bit 4.
                case 4:
                    // The presenter turns masses into rates, so the rate goes in as a mass
                    scaleData.setMuscle(value * 0.1 * scaleData.getWeight() / 100);
                    break;
                case 5:
                    scaleData.setMuscleMass(value * massRatio);
                    break;
                case 8:
                    scaleData.setWater(value * massRatio);
                    break;
                case 9:
                    // Integer division drops the tenths; for example, 5005 becomes 500 ohms.
                    scaleData.setResistance50(value / 10);
                    scaleData.setTrueResistance50(value / 10);
                    break;
                case 10:
                    // A weight in the body record replaces the one taken from the Weight
                    // Measurement.
                    scaleData.setWeight(value * massRatio);
                    break;
                default:
                    break;
            }
        }
        // The record is reported even when no weight was held.
        onMeasured(scaleData);
    }

    private void onMeasured(BleScaleData scaleData) {
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(scaleData);
        bean.setUser(mUser);
        callback.onMeasureStateChange(9);
        // The second argument is true only when the final weight is above zero.
        callback.onGetData(bean, scaleData.getWeight() > 0);
    }

    private void onCustomFrame(byte[] data) {
        // Frames shorter than 4 bytes are ignored. For replies, byte 3 is the result, and only 1
        // counts as success.
        if (data.length < 4) {
            return;
        }
        boolean ok = data[3] == 1;
        switch (data[0] & 0xff) {
            case 0x10:
                // The live weight is built from bytes 3 and 4 with ConvertUtils.bytes2Int and
                // scaled by 0.01.
                callback.onMeasureStateChange(6);
                callback.onGetRealTimeWeight(ConvertUtils.bytes2Int(data[3], data[4]) * 0.01, false, false, 0, 0);
                break;
            // Each listed reply code goes to the running Wi-Fi exchange, which decides the next
            // step.
            case 0x61:
            case 0x63:
            case 0x65:
            case 0x67:
            case 0x69:
            case 0x6B:
            case 0x6F:
            case 0x71:
            case 0x73:
                onWifiReply(data[0] & 0xff, ok);
                break;
            case 0xA3:
                callback.onGetIdentifyWeightResult(ok);
                break;
            case 0xB1:
                callback.getScaleLocationResult(ok);
                break;
            case 0xB3:
                callback.onGetResetResult(ok);
                break;
            case 0xB5:
                callback.onGetMeasureFatControlResult(ok);
                break;
            case 0xC1:
                callback.onStartBleOTA(ok);
                break;
            default:
                break;
        }
    }

    /**
     * The name, password, server, OTA server and key, in WifiExchange's frames on the custom pair.
     */
    public boolean sendWifi(WSPWiFIInfo wifiInfo) {
        // Without a Wi-Fi name, nothing is sent and false is returned. The password and URLs are
        // passed on as they are.
        if (wifiInfo == null || wifiInfo.getWifiName() == null || wifiInfo.getWifiName().isEmpty()) {
            return false;
        }
        // A new exchange replaces any running one, so a late reply to an earlier exchange advances
        // the new one.
        wifi = new WifiExchange(wifiInfo.getWifiName(), wifiInfo.getWifiPassword(), wifiInfo.getServerUrl(),
                wifiInfo.getFotaUrl(), wifiInfo.getEncryptionKey());
        callback.onMeasureStateChange(DoubleConst.STATE_WIFI_START);
        sendCustom(wifi.start());
        return true;
    }

    private void onWifiReply(int cmd, boolean ok) {
        if (wifi == null) {
            return;
        }
        // DONE and FAILED are compared by identity, so only the exchange's own marker arrays
        // match. A null result means waiting for the next reply without sending anything.
        int[] next = wifi.onReply(cmd, ok);
        if (next == WifiExchange.DONE) {
            wifi = null;
            callback.setWIFISuccess();
        } else if (next == WifiExchange.FAILED) {
            wifi = null;
            // A failed 0x61 reply gives 201; a failure at any later step gives 202.
            callback.getWifiException(cmd == 0x61 ? 201 : 202);
        } else if (next != null) {
            sendCustom(next);
        }
    }

    private void sendCustom(int[] frame) {
        // The first element is the command and the rest is the payload; for example, [c, a, b]
        // sends command c with data [a, b].
        sendCustom(frame[0], Arrays.copyOfRange(frame, 1, frame.length));
    }

    /**
     * Current Time: year (2 bytes), month, day, hours, minutes, seconds, day of week (1 Monday),
     * fractions, adjust reason.
     */
    public void syncTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Maps Calendar's Sunday 1 to Saturday 7 onto Monday 1 to Sunday 7. For example, Monday 2
        // gives (2 + 5) % 7 + 1 = 1, and Sunday 1 gives 7.
        int dayOfWeek = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // The year goes out low byte first. Month adds one because Calendar months start at zero,
        // and the fractions and adjust reason are both sent as 0.
        send(UUID_TIME, bytes(c.get(Calendar.YEAR) & 0xff, c.get(Calendar.YEAR) >> 8, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), dayOfWeek, 0, 0));
    }

    /**
     * A new user (index 0 or less) registers with its key; a known one asks for consent.
     */
    public void registerOrVisit() {
        // The key goes out low byte first; for example, 1234 is sent as 0xD2 0x04.
        int key = mUser.getUserKey();
        if (mUser.getUserIndex() <= 0) {
            send(UUID_USER_CONTROL, bytes(UCP_REGISTER, key & 0xff, key >> 8));
        } else {
            send(UUID_USER_CONTROL, bytes(UCP_CONSENT, mUser.getUserIndex(), key & 0xff, key >> 8));
        }
    }

    /**
     * The consented user's data, SIG formats; the algorithm characteristic ends the sync.
     */
    public void syncUserInfo() {
        UserInfo info = WspUtils.transBleUserToUserInfo(mUser, mScale);
        Calendar birthday = Calendar.getInstance();
        // A missing birthday falls back to the current date.
        birthday.setTime(info.getDate() == null ? new Date() : info.getDate());
        send(UUID_GENDER, bytes(info.getGender()));
        // Height is sent as two bytes, low byte first.
        send(UUID_HEIGHT, bytes(info.getHeight() & 0xff, info.getHeight() >> 8));
        send(UUID_BIRTHDAY, bytes(birthday.get(Calendar.YEAR) & 0xff, birthday.get(Calendar.YEAR) >> 8,
                birthday.get(Calendar.MONTH) + 1, birthday.get(Calendar.DAY_OF_MONTH)));
        send(UUID_AGE, bytes(info.getAge()));
        send(UUID_ALGORITHM, bytes(info.getAlgorithm()));
    }

    public void deleteUserByIndexes(List<Integer> indexes) {
        // Each index becomes its own delete request, and each answer comes back through
        // onUserControl. An empty list sends nothing.
        for (Integer index : indexes) {
            send(UUID_USER_CONTROL, bytes(UCP_DELETE, index));
        }
    }

    /**
     * The features first, then the measurements they describe.
     */
    public void readMeasurements() {
        // Queued in this order so that hasBodyComposition is already known when a weight is
        // decoded; otherwise a weight would be reported alone.
        send(UUID_WEIGHT_FEATURE, null);
        send(UUID_BODY_FEATURE, null);
        send(UUID_BODY, null);
        send(UUID_WEIGHT, null);
    }

    protected static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps only the low 8 bits; for example, 300 becomes 44 and -1 becomes 0xFF.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static int le16(byte[] data, int i) {
        // Reads an unsigned little-endian value from 0 to 65535; both i and i + 1 must be inside
        // the array.
        return (data[i] & 0xff) | (data[i + 1] & 0xff) << 8;
    }

    private static Date sigTime(byte[] data, int i) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the milliseconds and every field not set below.
        c.clear();
        // The month is reduced by one for Calendar's zero-based months.
        c.set(le16(data, i), data[i + 2] - 1, data[i + 3], data[i + 4], data[i + 5], data[i + 6]);
        return c.getTime();
    }
}
