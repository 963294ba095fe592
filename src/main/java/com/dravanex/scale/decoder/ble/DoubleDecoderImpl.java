package com.dravanex.scale.decoder.ble;

import androidx.annotation.NonNull;

import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.WifiExchange;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.Arrays;

/**
 * The dual-mode (BLE + Wi-Fi) scale: the standard protocol plus the Wi-Fi name and password,
 * sent as the sibling HeightScaleDecoderImpl sends them (WifiExchange; [2] == 1 is success).
 */
public class DoubleDecoderImpl extends QNDecoderImpl implements DoubleDecoderAdapter {

    private WifiExchange wifi;

    public DoubleDecoderImpl(BleScale scale, BleUser user, QNDecoderCallback callback) {
        super(scale, user, callback);
    }

    /**
     * type and mode are the caller's Wi-Fi security and mode; this scale's frames carry neither.
     */
    @Override
    public boolean sendWIFIInfo(@NonNull String ssid, @NonNull String pwd, int type, int mode) {
        // The name must be 1..32 characters and the password at most 64 ASCII bytes. A refusal
        // reports 201 or 202 and writes nothing.
        if (ssid.isEmpty() || ssid.length() > 32) {
            changeMeasureState(201);
            return false;
        }
        if (ConvertUtils.strToAscii(pwd).length > 64) {
            changeMeasureState(202);
            return false;
        }
        // No server and no key, so the exchange ends after the password.
        wifi = new WifiExchange(ssid, pwd, null, null, null);
        changeMeasureState(20);
        write(wifi.start());
        return true;
    }

    @Override
    protected void onOtherFrame(byte[] data) {
        // Frames that arrive outside a Wi-Fi exchange are ignored.
        if (wifi == null) {
            return;
        }
        // data[2] always exists here, because decodeData passes on only frames of at least three
        // bytes.
        int[] next = wifi.onReply(data[0] & 0xff, data[2] == 1);
        // DONE and FAILED are both empty arrays, so they must be told apart by reference, not by
        // contents.
        if (next == WifiExchange.FAILED || next == WifiExchange.DONE) {
            wifi = null;
            changeMeasureState(next == WifiExchange.DONE ? 22 : 21);
        } else if (next != null) {
            write(next);
        }
    }

    private void write(int[] frame) {
        write(CmdBuilder.buildCmd(frame[0], frame[1], Arrays.copyOfRange(frame, 2, frame.length)));
    }
}
