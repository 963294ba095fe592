/*
 * Runs both kinds of kitchen scale through QNBleApi. A broadcast scale is built from its advert
 * alone, and its weight is read straight from the bytes. A BLE scale built from an advert carrying
 * the second mark is connected with the app's unit set beforehand, and each weight frame from the
 * PlayedScale reaches the kitchen listener. The listener records the connection events and each
 * weight with its unit and flags in one list, and every result code is collected separately.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;
import com.qn.device.listener.QNBleKitchenDataListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Kitchen scales as an app runs them through QNBleApi: a broadcast one read from its advert, a BLE
 * one connected, set to the app's unit, reporting stable, negative and peeled weights.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenApiTest {

    private static final String MAC = "C4:12:34:56:78:07";

    @After
    public void tearDown() {
        Licensed.end();
    }

    /** The 123 layout: weight in g at [5..6], version [7], flags [10]: unit bits 1-3, peel, negative, overload, steady. */
    private static byte[] weight(int grams, int unit, boolean peel, boolean negative, boolean steady) {
        // Unit in bits 1-3, peel bit 4, negative bit 5, steady bit 7, with the overload bit never
        // set; e.g. unit 1 and steady gives 2 | 128 = 0x82.
        int flags = unit << 1 | (peel ? 1 << 4 : 0) | (negative ? 1 << 5 : 0) | (steady ? 1 << 7 : 0);
        // Grams high byte first at [5..6]: 250 → 0x00, 0xFA.
        return new byte[]{0, 0, 0x7A, 0x60, 0, (byte) (grams >> 8), (byte) grams, 2, 0, 0, (byte) flags, 0, 0, 0, 0, 0, 0};
    }

    /** An advert carrying the kitchen mark: 7A5F at [2..3] for the broadcast scale, 7A60 at [7..8] for the BLE one. */
    private static byte[] advert(boolean ble, int grams) {
        byte[] record = new byte[20];
        // Length 19 covers the 19 bytes after it, and 0xFF makes it a manufacturer-data structure.
        record[0] = 19;
        record[1] = (byte) 0xFF;
        record[2] = 0x7A;
        record[3] = 0x5F;
        // Only the BLE scale carries the second mark, and that is what sets the two kinds apart.
        if (ble) {
            record[7] = 0x7A;
            record[8] = 0x60;
        }
        record[5] = (byte) (grams >> 8);
        record[6] = (byte) grams;
        // Flags 0x82: unit 1 and steady, as in weight().
        record[10] = (byte) (0x80 | 1 << 1);
        return record;
    }

    @Test
    public void kitchenScalesReportTheirWeights() {
        QNBleApi api = Licensed.begin("5F7A", "4");
        List<String> seen = new ArrayList<>();
        api.setKitchenDataListener(new QNBleKitchenDataListener() {
            @Override
            public void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight) {
                seen.add(String.format("%.0f g unit %d%s%s%s", weight, device.getUnit(), device.isStable() ? " stable" : "",
                        device.isNegative() ? " negative" : "", device.isPeel() ? " peeled" : ""));
            }

            @Override
            public void onBleKitchenConnecting(QNBleKitchenDevice device) {
                seen.add("connecting");
            }

            @Override
            public void onBleKitchenConnected(QNBleKitchenDevice device) {
                seen.add("connected");
            }

            @Override
            public void onBleKitchenDisconnected(QNBleKitchenDevice device) {
                seen.add("disconnected");
            }

            @Override
            public void onBleKitchenError(QNBleKitchenDevice device, int errorCode) {
                seen.add("error " + errorCode);
            }
        });
        List<Integer> codes = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Built straight from the advert with no connection; 250 g comes from bytes 5..6.
        QNBleKitchenDevice broadcast = api.buildKitchenDevice(adapter.getRemoteDevice("C4:12:34:56:78:17"), -60, advert(false, 250),
                (code, msg) -> codes.add(code));
        assertEquals(250.0, broadcast.getWeight(), 1e-9);

        QNBleKitchenDevice device = api.buildKitchenDevice(adapter.getRemoteDevice(MAC), -60, advert(true, 0), (code, msg) -> codes.add(code));
        QNBleKitchenConfig config = new QNBleKitchenConfig();
        // Set before connecting so the SDK can send the unit once the scale reports.
        config.setUnit(11);
        api.setBleKitchenDeviceConfig(config);
        api.connectBleKitchenDevice(device, (code, msg) -> codes.add(code));
        PlayedScale scale = new PlayedScale(MAC);
        scale.service(BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ, BleConst.UUID_IBT_WRITE);
        scale.connect();
        // Unit field 1 in this frame is reported as unit 10, and field 2 in the later frames as
        // 11.
        scale.send(BleConst.UUID_IBT_READ, weight(250, 1, false, false, true));
        // The unit command goes out after the first weight frame arrives.
        assertEquals("the app's unit is sent", "40056502AC", scale.lastWrite());
        scale.send(BleConst.UUID_IBT_READ, weight(40, 2, false, true, false));
        // A zero, steady, peeled reading is still reported.
        scale.send(BleConst.UUID_IBT_READ, weight(0, 2, true, false, true));

        assertEquals(Arrays.asList("connecting", "connected", "250 g unit 10 stable", "40 g unit 11 negative", "0 g unit 11 stable peeled"), seen);
        // One code each from the two builds and the connect.
        assertEquals(Arrays.asList(0, 0, 0), codes);
    }
}
