/*
 * Drives a type 136 scale end to end through QNBleApi, with a PlayedScale standing in for the
 * peripheral under Robolectric. The API connects first, and only then does the played scale expose
 * its service, set notify on three characteristics and connect. Frames are then pushed on the
 * 8A82, 8A21 and 8A22 characteristics. The app's listener collects state, weight, final data and
 * stored records, and the test checks these together with the GATT object closed by the disconnect
 * and the result codes of both calls.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattService;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.other.medisans.constant.MedisansConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The 136 scale as an app runs it through QNBleApi: connected, its live weight, the measurement
 * with the scale's own indicators and a stored record reach the app; the disconnect stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class MedisansApiTest {

    /**
     * The API device, the played scale and disconnectDevice all use this one address, so they all
     * refer to the same peripheral.
     */
    private static final String MAC = "C4:12:34:56:78:05";

    @After
    public void tearDown() {
        // Pairs with the Licensed.begin call inside the test, so the next test does not start with
        // this one's licence in place.
        Licensed.end();
    }

    @Test
    public void scaleConnectsMeasuresAndDisconnects() throws Exception {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 136, 0, 0, 0, 0);
        QNUser user = AppListener.adult(api);
        // Collects the result codes of connectDevice and disconnectDevice; the last assertion
        // expects exactly two zeros.
        List<Integer> codes = new ArrayList<>();

        // The connection is requested before the played scale is built and connected, so the API
        // is already waiting when the peripheral appears.
        api.connectDevice(device, user, (code, msg) -> codes.add(code));
        PlayedScale scale = new PlayedScale(MAC);
        UUID c8a21 = UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A21);
        UUID c8a22 = UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A22);
        UUID c8a82 = UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A82);
        UUID c8a20 = UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A20);
        BluetoothGattService service = scale.service(MedisansConst.UUID_MEDISANS_SERVICE, c8a21,
                UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A81));
        scale.notifying(service, c8a22);
        scale.notifying(service, c8a82);
        scale.notifying(service, c8a20);
        scale.hold(c8a20, new byte[]{1});
        scale.connect();
        // Runs the queued connection and discovery work before any frame is sent, so the first
        // notification meets a connected session.
        PlayedScale.idle();
        scale.send(c8a82, new byte[]{0x21, 0, 1});
        scale.send(c8a21, new byte[]{0x10, 0, 1, 0, 0x1B, 0x58});
        scale.send(c8a82, new byte[]{(byte) 0x84, 0, 1, 1, 0, 1, 35, 0x06, (byte) 0xD6, 4});
        scale.send(c8a21, new byte[]{0x10, 0, 1, 2, 0x1B, 0x58, 0x01, (byte) 0xF4, 0x01, (byte) 0xC2, 0, 0, 0, 0});
        // The same 8A22 frame closes both the live measurement and the stored record that follows
        // it.
        byte[] result = {0, 0, 0, 0, (byte) 215, 0, 31, 0x02, 0x26, 0x01, (byte) 0xC2, 0, (byte) 229, 0x06, 0x72};
        scale.send(c8a22, result);
        // A stored record: 63.40 kg at 1 700 000 000 s (little-endian)
        scale.send(c8a82, new byte[]{(byte) 0x84, 0, 1, 1, 0, 1, 35, 0x06, (byte) 0xD6, 4});
        scale.send(c8a21, new byte[]{0x10, 0, 1, 4, 0x18, (byte) 0xC4, 0x01, (byte) 0xF4, 0x01, (byte) 0xC2, 0, (byte) 0xF1, 0x53, 0x65});
        scale.send(c8a22, result);
        api.disconnectDevice(MAC, (code, msg) -> codes.add(code));
        PlayedScale.idle();

        // Exactly one live weight comes before the final data, and the second frame group ends as
        // a single stored record rather than another measurement.
        assertEquals(Arrays.asList("state 6", "weight 70.00", "state 9", "data 70.00", "stored 1"), app.events);
        QNScaleData data = app.data.get(0);
        // Items 3, 2 and 9 must equal the values carried in the scale's frames, as the messages
        // say, rather than values the SDK works out itself.
        assertEquals("the scale's own fat", 21.5, data.getItemValue(3), 1e-9);
        assertEquals("the scale's own BMI", 22.9, data.getItemValue(2), 1e-9);
        assertEquals("the scale's own BMR", 1650, data.getItemValue(9), 1e-9);
        assertEquals(63.4, app.stored.get(0).getWeight(), 1e-9);
        // The record time is in milliseconds, so it is the frame's seconds times 1000.
        assertEquals(1_700_000_000_000L, app.stored.get(0).getMeasureTime().getTime());
        // The final record's hmac and the pair handed out give its data again; the stored record
        // is complete, with the scale's own fat
        QNScaleData again = api.generateScaleData(user, "0512", data.getWeight(), data.getResistance50(),
                data.getResistance500(), 0, data.getHmac(), data.getMeasureTime());
        // Item 1 of the rebuilt data is the same 70.0 kg as the live weight event.
        assertEquals(70.0, again.getItemValue(1), 1e-9);
        // The hmac is a YLPacker-packed JSON string, and its resistance_50 field holds 500.
        assertEquals(500, new org.json.JSONObject(com.yl.pack.YLPacker.unpack(data.getHmac())).getInt("resistance_50"));
        assertEquals(21.5, app.stored.get(0).generateScaleData().getItemValue(3), 1e-9);
        // Robolectric keeps every GATT opened for the device; the newest one is the session the
        // disconnect must have closed.
        List<android.bluetooth.BluetoothGatt> gatts = org.robolectric.Shadows.shadowOf(scale.device).getBluetoothGatts();
        org.junit.Assert.assertTrue("disconnected", org.robolectric.Shadows.shadowOf(gatts.get(gatts.size() - 1)).isClosed());
        // Both the connect and the disconnect callbacks report code 0.
        assertEquals(Arrays.asList(0, 0), codes);
    }
}
