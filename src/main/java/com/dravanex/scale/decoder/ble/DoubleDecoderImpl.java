package com.dravanex.scale.decoder.ble;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.ArrayList;

/**
 * The dual-mode (BLE + Wi-Fi) scale: the standard protocol plus the Wi-Fi name and password,
 * sent as the sibling HeightScaleDecoderImpl sends them (0x60/0x62 name, 0x64/0x66 password, each
 * acked; [2] == 1 is success).
 */
public class DoubleDecoderImpl extends QNDecoderImpl implements DoubleDecoderAdapter {

    private ArrayList<byte[]> nameList;
    private ArrayList<byte[]> passwordList;
    private int sentChunks;

    public DoubleDecoderImpl(BleScale scale, BleUser user, QNDecoderCallback callback) {
        super(scale, user, callback);
    }

    /**
     * type and mode are the caller's Wi-Fi security and mode; this scale's frames carry neither.
     */
    @Override
    public boolean sendWIFIInfo(@NonNull String ssid, @NonNull String pwd, int type, int mode) {
        if (ssid.isEmpty() || ssid.length() > 32) {
            changeMeasureState(201);
            return false;
        }
        byte[] pwdBytes = ConvertUtils.strToAscii(pwd);
        if (pwdBytes.length > 64) {
            changeMeasureState(202);
            return false;
        }
        nameList = ConvertUtils.splitArray(ConvertUtils.strToAscii(Base64.encodeToString(ssid.getBytes(), Base64.NO_WRAP)), 16, 16);
        passwordList = pwdBytes.length > 0 ? ConvertUtils.splitArray(pwdBytes, 16, 16) : new ArrayList<>();
        sentChunks = 0;
        changeMeasureState(20);
        write(CmdBuilder.buildCmd(0x60, nameList.size()));
        return true;
    }

    @Override
    protected void onOtherFrame(byte[] data) {
        if (nameList == null) {
            return;
        }
        switch (data[0]) {
            case 0x61:
            case 0x65:
                if (data[2] != 1) {
                    fail();
                } else {
                    sendChunk(data[0] == 0x61 ? 0x62 : 0x66, data[0] == 0x61 ? nameList : passwordList);
                }
                break;
            case 0x63:
                if (sentChunks < nameList.size()) {
                    sendChunk(0x62, nameList);
                } else {
                    sentChunks = 0;
                    write(CmdBuilder.buildCmd(0x64, passwordList.size()));
                }
                break;
            case 0x67:
                if (sentChunks < passwordList.size()) {
                    sendChunk(0x66, passwordList);
                } else {
                    nameList = null;
                    changeMeasureState(22);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Numbered from 1; an empty password still goes as one packet with only its number.
     */
    private void sendChunk(int cmd, ArrayList<byte[]> chunks) {
        sentChunks++;
        write(chunks.isEmpty() ? CmdBuilder.buildCmd(cmd, sentChunks)
                : CmdBuilder.buildCmd(cmd, sentChunks, ConvertUtils.bytes2Ints(chunks.get(sentChunks - 1))));
    }

    private void fail() {
        nameList = null;
        changeMeasureState(21);
    }
}
