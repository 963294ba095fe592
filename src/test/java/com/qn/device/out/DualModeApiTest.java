/*
 * Runs a dual-mode scale through connectDeviceSetWiFi against a PlayedScale, then registers it
 * with registerWiFiBleDevice. The info frame answers the connection, the loop idles the looper
 * past the delay before the Wi-Fi is handed on, and each scripted reply lets the SDK send its next
 * command. Both the connect callback and the registration callback write into one code list.
 */
package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static com.dravanex.scale.measure.ble.StandardScaleTest.info;
import static org.junit.Assert.assertEquals;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;
import com.qn.device.constant.CheckStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dual-mode (BLE and Wi-Fi) scale as an app runs it through QNBleApi: connected with the Wi-Fi
 * to hand on, which the scale takes, and registered with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DualModeApiTest {

    private static final String MAC = "C4:12:34:56:78:0B";

    @After
    public void tearDown() {
        Licensed.end();
    }

    @Test
    public void scaleTakesTheWifiAndIsRegistered() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        // Device type 130 in the advert data makes the SDK treat this 0512 device as dual-mode.
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 130, 0, 0, 0, 0);
        QNUser user = AppListener.adult(api);
        List<Integer> codes = new ArrayList<>();

        api.connectDeviceSetWiFi(device, user, new QNWiFiConfig("home", "secret12"), (code, msg) -> codes.add(code));
        PlayedScale scale = new PlayedScale(MAC);
        scale.service(BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ, BleConst.UUID_IBT_WRITE);
        scale.connect();
        scale.send(BleConst.UUID_IBT_READ, info(0x01, 0));
        // The SDK hands the Wi-Fi on two seconds after the connection
        for (int i = 0; i < 7; i++) {
            PlayedScale.idle();
        }
        // Each reply code is one above the command it answers: 0x61 for 0x60 up to 0x67 for 0x66.
        for (int reply : new int[]{0x61, 0x63, 0x65, 0x67}) {
            scale.send(BleConst.UUID_IBT_READ, frame(reply, 4, 1));
        }
        assertEquals(Arrays.asList("13", "20", "60", "62", "64", "66"), scale.commands());
        assertEquals(Arrays.asList("state 5", "state 10", "event 1", "state 11", "event 2"), app.events);

        // Registration reports asynchronously, so await spins the main looper until the callback
        // sets done.
        Licensed.await(done -> api.registerWiFiBleDevice(device, (code, msg) -> {
            codes.add(code);
            done.set(true);
        }));
        // One OK from connecting and one from registering, in that order.
        assertEquals(Arrays.asList(CheckStatus.OK.getCode(), CheckStatus.OK.getCode()), codes);
    }
}
