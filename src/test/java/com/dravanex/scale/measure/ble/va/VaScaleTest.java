/*
 * Plays a VA user-management scale against ScaleVAManagerService and checks what the service
 * broadcasts and writes. `connect` must run first in each test. It registers `describe` as the
 * listener for the service's broadcasts, starts the service with a scale category and a user, and
 * exposes the read and write characteristics. It then connects and feeds the setup packets the
 * service answers with a user command. `describe` turns each caught broadcast into a short string
 * that PlayedScale keeps in `scale.events`, and every measured-data bean is also added to
 * `results` so a test can read its fields. `lastUserCommand` reads the newest entry of
 * `scale.writes`, and `tearDown` stops the service, drains pending work and stops listening.
 */
package com.dravanex.scale.measure.ble.va;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.measure.ble.StandardScaleTest;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A VA user-management scale played through Robolectric's Bluetooth shadows with the packets of
 * its protocol, read at the broadcasts ScaleVAManagerService sends.
 */
@RunWith(RobolectricTestRunner.class)
public class VaScaleTest {

    private static final String MAC = "C4:12:34:56:78:03";
    /**
     * Third byte of every setup and composition frame the scale sends here.
     */
    private static final int TYPE = 0x30;

    private final PlayedScale scale = new PlayedScale(MAC);
    /**
     * Filled by `describe` in the order data broadcasts arrive, so index 0 is the first measured
     * result.
     */
    private final List<ScaleMeasuredBean> results = new ArrayList<>();
    private ScaleVAManagerService service;

    /**
     * Switches on the text after the last dot of the action, so actions under both the
     * com.dravanex.ble and the scale constant prefixes land in one switch. The default case
     * catches every other listened action, which among those `connect` registers is only the
     * identify-weight result.
     */
    private String describe(Intent intent) {
        String action = intent.getAction();
        String c = "com.dravanex.scale.constant.";
        switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "BROADCAST_CONNECTION_STATE":
                // The -9 default shows a missing extra as "state -9" rather than a plausible
                // state.
                return "state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9);
            case "BROADCAST_GET_REAL_TIME_WEIGHT":
                return String.format("weight %.2f", intent.getDoubleExtra(c + "EXTRA_WEIGHT", 0));
            case "BROADCAST_GET_REAL_TIME_DATA":
                ScaleMeasuredBean bean = intent.getParcelableExtra(c + "EXTRA_MEASURED_DATA");
                // Kept before formatting, so the bean is stored even when only its weight is
                // printed.
                results.add(bean);
                return String.format("data %.2f", bean.getData().getWeight());
            case "BROADCAST_GET_DEVICE_SUPPORT_FUNCTION":
                return "supports fat switch " + intent.getBooleanExtra("extra_is_support_control_fat_measurement", false)
                        + " identify " + intent.getBooleanExtra("extra_is_support_identify_weight", false);
            case "BROADCAST_SET_USER_SCALE_CONFIG_RESULT":
                return "config " + intent.getBooleanExtra(c + "EXTRA_SET_USER_SCALE_CONFIG_RESULT", false);
            case "BROADCAST_VA_USER_REGISTER_DATA":
                UserRegisterResult register = intent.getParcelableExtra(c + "EXTRA_USER_REGISTER_DATA");
                return "registered " + register.isSuccess() + " " + register.getUserIndex();
            case "BROADCAST_VA_USER_VISIT_DATA":
                UserVisitResult visit = intent.getParcelableExtra(c + "EXTRA_USER_VISIT_DATA");
                return "visited " + visit.getVisitResult() + " " + visit.getUserIndex();
            case "BROADCAST_VA_USER_DELETE_DATA":
                UserDefinedDeleteResult delete = intent.getParcelableExtra(c + "EXTRA_USER_DEFINED_DELETE_DATA");
                return "deleted " + delete.isDeleteSuccess();
            default:
                return "identify " + intent.getBooleanExtra(c + "EXTRA_UPDATE_IDENTIFY_WEIGHT", false);
        }
    }

    @After
    public void tearDown() {
        // Null when a test fails before `connect` has set the field.
        if (service != null) {
            service.stopConnect();
        }
        // Drains queued work so the effects of stopConnect settle before the listener is removed.
        PlayedScale.idle();
        scale.stopListening();
    }

    private void connect(int category, BleUser user) {
        String c = "com.dravanex.scale.constant.";
        scale.listen(this::describe, "com.dravanex.ble.BROADCAST_CONNECTION_STATE", c + "BROADCAST_GET_REAL_TIME_WEIGHT",
                c + "BROADCAST_GET_REAL_TIME_DATA", c + "BROADCAST_GET_DEVICE_SUPPORT_FUNCTION", c + "BROADCAST_SET_USER_SCALE_CONFIG_RESULT",
                c + "BROADCAST_VA_USER_REGISTER_DATA", c + "BROADCAST_VA_USER_VISIT_DATA", c + "BROADCAST_VA_USER_DELETE_DATA",
                c + "BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setScaleCategory(category);
        service = ScaleVAManagerService.getInstance(scale.context);
        service.startConnect(scale.context, bleScale, user);
        // The characteristics are offered before `connect` so the service finds them when it
        // discovers services.
        scale.service(BleConst.UUID_IBT_SERVICES_1, BleConst.UUID_IBT_READ_1, BleConst.UUID_IBT_WRITE_1);
        scale.connect();
        // 0x12: 0.01 kg steps; [16] bit4 the fat switch, bit5 identify weight
        send(frame(0x12, 20, TYPE, 0, 0, 0, 0, 0, 0, 7, 0x01, 4, 0, 0, 0, 0, 0x30, 0, 0));
        // After these setup frames the test expects the service's latest write to be the A0 user
        // command.
        send(frame(0x14, 9, TYPE, 0, 0, 1, 0, 0));
        send(frame(0x21, 5, TYPE, 1));
    }

    /**
     * Every scale packet arrives as a notification on the read characteristic.
     */
    private void send(byte[] frame) {
        scale.send(BleConst.UUID_IBT_READ_1, frame);
    }

    /** The A0 user command's position byte (1 register, 2 visit, 4 delete) of the last write. */
    private String lastUserCommand() {
        // Idles first so writes still queued reach `scale.writes`. With no writes at all, get(-1)
        // throws.
        PlayedScale.idle();
        byte[] write = scale.writes.get(scale.writes.size() - 1);
        // Prints byte 0 in hex and bytes 2 and 3 in decimal. For example "A0 2 2" is command A0,
        // position 2 (visit), and byte 3 equal to the user index 2 set in the test.
        return String.format("%02X %d %d", write[0], write[2], write[3]);
    }

    @Test
    public void eightElectrodeScaleGivesTheScalesComposition() {
        BleUser user = StandardScaleTest.user();
        // A user with an index set makes the service visit rather than register, hence position 2.
        user.setUserIndex(2);
        connect(134, user);
        assertEquals("A0 2 2", lastUserCommand());
        send(frame(0xA1, 6, 2, 2, 1));
        // Cleared after the A1 reply so the assertion below sees only what the measurement
        // produces.
        scale.events.clear();

        // Three 0x10 packets (20 bytes, [4] = 3 packets << 4 | number), then 0x15 and 0x16
        int[] first = {0x10, 20, 2, 0, 0x31, 0x1C, 0x43, 0x0D, 0x16, 0x0B, 0xEA, 0x0C, 0xE4, 0x0B, 0xB8, 0x0A, 0xBE, 0x09, 0x92};
        int[] second = {0x10, 20, 2, 0, 0x32, 0x0A, 0x8C, 0x09, 0x60, 0, 0xFA, 0, 0xC8, 0x0D, 0x16, 0x0B, 0xEA, 0x0C, 0xE4};
        int[] third = {0x10, 20, 2, 0, 0x33, 0x0A, 0xBE, 0x09, 0x92, 0x0A, 0x8C, 0x09, 0x60, 0, 0xFA, 0x00, 0xDC, 0, 0};
        // Bytes 5 and 6 of the first packet, 0x1C 0x43, read high byte first give 7235, which at
        // 0.01 kg steps is the 72.35 kg expected below.
        send(frame(first));
        send(frame(second));
        send(frame(third));
        // 0x15: BMI 23.6, water 55.0 %, muscle 54.00 kg, visceral fat 8, body age 33, BMR, protein 18.0 %
        send(frame(0x15, 16, TYPE, 0, 236, 0x02, 0x26, 0x15, 0x18, 8, 33, 0x06, 0x40, 0, 180));
        send(frame(0x16, 16, TYPE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));

        // Exactly one data broadcast follows the state change to 9, so `results` holds one bean.
        assertEquals(Arrays.asList("state 9", "data 72.35"), scale.events);
        BleScaleData data = results.get(0).getData();
        assertTrue(data.isEightData());
        assertEquals(22.0, data.getBodyfat(), 1e-9);
        assertEquals(23.6, data.getBmi(), 1e-9);
        assertEquals(54.0, data.getMuscleMass(), 1e-9);
        assertEquals(8, data.getVisfat());
        double segmentFat = data.getFatRH() + data.getFatLH() + data.getFatT() + data.getFatRF() + data.getFatLF();
        // The five segment fats should add up to the whole-body fat mass, 72.35 × 0.22 ≈ 15.92 kg,
        // within 0.3 kg.
        assertEquals(72.35 * 0.22, segmentFat, 0.3);
    }
}
