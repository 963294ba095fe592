/*
 * Plays a category 136 scale against MedisansBleServiceManager. The test exposes the service with
 * characteristics 8A21 and 8A81, adds notifying 8A22, 8A82 and 8A20, and holds a value for 8A20.
 * It then connects and sends live-weight, user, final-weight and composition packets on 8A82, 8A21
 * and 8A22. `describe` formats the connection, live-weight and result broadcasts, and
 * `scale.commands()` lists what the manager wrote. The expected event list pins the whole order
 * from connecting to the final result.
 */
package com.dravanex.scale.other.medisans.ble;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.other.medisans.constant.MedisansConst;
import com.dravanex.scale.other.medisans.model.MedisansMesureData;
import com.dravanex.scale.other.medisans.model.MedisansScaleUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.UUID;

/**
 * The 136 scale played through Robolectric's Bluetooth shadows: time sync, live weight, and a
 * result of three packets on three characteristics.
 */
@RunWith(RobolectricTestRunner.class)
public class MedisansScaleTest {

    private static final String MAC = "C4:12:34:56:78:05";
    /**
     * The three characteristics the scale's packets arrive on.
     */
    private static final UUID C8A21 = UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A21);
    private static final UUID C8A22 = UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A22);
    private static final UUID C8A82 = UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A82);

    private final PlayedScale scale = new PlayedScale(MAC);

    private String describe(Intent intent) {
        switch (intent.getAction()) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                return "state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9);
            case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                return "weight " + intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0);
            default:
                // The result intent carries the user and the measurement as two parcelables; a
                // missing one makes the format call throw.
                MedisansScaleUser user = intent.getParcelableExtra("com.dravanex.EXTRA_MEDISANS_SCALE_USER");
                MedisansMesureData data = intent.getParcelableExtra("com.dravanex.EXTRA_GET_MEDISANS_MEASURE_DATA");
                return String.format("result user %d %s %.2f kg fat %.1f bmi %.1f", data.getUserIndex(), user.getUserWeightUnit(),
                        data.getWeight(), data.getFatRate(), data.getBmi());
        }
    }

    @After
    public void tearDown() {
        MedisansBleServiceManager.getInstance(scale.context).stopConnect();
        PlayedScale.idle();
        scale.stopListening();
    }

    @Test
    public void scaleSyncsTimeAndGivesAResultOfThreePackets() {
        scale.listen(this::describe, "com.dravanex.ble.BROADCAST_CONNECTION_STATE",
                "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "com.dravanex.ACTION_GET_MEDISANS_MEASURE_DATA");
        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setScaleCategory(136);
        MedisansBleServiceManager.getInstance(scale.context).startConnect(scale.context, bleScale);
        BluetoothGattService service = scale.service(MedisansConst.UUID_MEDISANS_SERVICE, C8A21,
                UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A81));
        scale.notifying(service, C8A22);
        scale.notifying(service, C8A82);
        scale.notifying(service, UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A20));
        // The byte stored for 8A20; the assertion below expects the time command only once 8A20
        // has been read.
        scale.hold(UUID.fromString(MedisansConst.UUID_MEDISANS_CHARACTERISTIC_8A20), new byte[]{1});
        scale.connect();
        PlayedScale.idle();
        assertEquals("the time is sent once 8A20 is read", Arrays.asList("20"), scale.commands());

        scale.send(C8A82, new byte[]{0x21, 0, 1});
        // 0x1B58 = 7000, at 0.01 kg steps the 70.0 kg of the live weight event.
        scale.send(C8A21, new byte[]{0x10, 0, 1, 0, 0x1B, 0x58});
        // User: index 1, lb, cm, male, 35, 175.0 cm, algorithm; data: final, 70.00 kg, impedances, time;
        // composition: fat 21.5, bone 3.1, water 55.0, muscle 45.0, BMI 22.9, BMR 1650
        scale.send(C8A82, new byte[]{(byte) 0x84, 0, 1, 1, 0, 1, 35, 0x06, (byte) 0xD6, 4});
        scale.send(C8A21, new byte[]{0x10, 0, 1, 2, 0x1B, 0x58, 0x01, (byte) 0xF4, 0x01, (byte) 0xC2, 0, 0, 0, 0});
        // Worked values: 215 gives fat 21.5, 31 bone 3.1, 0x0226 = 550 water 55.0, 0x01C2 = 450
        // muscle 45.0, 229 BMI 22.9, and 0x0672 = 1650 BMR.
        scale.send(C8A22, new byte[]{0, 0, 0, 0, (byte) 215, 0, 31, 0x02, 0x26, 0x01, (byte) 0xC2, 0, (byte) 229, 0x06, 0x72});

        // The user packet sets index 1 and unit LB, while the result weight stays in kg.
        assertEquals(Arrays.asList("state 2", "state 1", "state 6", "weight 70.0", "state 9",
                "result user 1 UNIT_LB 70.00 kg fat 21.5 bmi 22.9"), scale.events);
    }
}
