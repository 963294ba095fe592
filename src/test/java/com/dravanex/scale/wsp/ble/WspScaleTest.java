package com.dravanex.scale.wsp.ble;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.OTAConst;
import com.dravanex.scale.measure.ble.StandardScaleTest;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/**
 * Old and new WSP user scales played through Robolectric's Bluetooth shadows with the SIG Weight
 * Scale, Body Composition and User Data formats, read at the broadcasts the WSP presenter sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WspScaleTest {

    private static final String MAC = "C4:12:34:56:78:08";

    private final PlayedScale scale = new PlayedScale(MAC);

    private static UUID sig(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private String describe(Intent intent) {
        String c = "com.dravanex.scale.constant.";
        String action = intent.getAction();
        switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "BROADCAST_CONNECTION_STATE":
                return "state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9);
            case "BROADCAST_GET_REAL_TIME_DATA":
                ScaleMeasuredBean bean = intent.getParcelableExtra(c + "EXTRA_MEASURED_DATA");
                return String.format("data %.2f fat %.1f", bean.getData().getWeight(), bean.getData().getBodyfat());
            case "BROADCAST_GET_USER_REGISTER_DATA":
                UserRegisterResult register = intent.getParcelableExtra(c + "EXTRA_USER_REGISTER_DATA");
                return "registered " + register.getUserIndex();
            case "BROADCAST_GET_USER_VISIT_DATA":
                UserVisitResult visit = intent.getParcelableExtra(c + "EXTRA_USER_VISIT_DATA");
                return "visited " + visit.getVisitResult();
            case "BROADCAST_GET_USER_DELETE_DATA":
                UserDeleteResult delete = intent.getParcelableExtra(c + "EXTRA_USER_DELETE_DATA");
                return "deleted " + delete.getUserIndex();
            case "BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                return "user synced";
            case "BROADCAST_GET_WSP_BOW_LOCATION":
                return "location " + intent.getBooleanExtra(c + "EXTRA_WSP_BOW_LOCATION", false);
            case "BROADCAST_GET_WSP_BOW_SN":
                return "sn " + intent.getStringExtra(c + "EXTRA_GET_WSP_BOW_SN");
            case "BROADCAST_GET_WSP_RESET_RESULT":
                return "reset " + intent.getBooleanExtra(c + "EXTRA_GET_WSP_RESET_RESULT", false);
            default:
                return "ota " + intent.getIntExtra("extra_ota_progress", -1);
        }
    }

    @After
    public void tearDown() {
        ScaleWspBleService.stop(scale.context);
        ScaleNewWspService.stop(scale.context);
        PlayedScale.idle();
        scale.stopListening();
    }

    private void listen() {
        String c = "com.dravanex.scale.constant.";
        scale.listen(this::describe, "com.dravanex.ble.BROADCAST_CONNECTION_STATE", c + "BROADCAST_GET_REAL_TIME_DATA",
                c + "BROADCAST_GET_USER_REGISTER_DATA", c + "BROADCAST_GET_USER_VISIT_DATA", c + "BROADCAST_GET_USER_DELETE_DATA",
                c + "BROADCAST_ON_SYNC_USER_INFO_COMPLETE", c + "BROADCAST_GET_WSP_BOW_LOCATION", c + "BROADCAST_GET_WSP_BOW_SN",
                c + "BROADCAST_GET_WSP_RESET_RESULT", "action_ota_progress");
    }

    private static BleUser user(int index) {
        BleUser user = StandardScaleTest.user();
        user.setUserIndex(index);
        user.setUserKey(1234);
        user.setNeedSyncUserInfo(true);
        return user;
    }

    private static BleScale bleScale(int category) {
        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setScaleCategory(category);
        return bleScale;
    }

    /** The GATT of the old WSP scale: time, user data, weight, body composition, device info, its own pair. */
    private void oldWspServices() {
        scale.notifying(scale.service(sig(0x1805)), sig(0x2A2B));
        BluetoothGattService user = scale.service(sig(0x181C));
        for (int id : new int[]{0x2A9F, 0x2A8C, 0x2A8E, 0x2A85, 0x2A80, 0x2AFF}) {
            scale.notifying(user, sig(id));
        }
        BluetoothGattService weight = scale.service(sig(0x181D));
        scale.notifying(weight, sig(0x2A9D));
        scale.notifying(weight, sig(0x2A9E));
        BluetoothGattService body = scale.service(sig(0x181B));
        scale.notifying(body, sig(0x2A9C));
        scale.notifying(body, sig(0x2A9B));
        scale.notifying(scale.service(sig(0x180A)), sig(0x2A25));
        scale.service(sig(0xFFE0), sig(0xFFE1), sig(0xFFE2));
    }

    private void custom(int... frame) {
        scale.send(sig(0xFFE1), frame(frame));
    }

    /** The characteristics written, as short ids, and for the scale's own pair the command. */
    private String written() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < scale.writes.size(); i++) {
            String id = scale.writeTargets.get(i).toString().substring(4, 8).toUpperCase();
            sb.append(id.equals("FFE2") ? String.format("%02X", scale.writes.get(i)[0]) : id).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void oldWspScaleRegistersMeasuresAndIsManaged() {
        listen();
        BleScale bleScale = bleScale(131);
        bleScale.setSupportBow(true);
        bleScale.setLatitude("22.54");
        bleScale.setLongitude("114.05");
        bleScale.setReadSN(true);
        WSPWiFIInfo wifi = new WSPWiFIInfo();
        wifi.setWifiName("home");
        wifi.setWifiPassword("secret12");
        bleScale.setWspWiFIInfo(wifi);
        ScaleWspBleService.start(scale.context, bleScale, user(-1));
        oldWspServices();
        scale.hold(sig(0x2A25), "SN0131".getBytes());
        // Weight features: time stamp, multiple users, BMI; body composition features present
        scale.hold(sig(0x2A9E), new byte[]{0x07, 0, 0, 0});
        scale.hold(sig(0x2A9B), new byte[]{(byte) 0xFF, 0x07, 0, 0});
        scale.connect();
        // User Control Point responses: register gives user 3, then the consent
        scale.send(sig(0x2A9F), new byte[]{0x20, 0x01, 0x01, 0x03});
        scale.send(sig(0x2A9F), new byte[]{0x20, 0x02, 0x01});
        custom(0x61, 4, 131, 1);
        custom(0x63, 4, 131, 1);
        custom(0x65, 4, 131, 1);
        custom(0x67, 4, 131, 1);
        custom(0xB1, 4, 131, 1);
        // Weight 72.35 kg in 0.005 kg; body composition: fat 21.5 %, muscle mass, water mass, impedance
        scale.send(sig(0x2A9D), new byte[]{0x00, (byte) 0x86, 0x38});
        scale.send(sig(0x2A9C), new byte[]{0x20, 0x03, (byte) 215, 0, 0x30, 0x2A, 0x40, 0x1F, (byte) 0x88, 0x13});

        assertTrue(ScaleWspBleService.deleteUser(scale.context, Collections.singletonList(3)));
        scale.send(sig(0x2A9F), new byte[]{0x20, 0x05, 0x01, 0x03});
        assertTrue(ScaleWspBleService.reset(scale.context));
        custom(0xB3, 4, 131, 1);

        assertEquals("2A2B 2A9F 2A9F 2A8C 2A8E 2A85 2A80 2AFF 60 B0 62 64 66 2A9F B2", written());
        assertEquals(Arrays.asList("state 2", "state 1", "registered 3", "visited 1", "user synced", "state 20", "sn SN0131",
                "state 22", "location true", "state 9", "data 72.35 fat 21.5", "deleted 3", "reset true"), scale.events);
    }

    @Test
    public void newWspScaleVisitsSyncsMeasuresAndReportsOta() {
        listen();
        BleScale bleScale = bleScale(132);
        ScaleNewWspService.start(scale.context, bleScale, user(2));
        BluetoothGattService wsp = scale.service(UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb"));
        for (int id : new int[]{0xFFA1, 0xFFA2, 0xFFA3, 0xFFA4}) {
            scale.notifying(wsp, sig(id));
        }
        BluetoothGattService ota = scale.service(OTAConst.UUID_OTA_SERVICES);
        for (UUID id : new UUID[]{OTAConst.UUID_OTA_RECV, OTAConst.UUID_OTA_PROGRESS, OTAConst.UUID_OTA_COMMAND, OTAConst.UUID_OTA_CUSTOMER}) {
            scale.notifying(ota, id);
        }
        scale.connect();
        // Device info: holding a baby; consent of the known user 2; then a weight of 72.35 kg
        scale.send(sig(0xFFA1), frame(0xBB, 5, 132, 0x04));
        scale.send(sig(0xFFA1), frame(0x9F, 6, 0x20, 0x02, 0x01));
        scale.send(sig(0xFFA1), frame(0x9D, 6, 0x00, 0x86, 0x38));
        scale.send(OTAConst.UUID_OTA_PROGRESS, new byte[]{50});

        StringBuilder codes = new StringBuilder();
        for (byte[] write : scale.writes) {
            codes.append(String.format("%02X ", write[0]));
        }
        assertEquals("BA 2B 9F 8C 8E 85 80 FF 9E 9B 9C 9D", codes.toString().trim());
        assertEquals("the consent carries the user and the key", "9F070202D20480", PlayedScale.hex(scale.writes.get(2)));
        assertEquals(Arrays.asList("state 2", "state 1", "visited 1", "state 9", "data 72.35 fat 0.0", "ota 50"), scale.events);
        assertTrue(ScaleNewWspService.switchHoldBabyMode(scale.context, true));
    }
}
