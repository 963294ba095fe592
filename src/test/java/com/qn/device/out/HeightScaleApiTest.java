/*
 * Drives two height scales through QNBleApi against PlayedScale peers. The 138 is given an info
 * frame, a live weight frame, a stable frame with height and a stored record, and each frame shows
 * up as one listener event and, for the stable one, one QNScaleData. It is then disconnected
 * before a CP30A (137) connects on its own service, sends one result frame and gets an answer back
 * from the SDK. AppListener collects every event and data object across both devices.
 */
package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.scale.PlayedScale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Height scales as an app runs them through QNBleApi: a 138's weight, height, body data and
 * stored record, then a CP30A's result.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightScaleApiTest {

    private static final String MAC = "C4:12:34:56:78:04";
    private static final String CP30A_MAC = "C4:12:34:56:78:14";

    @After
    public void tearDown() {
        Licensed.end();
    }

    @Test
    public void heightScaleMeasuresWithHeightAndHandsOnItsStoredRecord() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        // Type 138 in the advert data picks the height-scale protocol, and with it the service
        // connected below.
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 138, 0, 0, 0, 0);
        QNUser user = AppListener.adult(api);
        List<Integer> codes = new ArrayList<>();

        api.connectDevice(device, user, (code, msg) -> codes.add(code));
        PlayedScale scale = new PlayedScale(MAC);
        scale.service(HeightScaleConstant.UUID_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_HEIGHT_SCALE_READ,
                HeightScaleConstant.UUID_HEIGHT_SCALE_WRITE);
        scale.connect();
        // Info: 0.01 kg, one stored record; live weight; stable with impedances and 175.0 cm
        scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame(0x12, 18, 138, 0, 0, 0, 0, 0, 0, 3, 0x01, 2, 0, 1, 0, 0, 0));
        scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame(0x10, 17, 138, 0x1B, 0x58, 0, 0x01, 0xF4, 0x01, 0xC2, 0, 0, 0, 0, 0, 0));
        scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame(0x10, 17, 138, 0x1B, 0x58, 1, 0x01, 0xF4, 0x01, 0xC2, 0, 0x06, 0xD6, 0, 0, 0));
        long seconds = 1_700_000_000L;
        // Stored record: the epoch seconds 1,700,000,000 are split into four bytes, lowest first.
        scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame(0x23, 19, 138, 1, (int) seconds, (int) (seconds >> 8),
                (int) (seconds >> 16), (int) (seconds >> 24), 0x1B, 0x58, 0x01, 0xF4, 0x01, 0xC2, 0, 0x06, 0xD6, 2));

        // The live frame gives only a weight; the stable one gives state 9 and the data; the
        // record ends the run.
        assertEquals(Arrays.asList("state 5", "state 6", "weight 70.00", "state 9", "data 70.00", "stored 1"), app.events);
        QNScaleData data = app.data.get(0);
        assertEquals(175.0, data.getHeight(), 1e-9);
        // BMI 70 / 1.75² = 22.86, held to 1e-9 against 22.9, so the value is rounded to one
        // decimal.
        assertEquals(22.9, data.getItemValue(2), 1e-9);
        assertTrue(data.getItemValue(3) > 5);
        // Only the connect result so far; the disconnect and the second connect add their codes
        // later.
        assertEquals(Arrays.asList(0), codes);

        // The CP30A (137) hands on its result, with the height and body fat it measured
        api.disconnectDevice(device, (code, msg) -> codes.add(code));
        // Lets the disconnect finish before the second device connects.
        PlayedScale.idle();
        QNBleDevice cp30a = AppListener.device(api, CP30A_MAC, "QN-Scale", 0x0512, 137, 0, 0, 0, 0);
        api.connectDevice(cp30a, user, (code, msg) -> codes.add(code));
        PlayedScale second = new PlayedScale(CP30A_MAC);
        second.service(HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_READ,
                HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_WRITE);
        second.connect();
        // 0x10: gender, age, height 175.0 cm, fat mode, fat 21.5 %, weight 70.00 kg
        second.send(HeightScaleConstant.UUID_CP30A_HEIGHT_SCALE_READ, frame(0x10, 12, 1, 35, 0x06, 0xD6, 1, 0, 215, 0x1B, 0x58));
        // The SDK writes this fixed answer as soon as the result frame arrives.
        assertEquals("the result is answered", "1F040124", second.lastWrite());
        assertEquals("data 70.00", app.events.get(app.events.size() - 1));
        QNScaleData measured = app.data.get(1);
        // Height and fat come straight from the frame; BMI is worked out again from 70 kg and
        // 175.0 cm, giving 22.9.
        assertEquals(Arrays.asList(175.0, 21.5, 22.9), Arrays.asList(measured.getHeight(), measured.getItemValue(3), measured.getItemValue(2)));
    }
}
