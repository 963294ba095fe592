/*
 * Adapts the old WSP decoder to the framed protocol of the new scales. Outgoing requests are
 * wrapped into frames in send, and incoming frames are unwrapped in decode back into the
 * characteristic ids and payloads the inherited decoder handles. Most commands go out through the
 * inherited sendCustom, while raw Wi-Fi data goes to the Wi-Fi channel. The device-info answer is
 * decoded here and passed to NewWspDecoderCallback.
 */
package com.dravanex.scale.wsp.decoder;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.WspCmd;
import com.dravanex.scale.wsp.ble.AddWSPCmd;
import com.dravanex.scale.wsp.model.fuction.NewWspSupportFunction;
import com.dravanex.scale.wsp.model.fuction.ScaleUserGoal;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.scale.wsp.send.NewWspSend;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The new WSP scales (132, 133) have one business channel (ffa1) and a Wi-Fi one (ffa3). They
 * carry the old WSP's payloads in CmdBuilder frames [code, len, payload, sum]: a SIG payload
 * under the low byte of its characteristic's id (0x9D weight, 0x9C body composition, 0x9F user
 * control, ...), the old WSP's own frames as they are. 0xBA asks for the device info, answered
 * by 0xBB ([3] bit0 pregnancy, bit1 goal, bit2 holding a baby).
 */
public class NewWspDecoderImpl extends WspDecoderImpl implements NewWspSend {

    public static final String UUID_BUSINESS = "0000ffa1-0000-1000-8000-00805f9b34fb";
    public static final String UUID_WIFI = "0000ffa3-0000-1000-8000-00805f9b34fb";

    private final NewWspDecoderCallback newCallback;

    public NewWspDecoderImpl(BleScale scale, BleUser user, NewWspDecoderCallback callback, AddWSPCmd cmdSender) {
        super(scale, user, callback, cmdSender);
        this.newCallback = callback;
    }

    @Override
    public void send(String uuid, byte[] data) {
        byte[] frame = data;
        // Custom-write data is already in the old WSP framing and is sent unchanged.
        if (!UUID_CUSTOM_WRITE.equals(uuid)) {
            // The code is the hex in characters 6 and 7 of the id, so "00002a9d-…" gives 0x9D.
            int code = Integer.parseInt(uuid.substring(6, 8), 16);
            frame = new byte[(data == null ? 0 : data.length) + 3];
            frame[0] = (byte) code;
            // The length byte counts the whole frame; for example, a 2-byte payload gives [0x9D,
            // 0x05, a, b, sum].
            frame[1] = (byte) frame.length;
            if (data != null) {
                System.arraycopy(data, 0, frame, 2, data.length);
            }
            // The checksum is the sum of all earlier bytes, kept to its low 8 bits by byte
            // overflow.
            for (int i = 0; i < frame.length - 1; i++) {
                frame[frame.length - 1] += frame[i];
            }
        }
        // Every frame goes to the business channel, tagged with the current user index.
        cmdSender.addWspCmd(new WspCmd(UUID_BUSINESS, frame, mUser.getUserIndex()));
    }

    @Override
    public void decode(BluetoothGattCharacteristic characteristic, int mMeasureUnit) {
        byte[] data = characteristic.getValue();
        // Fewer than 3 bytes cannot hold a code, a length and a checksum, so the frame is ignored.
        if (data == null || data.length < 3) {
            return;
        }
        int code = data[0] & 0xff;
        if (code == 0xBB) {
            NewWspSupportFunction function = new NewWspSupportFunction();
            // The function flags sit in the fourth byte.
            function.setSupportPregnantMode((data[3] & 0x01) != 0);
            function.setSupportSetGoal((data[3] & 0x02) != 0);
            function.setSupportHoldBabyMode((data[3] & 0x04) != 0);
            newCallback.onSupportFunction(function);
        } else if (code == 0x9D || code == 0x9C || code == 0x9F || code == 0x9E || code == 0x9B || code == 0x25) {
            // Strips the code and length at the front and the checksum at the end, leaving
            // data.length - 3 bytes from index 2.
            byte[] payload = new byte[data.length - 3];
            System.arraycopy(data, 2, payload, 0, payload.length);
            // Rebuilds the 0x2Axx id from the code; for example, 0x9C gives
            // 00002a9c-0000-1000-8000-00805f9b34fb.
            decode(UUID.fromString(String.format("00002a%02x-0000-1000-8000-00805f9b34fb", code)), payload);
        } else {
            // Any other frame is an old WSP custom frame and is decoded whole, code included.
            decode(UUID.fromString(UUID_CUSTOM_WRITE), data);
        }
    }

    @Override
    public void deleteUser(int userIndex, int key) {
        List<Integer> indexes = new ArrayList<>();
        indexes.add(userIndex);
        deleteUserByIndexes(indexes);
    }

    @Override
    public void deleteUserWithDefined(ArrayList<VisitUser> users) {
        List<Integer> indexes = new ArrayList<>();
        for (VisitUser user : users) {
            indexes.add(user.getUserIndex());
        }
        deleteUserByIndexes(indexes);
    }

    @Override
    public void sendWIFIData(byte[] data) {
        // Index -1 ties the Wi-Fi data to no user.
        cmdSender.addWspCmd(new WspCmd(UUID_WIFI, data, -1));
    }

    @Override
    public void writeWeightUnit(int unit) {
        sendCustom(0xB6, unit);
    }

    @Override
    public void startBleOTA(int otaTotal, long otaPacketOneMsgTotal) {
        // The total is sent high byte first, then the packet value.
        sendCustom(0xC0, otaTotal >> 8, otaTotal & 0xff, (int) otaPacketOneMsgTotal);
    }

    @Override
    public void startWifiScan() {
        sendCustom(0xB7);
    }

    @Override
    public void writeWifiReply(byte inReplyByte) {
        sendCustom(0xB8, inReplyByte);
    }

    @Override
    public void writeWifiScanOver() {
        sendCustom(0xB9);
    }

    @Override
    public void newSyncUserInfo(BleUser bleUser, NewWspSupportFunction function) {
        // The user is replaced before the sync so that syncUserInfo sends this user's data.
        mUser = bleUser;
        syncUserInfo();
    }

    @Override
    public void readWspDeviceInfo() {
        sendCustom(0xBA);
    }

    @Override
    public void switchHoldBabyMode(boolean hasOpen) {
        sendCustom(0xBC, hasOpen ? 1 : 0);
    }

    /**
     * Weight and fat goals in 0.1 kg and 0.1 %, each with its on flag.
     */
    @Override
    public void setGoal(ScaleUserGoal goal) {
        // For example, a 62.5 kg goal gives 625 = 0x0271, sent as 0x02, 0x71, and 18.3 % fat gives
        // 183, sent as 0x00, 0xB7.
        int weight = (int) Math.round(goal.getWeightGoal() * 10);
        int fat = (int) Math.round(goal.getFatGoal() * 10);
        sendCustom(0xBD, goal.getIndex(), goal.isWeightEffect() ? 1 : 0, weight >> 8, weight & 0xff,
                goal.isFatEffect() ? 1 : 0, fat >> 8, fat & 0xff);
    }

    /**
     * The weight in 0.01 kg for the current user; type 0 is a measured weight.
     */
    @Override
    public void identifyWeight(Double weight, int type) {
        int value = (int) Math.round(weight * 100);
        // For example, 70.00 kg gives 7000 = 0x1B58, sent as the user index, 0x1B, 0x58, then the
        // type.
        sendCustom(0xA2, mUser.getUserIndex(), value >> 8, value & 0xff, type);
    }
}
