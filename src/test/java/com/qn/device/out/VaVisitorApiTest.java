/*
 * Checks that a visitor's measurement on an eight-electrode VA scale (type 134) is adjusted with
 * the user's previous result. The test first works out that previous result itself through
 * BleScaleData.calcEightData and QNScaleData.convertData, and keeps only its hmac on the
 * AppListener. After the scale sends the visitor's packets, the SDK writes the adjusted data back
 * with command 0x1C and delivers a single measurement to the app.
 */
package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.model.BleScaleData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A visitor on an eight-electrode VA scale (134), through QNBleApi: the measurement is adjusted
 * with the app's last hmac of the user, smoothed by the scale, and handed to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class VaVisitorApiTest {

    private static final String MAC = "C4:12:34:56:78:13";
    private static final int TYPE = 0x30;

    private PlayedScale scale;

    @After
    public void tearDown() {
        Licensed.end();
    }

    private void send(int... frame) {
        scale.send(BleConst.UUID_IBT_READ_1, frame(frame));
    }

    @Test
    public void visitorMeasurementIsAdjustedWithTheUsersLastData() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 134, 0, 0, 0, 0);
        QNUser user = AppListener.adult(api);
        // The user's last eight-electrode measurement, as the app kept its hmac
        BleScaleData last = new BleScaleData();
        // The previous result is 72.0 kg at the current time, worked out for the user's BleUser by
        // calcEightData before its hmac is taken.
        last.setWeight(72.0);
        last.setMeasureTime(new java.util.Date());
        last.setMethod(7);
        AppListener.eightElectrodes(last);
        last.calcEightData(user.toBleUser(user, true), false);
        app.lastHmac = new QNScaleData().convertData(device, last, user).getHmac();
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user);
        config.setVisitor(true);

        api.connectUserScaleDevice(device, config, (code, msg) -> { });
        scale = new PlayedScale(MAC);
        scale.service(BleConst.UUID_IBT_SERVICES_1, BleConst.UUID_IBT_READ_1, BleConst.UUID_IBT_WRITE_1);
        scale.connect();
        send(0x12, 20, TYPE, 0, 0, 0, 0, 0, 0, 7, 0x01, 4, 0, 0, 0, 0, 0, 0, 0);
        send(0x14, 9, TYPE, 0, 0, 1, 0, 0);
        send(0x21, 5, TYPE, 1);
        // 0xFE is the visitor's index; the scale confirms the visit at position 2.
        send(0xA1, 6, 2, 0xFE, 1);
        // The visitor (0xFE) measures: three 0x10 packets, then 0x15 and 0x16
        send(0x10, 20, 0xFE, 0, 0x31, 0x1C, 0x43, 0x0D, 0x16, 0x0B, 0xEA, 0x0C, 0xE4, 0x0B, 0xB8, 0x0A, 0xBE, 0x09, 0x92);
        send(0x10, 20, 0xFE, 0, 0x32, 0x0A, 0x8C, 0x09, 0x60, 0, 0xFA, 0, 0xC8, 0x0D, 0x16, 0x0B, 0xEA, 0x0C, 0xE4);
        send(0x10, 20, 0xFE, 0, 0x33, 0x0A, 0xBE, 0x09, 0x92, 0x0A, 0x8C, 0x09, 0x60, 0, 0xFA, 0x00, 0xDC, 0, 0);
        send(0x15, 16, TYPE, 0, 236, 0x02, 0x26, 0x15, 0x18, 8, 33, 0x06, 0x40, 0, 180);
        send(0x16, 16, TYPE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        PlayedScale.idle();
        // The write after the packets starts with 0x1C, the adjusted result sent back to the
        // scale, which acknowledges it with 0x1E.
        assertEquals("the adjusted data goes to the scale", "1C", String.format("%02X", scale.writes.get(scale.writes.size() - 1)[0]));
        send(0x1E, 5, TYPE, 1);

        // There is a single "data" event, with no live weight events before it.
        assertEquals(Arrays.asList("event 14", "event 6", "state 9", "data 72.35"), app.events);
        assertTrue(app.data.get(0).getItemValue(3) > 5);
    }
}
