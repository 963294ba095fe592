/*
 * Drives two WSP user scales through QNBleApi against a PlayedScale. The first test lays out the
 * standard Bluetooth services plus a custom 0xFFE0 service and the OTA service. It then plays the
 * scale's side in order: User Control Point answers, one reply per Wi-Fi step on 0xFFE1, OTA
 * progress, a Weight Measurement and a Body Composition Measurement, a delete and a reset. It ends
 * with commands sent straight through QNWSPSendManager. The second test does the same registration
 * on a newer scale whose messages all travel as frames on a 0xFFA0 service. Events and result
 * codes are collected in order and compared at the end of each test.
 */
package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.OTAConst;
import com.dravanex.scale.wsp.QNWSPSendManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * An old WSP user scale as an app runs it through QNBleApi, on the SIG Weight Scale, Body
 * Composition and User Data formats: a new user registers, the scale takes the location, Wi-Fi
 * and an OTA, measures, and the app deletes users and resets it.
 */
@RunWith(RobolectricTestRunner.class)
public class WspApiTest {

    private static final String MAC = "C4:12:34:56:78:08";

    private PlayedScale scale;

    @After
    public void tearDown() {
        Licensed.end();
    }

    /**
     * Puts a 16-bit id into the Bluetooth base UUID, so 0x181D gives
     * 0000181d-0000-1000-8000-00805f9b34fb.
     */
    private static UUID sig(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /**
     * Scale replies on the custom 0xFFE1 characteristic, wrapped as frames.
     */
    private void custom(int... frame) {
        scale.send(sig(0xFFE1), frame(frame));
    }

    @Test
    public void userRegistersTheScaleMeasuresAndIsManaged() {
        QNBleApi api = Licensed.begin("0512", "3");
        AppListener app = new AppListener();
        api.setDataListener(app);
        api.setQNBleOTAListener(app);
        // 131 with the location (bow) function
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 131, 0, 0x42, 0, 0x01, 5, 2, 9);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        QNUser user = api.buildUser("u1", 175, "male", birthday.getTime(), 0, com.qn.device.constant.UserShape.SHAPE_NONE,
                com.qn.device.constant.UserGoal.GOAL_NONE, 0, 1, 1234, new QNIndicateConfig(), (code, msg) -> { });
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user);
        config.setRegist(true);
        config.setLatitude("22.54");
        config.setLongitude("114.05");
        config.setReadSN(true);
        config.setWifiConfig(new QNWiFiConfig("home", "secret12", "http://s.io"));
        config.setEncryption("0123456789abcdef");
        config.setOtaUrl("https://ota.example");
        QNBleOTAConfig ota = new QNBleOTAConfig();
        ota.setOTAData(new byte[40]);
        ota.setOTAVer(6);
        config.setOtaConfig(ota);
        List<Integer> codes = new ArrayList<>();

        api.connectWspDevice(device, config, (code, msg) -> codes.add(code));
        scale = new PlayedScale(MAC);
        // The services use their standard ids: 0x1805 Current Time; 0x181C User Data, with the
        // User Control Point 0x2A9F; 0x181D Weight Scale; 0x181B Body Composition; and 0x180A
        // Device Information, with the serial number 0x2A25.
        scale.notifying(scale.service(sig(0x1805)), sig(0x2A2B));
        BluetoothGattService userData = scale.service(sig(0x181C));
        for (int id : new int[]{0x2A9F, 0x2A8C, 0x2A8E, 0x2A85, 0x2A80, 0x2AFF}) {
            scale.notifying(userData, sig(id));
        }
        BluetoothGattService weight = scale.service(sig(0x181D));
        scale.notifying(weight, sig(0x2A9D));
        scale.notifying(weight, sig(0x2A9E));
        BluetoothGattService body = scale.service(sig(0x181B));
        scale.notifying(body, sig(0x2A9C));
        scale.notifying(body, sig(0x2A9B));
        scale.notifying(scale.service(sig(0x180A)), sig(0x2A25));
        scale.service(sig(0xFFE0), sig(0xFFE1), sig(0xFFE2));
        BluetoothGattService otaService = scale.service(OTAConst.UUID_OTA_SERVICES);
        for (UUID id : new UUID[]{OTAConst.UUID_OTA_RECV, OTAConst.UUID_OTA_PROGRESS, OTAConst.UUID_OTA_COMMAND, OTAConst.UUID_OTA_CUSTOMER}) {
            scale.notifying(otaService, id);
        }
        // These are the values the scale gives when read: the serial number, which comes back as
        // "wsp sn SN0131", and the two feature characteristics.
        scale.hold(sig(0x2A25), "SN0131".getBytes());
        scale.hold(sig(0x2A9E), new byte[]{0x07, 0, 0, 0});
        scale.hold(sig(0x2A9B), new byte[]{(byte) 0xFF, 0x07, 0, 0});
        scale.connect();

        // The User Control Point registers user 3, then consents
        scale.send(sig(0x2A9F), new byte[]{0x20, 0x01, 0x01, 0x03});
        scale.send(sig(0x2A9F), new byte[]{0x20, 0x02, 0x01});
        // Wi-Fi: name, password, server (one chunk), OTA server (two), then the key
        for (int reply : new int[]{0x61, 0x63, 0x65, 0x67, 0x69, 0x6B, 0x6F, 0x71, 0x71}) {
            custom(reply, 4, 131, 1);
        }
        List<String> wifi = new ArrayList<>();
        for (byte[] write : scale.writes) {
            if ((write[0] & 0xff) >= 0x60 && (write[0] & 0xff) <= 0x72) {
                wifi.add(String.format("%02X", write[0]));
            }
        }
        // The writes run one step ahead of the replies: 0x72, the key, is the last write and has
        // no answer yet.
        assertEquals(Arrays.asList("60", "62", "64", "66", "68", "6A", "6E", "70", "70", "72"), wifi);
        // The key's 16 characters are read from bytes 4 to 19 of that last write.
        assertEquals("0123456789abcdef", new String(scale.writes.get(scale.writes.size() - 1), 4, 16));
        assertFalse("no success before the key is taken", app.events.contains("state 11"));
        // 0x73 accepts the key, after which "state 11" appears. The 0xB1 and 0xC1 answers come
        // before "location true" and "ota start" in the event list.
        for (int reply : new int[]{0x73, 0xB1, 0xC1}) {
            custom(reply, 4, 131, 1);
        }
        // Progress 50 gives "ota 50", and command 2 gives "ota completed".
        scale.send(OTAConst.UUID_OTA_PROGRESS, new byte[]{50});
        scale.send(OTAConst.UUID_OTA_COMMAND, new byte[]{2});
        // 72.35 kg, then its body composition: fat 21.5 %, muscle mass, water mass, impedance
        scale.send(sig(0x2A9D), new byte[]{0x00, (byte) 0x86, 0x38});
        // Flags 0x0320 mark muscle mass, body water mass and impedance. Fat is 215 × 0.1 % = 21.5
        // %, muscle 0x2A30 = 10800 × 0.005 = 54.0 kg, water 0x1F40 = 8000 × 0.005 = 40.0 kg, and
        // impedance 0x1388 = 5000 × 0.1 = 500.0 Ω.
        scale.send(sig(0x2A9C), new byte[]{0x20, 0x03, (byte) 215, 0, 0x30, 0x2A, 0x40, 0x1F, (byte) 0x88, 0x13});

        api.deleteScaleUsers(Collections.singletonList(3), (code, msg) -> codes.add(code));
        // This is the response to request code 05, deleting user 3, with success.
        scale.send(sig(0x2A9F), new byte[]{0x20, 0x05, 0x01, 0x03});
        api.restoreFactorySettingsCallback((code, msg) -> codes.add(code));
        custom(0xB3, 4, 131, 1);

        assertEquals(Arrays.asList("event 4", "wsp registered 3", "event 6", "event 10", "state 10", "event 1", "wsp sn SN0131",
                "state 11", "event 2", "location true", "ota start", "ota 50", "ota completed", "state 9", "data 72.35", "event 8",
                "reset true"), app.events);
        // The three zeros are the connection, the delete and the reset.
        assertEquals(Arrays.asList(0, 0, 0), codes);
        assertTrue("the dual-frequency scale's BMR", app.data.get(0).getItemValue(9) > 0);

        // The app's own commands during the session: an OTA of version 7, then its end
        QNWSPSendManager.getInstance(scale.context).startOTA(7, 0);
        PlayedScale.idle();
        assertEquals(PlayedScale.hex(frame(0xC0, 5, 131, 7)), scale.lastWrite());
        // The delayed disconnect ends with the latest GATT closed.
        QNWSPSendManager.getInstance(scale.context).notifyScaleDelayDisconnect();
        PlayedScale.idle();
        List<BluetoothGatt> gatts = shadowOf(scale.device).getBluetoothGatts();
        assertTrue("disconnected", shadowOf(gatts.get(gatts.size() - 1)).isClosed());
    }

    @Test
    public void newWspScaleSyncsTheUserAndResets() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 132, 0, 0, 0, 0);
        QNUser user = api.buildUser("u1", 175, "male", new java.util.Date(0), 0, com.qn.device.constant.UserShape.SHAPE_NONE,
                com.qn.device.constant.UserGoal.GOAL_NONE, 0, 0, 1234, new QNIndicateConfig(), (code, msg) -> { });
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user);
        config.setRegist(true);
        List<Integer> codes = new ArrayList<>();

        api.connectUserScaleDevice(device, config, (code, msg) -> codes.add(code));
        scale = new PlayedScale(MAC);
        // The newer scale has a single service, 0xFFA0, with four notifying characteristics; the
        // scale's answers come on 0xFFA1.
        BluetoothGattService wsp = scale.service(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
        for (int id : new int[]{0xFFA1, 0xFFA2, 0xFFA3, 0xFFA4}) {
            scale.notifying(wsp, sig(id));
        }
        scale.connect();
        // The User Control Point's answers in frames: user 3 registered, then consented
        scale.send(sig(0xFFA1), frame(0x9F, 7, 0x20, 0x01, 0x01, 0x03));
        scale.send(sig(0xFFA1), frame(0x9F, 6, 0x20, 0x02, 0x01));
        // The reset writes 0xB2 and completes with "reset true" when the 0xB3 answer arrives.
        api.restoreFactorySettingsCallback((code, msg) -> codes.add(code));
        assertEquals("B2", String.format("%02X", scale.writes.get(scale.writes.size() - 1)[0]));
        scale.send(sig(0xFFA1), frame(0xB3, 4, 132, 1));

        assertEquals(Arrays.asList("event 4", "wsp registered 3", "event 6", "event 10", "reset true"), app.events);
        // The two zeros are the connection and the reset.
        assertEquals(Arrays.asList(0, 0), codes);
    }
}
