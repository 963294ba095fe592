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
import java.util.Calendar;
import java.util.List;

/**
 * A height scale (138) as an app runs it through QNBleApi: weight, height and body data, and the
 * stored record.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightScaleApiTest {

    private static final String MAC = "C4:12:34:56:78:04";

    @After
    public void tearDown() {
        Licensed.end();
    }

    @Test
    public void heightScaleMeasuresWithHeightAndHandsOnItsStoredRecord() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 138, 0, 0, 0, 0);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        QNUser user = api.buildUser("u1", 175, "male", birthday.getTime(), (code, msg) -> { });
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
        scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame(0x23, 19, 138, 1, (int) seconds, (int) (seconds >> 8),
                (int) (seconds >> 16), (int) (seconds >> 24), 0x1B, 0x58, 0x01, 0xF4, 0x01, 0xC2, 0, 0x06, 0xD6, 2));

        assertEquals(Arrays.asList("state 5", "state 6", "weight 70.00", "state 9", "data 70.00", "stored 1"), app.events);
        QNScaleData data = app.data.get(0);
        assertEquals(175.0, data.getHeight(), 1e-9);
        assertEquals(22.9, data.getItemValue(2), 1e-9);
        assertTrue(data.getItemValue(3) > 5);
        assertEquals(Arrays.asList(0), codes);
    }
}
