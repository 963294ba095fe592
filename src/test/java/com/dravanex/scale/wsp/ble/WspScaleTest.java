/*
 * Plays a new WSP scale of category 132 against ScaleNewWspService. `listen` runs before the
 * service starts so its first broadcasts are caught. The test then exposes the 0xFFA0 service with
 * four notifying characteristics and the OTA service, connects, and sends device-info, consent,
 * weight and OTA-progress frames. The service's writes pile up in `scale.writes`, and `describe`
 * turns the presenter's broadcasts into strings in `scale.events`. `tearDown` stops both the old
 * and the new WSP service.
 */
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

    /**
     * Places a 16-bit id into the Bluetooth base UUID, e.g. 0xFFA1 becomes
     * 0000ffa1-0000-1000-8000-00805f9b34fb.
     */
    private static UUID sig(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /**
     * "action_ota_progress" has no dot, so lastIndexOf gives -1, substring(0) keeps the whole
     * action, and it falls to the default case.
     */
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
        // 1234 = 0x04D2, which appears in the consent write as D2 04.
        user.setUserKey(1234);
        // Asks for the user info sync that yields the "user synced" event.
        user.setNeedSyncUserInfo(true);
        return user;
    }

    private static BleScale bleScale(int category) {
        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setScaleCategory(category);
        return bleScale;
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
        // Read little-endian, 0x86 0x38 is 0x3886 = 14470, and at the SIG Weight Scale resolution
        // of 0.005 kg that is 72.35 kg.
        scale.send(sig(0xFFA1), frame(0x9D, 6, 0x00, 0x86, 0x38));
        scale.send(OTAConst.UUID_OTA_PROGRESS, new byte[]{50});

        StringBuilder codes = new StringBuilder();
        // Collects the first byte of every write in the order the service sent them.
        for (byte[] write : scale.writes) {
            codes.append(String.format("%02X ", write[0]));
        }
        assertEquals("BA 2B 9F 8C 8E 85 80 FF 9E 9B 9C 9D", codes.toString().trim());
        // The third write carries user index 2 and the key 1234 low byte first as D2 04.
        assertEquals("the consent carries the user and the key", "9F070202D20480", PlayedScale.hex(scale.writes.get(2)));
        // The weight frame carries no composition, so the fat prints as 0.0.
        assertEquals(Arrays.asList("state 2", "state 1", "visited 1", "user synced", "state 9", "data 72.35 fat 0.0", "ota 50"), scale.events);
        // Expected to succeed while the scale is still connected.
        assertTrue(ScaleNewWspService.switchHoldBabyMode(scale.context, true));
    }
}
