/*
 * Drives a standard scale of type 0x21 over a PlayedScale that offers the ffe0 service and a
 * battery characteristic. Each test starts ScaleBleService, lets the scale connect, and sends
 * frames built by info, measure and segments. It then compares the broadcast lines from describe
 * against a fixed order. user() and measure are public so other scale tests can build the same
 * user and frames.
 */
package com.dravanex.scale.measure.ble;

import static com.dravanex.scale.PlayedScale.frame;
import static com.dravanex.scale.PlayedScale.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * A standard scale (and its dual-mode and eight-electrode kinds) played through Robolectric's
 * Bluetooth shadows, read at the broadcasts the presenter sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardScaleTest {

    private static final String MAC = "C4:12:34:56:78:01";
    /**
     * 0x21 is the third byte of every frame these helpers build.
     */
    private static final int TYPE = 0x21;

    private final PlayedScale scale = new PlayedScale(MAC);
    /**
     * These fields are aliases of the PlayedScale lists, not copies.
     */
    private final List<String> events = scale.events;
    private final List<byte[]> writes = scale.writes;
    private final List<ScaleMeasuredBean> results = new ArrayList<>();

    /** The lines the presenter's broadcasts give, as DataEventReceiver and ScaleEventReceiver read them. */
    private String describe(Intent intent) {
        String action = intent.getAction();
        // Only the last segment of the action selects the case.
        switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "BROADCAST_CONNECTION_STATE":
                return "state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9);
            case "BROADCAST_GET_REAL_TIME_WEIGHT":
                return "weight " + intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0);
            // Each measured bean is kept in results for field checks, while the event line shows
            // only its weight.
            case "BROADCAST_GET_REAL_TIME_DATA":
                ScaleMeasuredBean bean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                results.add(bean);
                return "data " + bean.getData().getWeight();
            case "BROADCAST_GET_STORE_DATA":
                StringBuilder sb = new StringBuilder("stored");
                ArrayList<ScaleMeasuredBean> stored = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS");
                for (ScaleMeasuredBean s : stored) {
                    sb.append(' ').append(s.getData().getWeight());
                }
                return sb.toString();
            case "BROADCAST_GET_BATTERY_DATA":
                return "battery " + intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", -9);
            // The fat-mode result action is the only registered action not handled above.
            default:
                return "fat mode " + intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_SET_NORMAL_SCALE_MEASURE_FAT_RESULT", false);
        }
    }

    @After
    public void tearDown() {
        ScaleBleService.stop(scale.context);
        PlayedScale.idle();
        scale.stopListening();
    }

    /**
     * The same user is shared with HeightScaleTest. The birthday is exactly 35 years ago, so the
     * age comes out as 35.
     */
    public static BleUser user() {
        BleUser user = new BleUser();
        user.setUserId("u1");
        user.setHeight(175);
        user.setGender(1);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        user.setBirthday(birthday.getTime());
        user.setAlgorithm(4);
        return user;
    }

    /** Starts the service as connectDevice does, and lets the scale connect with its ffe0 service. */
    private void connect(int category) {
        scale.listen(this::describe, "com.dravanex.ble.BROADCAST_CONNECTION_STATE",
                "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA",
                "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA", "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA",
                "com.dravanex.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT");
        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setScaleCategory(category);
        // Category 127, the eight-electrode scale, uses algorithm 7; all others use 4.
        bleScale.setAlgorithm(category == 127 ? 7 : 4);
        ScaleBleService.start(scale.context, bleScale, user());
        scale.service(BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ, BleConst.UUID_IBT_WRITE);
        // The battery characteristic holds 80 for any read of the battery level.
        scale.readable(BleConst.UUID_BATTERY_INFO_SERVICE, BleConst.UUID_BATTERY_INFO_READER, new byte[]{80});
        scale.connect();
    }

    private void send(byte[] frame) {
        scale.send(BleConst.UUID_IBT_READ, frame);
    }

    /** 0x12: [9] scale version, [10] flags (bit0 0.01 kg, bit4 battery, bit5 heart rate), [13] stored count. */
    public static byte[] info(int flags, int storeCount) {
        // Like the height-scale info frame, the count byte is the frame length including the
        // checksum: 18 given bytes plus one.
        return frame(0x12, 19, TYPE, 0, 0, 0, 0, 0, 0, 5, flags, 3, 0, storeCount, 0, 0, 0, 0);
    }

    /** 0x10: weight in 0.01 kg, state 0 live / 1 stable / 2 stable with heart rate, impedances, heart rate. */
    public static byte[] measure(int weight, int state, int r50, int r500, int heartRate) {
        // 7235 becomes 0x1C 0x43, which is 72.35 kg when byte 10 of info has bit 0 set.
        return frame(0x10, 12, TYPE, weight >> 8, weight & 0xff, state, r50 >> 8, r50 & 0xff, r500 >> 8, r500 & 0xff, heartRate);
    }


    /** 0x15 / 0x16: left hand, right hand, left foot, right foot, trunk in 0.1 ohm. */
    private static byte[] segments(int cmd, int... impedances) {
        // Five impedances give 3 + 10 = 13 bytes, and the length byte is 14 to count the checksum
        // frame adds.
        int[] bytes = new int[3 + 2 * impedances.length];
        bytes[0] = cmd;
        bytes[1] = bytes.length + 1;
        bytes[2] = TYPE;
        for (int i = 0; i < impedances.length; i++) {
            // Each impedance is split into high then low byte; for example, 3350 becomes 0x0D
            // 0x16.
            bytes[3 + 2 * i] = impedances[i] >> 8;
            bytes[4 + 2 * i] = impedances[i] & 0xff;
        }
        return frame(bytes);
    }

    @Test
    public void eightElectrodeScaleGivesSegmentData() {
        connect(127);
        send(info(0x01, 0));
        send(measure(7235, 1, 0, 0, 0));
        send(segments(0x15, 3350, 3300, 2750, 2700, 250));
        send(segments(0x16, 3050, 3000, 2500, 2450, 200));

        // The data event comes only after both segment frames have arrived.
        assertEquals(Arrays.asList("state 2", "state 1", "state 5", "state 7", "state 9", "data 72.35"), events);
        BleScaleData data = results.get(0).getData();
        // 3350 in 0.1 ohm steps from the 0x15 frame gives 335.0; the trunk value 200 from the 0x16
        // frame gives 20.0.
        assertEquals(335.0, data.getResistanceLH20(), 1e-9);
        assertEquals(20.0, data.getResistanceT100(), 1e-9);
        assertTrue(data.isEightData());
        // Only a plausible range is checked, since the exact body fat depends on the algorithm.
        assertTrue("body fat " + data.getBodyfat(), data.getBodyfat() > 5 && data.getBodyfat() < 40);
    }

    @Test
    public void dualModeScaleRefusingTheWifiIsReported() {
        connect(130);
        send(info(0x01, 0));
        // sendWIFIInfo must accept the request before the scale's reply is played.
        assertTrue(DecoderAdapterManager.getInstance().getDoubleDecoderAdapter().sendWIFIInfo("home", "", 3, 4));
        // The scale answers with a 0x61 frame whose data byte is 0.
        send(frame(0x61, 4, 0));
        assertEquals(Arrays.asList("state 2", "state 1", "state 5", "state 20", "state 21"), events);
        ScaleBleService.stop(scale.context);
        // Stopping the service must also clear the dual-mode decoder adapter.
        assertEquals(null, DecoderAdapterManager.getInstance().getDoubleDecoderAdapter());
    }
}
