/*
 * Runs a VA user-management scale end to end through QNBleApi against a PlayedScale. The app
 * registers a new user, the scale answers with user 3 and sends that user's measurement. The app
 * then sets the identify weight, turns on fat measurement, deletes a user, switches to user 5 and
 * measures again. Each app call is checked by the last write it produced, and the scale's side is
 * played as frames on the read characteristic. Listener events and result codes are collected in
 * order and compared at the end.
 */
package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A VA user-management scale as an app runs it through QNBleApi: a new user registers and
 * measures, then the app manages the scale's users.
 */
@RunWith(RobolectricTestRunner.class)
public class VaApiTest {

    private static final String MAC = "C4:12:34:56:78:03";
    private static final int TYPE = 0x30;

    private PlayedScale scale;

    /**
     * Runs after every test, even one that fails midway, so what Licensed.begin set up does not
     * carry over.
     */
    @After
    public void tearDown() {
        Licensed.end();
    }

    private void send(int... frame) {
        scale.send(BleConst.UUID_IBT_READ_1, frame(frame));
    }

    /** The user command of the last write: A0 with its position (1 register, 2 visit, 4 delete), or the command alone. */
    private String lastCommand() {
        // Lets queued writes go out first, so the last write is the one the preceding call
        // produced.
        PlayedScale.idle();
        byte[] write = scale.writes.get(scale.writes.size() - 1);
        // For 0xA0 writes the position and the user index are both shown, so "A0 2 5" is a visit
        // to user 5; any other write is reduced to its command byte in two-digit hex.
        return write[0] == (byte) 0xA0 ? String.format("A0 %d %d", write[2], write[3]) : String.format("%02X", write[0]);
    }

    @Test
    public void newUserRegistersMeasuresAndTheAppManagesTheScale() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        api.setBleConnectionChangeListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 128, 0, 0, 0, 0);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        QNUser user = api.buildUser("u1", 175, "male", birthday.getTime(), 0, com.qn.device.constant.UserShape.SHAPE_NONE,
                com.qn.device.constant.UserGoal.GOAL_NONE, 0, 0, 1234, new QNIndicateConfig(), (code, msg) -> { });
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user);
        config.setRegist(true);
        List<Integer> codes = new ArrayList<>();

        api.connectUserScaleDevice(device, config, (code, msg) -> codes.add(code));
        scale = new PlayedScale(MAC);
        scale.service(BleConst.UUID_IBT_SERVICES_1, BleConst.UUID_IBT_READ_1, BleConst.UUID_IBT_WRITE_1);
        scale.connect();
        // Info (0.01 kg, fat switch and identify weight), config taken, time taken
        send(0x12, 20, TYPE, 0, 0, 0, 0, 0, 0, 7, 0x01, 4, 0, 0, 0, 0, 0x30, 0, 0);
        send(0x14, 9, TYPE, 0, 0, 1, 0, 0);
        send(0x21, 5, TYPE, 1);
        // Registration goes out at position 1. The scale answers at 1 with user 3, which yields
        // "wsp registered 3", then confirms the visit at 2.
        assertEquals("A0 1 0", lastCommand());
        send(0xA1, 6, 1, 3, 1);
        send(0xA1, 6, 2, 3, 1);
        // Weight bytes 0x1C 0x43 are 7235, which at the 0.01 kg unit announced by the info frame
        // is 72.35 kg. The first frame gives the live "weight 72.35" and the second, with its
        // other fields filled, the final "data 72.35".
        send(0x10, 15, TYPE, 3, 0, 0x1C, 0x43, 0, 0, 0, 0, 0, 0, 0);
        send(0x10, 15, TYPE, 3, 2, 0x1C, 0x43, 0x01, 0xF4, 0x01, 0xC2, 0x00, 0xDC, 0);
        PlayedScale.idle();

        api.updateUserScaleIdentifyWeight(72.35, (code, msg) -> codes.add(code));
        assertEquals("A2", lastCommand());
        send(0xA3, 4, 1);
        api.setFatMeasurementSwitch(true, false, (code, msg) -> codes.add(code));
        assertEquals("13", lastCommand());
        api.deleteScaleUsers(Collections.singletonList(3), (code, msg) -> codes.add(code));
        // A delete goes out at position 4 and is answered by the 0xA1 reply at 4.
        assertEquals("A0 4 4", lastCommand());
        send(0xA1, 6, 4, 0, 1);
        // Another of the scale's users steps on: the next measurement is theirs
        QNUser other = api.buildUser("u2", 160, "female", birthday.getTime(), 0, com.qn.device.constant.UserShape.SHAPE_NONE,
                com.qn.device.constant.UserGoal.GOAL_NONE, 0, 5, 1234, (code, msg) -> { });
        api.switchUserScaleUser(other, (code, msg) -> codes.add(code));
        assertEquals("A0 2 5", lastCommand());
        send(0xA1, 6, 2, 5, 1);
        // 0x17 0x70 is 6000, so 60.00 kg.
        send(0x10, 15, TYPE, 5, 0, 0x17, 0x70, 0, 0, 0, 0, 0, 0, 0);
        send(0x10, 15, TYPE, 5, 2, 0x17, 0x70, 0x01, 0xF4, 0x01, 0xC2, 0x00, 0xDC, 0);
        PlayedScale.idle();
        // Scale type 128 does not offer baby mode, so this call ends with ERROR_DEVICE_TYPE, the
        // only non-zero code.
        api.setBabyCarryingModelSwitch(true, (code, msg) -> codes.add(code));

        assertEquals(Arrays.asList("connecting", "connected", "services", "event 14", "interacting", "event 4", "wsp registered 3",
                "event 6", "state 6", "weight 72.35", "state 9", "data 72.35", "event 12", "event 8", "event 6", "state 6", "weight 60.00",
                "state 9", "data 60.00"), app.events);
        assertTrue("body fat " + app.data.get(0).getItemValue(3), app.data.get(0).getItemValue(3) > 5);
        assertEquals("u2", app.data.get(1).getQnUser().getUserId());
        // BMI uses u2's 160 cm: 60 / 1.6² = 23.44, reported as 23.4. This shows the switch also
        // changed the height used.
        assertEquals("BMI at the new user's height", 23.4, app.data.get(1).getItemValue(2), 1e-9);
        assertEquals("the baby mode is for scales that say so",
                Arrays.asList(0, 0, 0, 0, 0, com.qn.device.constant.CheckStatus.ERROR_DEVICE_TYPE.getCode()), codes);
    }
}
