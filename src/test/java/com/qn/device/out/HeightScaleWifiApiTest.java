/*
 * Connects a 138 height scale with a Wi-Fi config that also carries a server address, then plays
 * the scale's side of the exchange. After the info frame and the delay, each scripted reply lets
 * the SDK move on to its next command. The test checks both the full command sequence and the
 * events the app sees.
 */
package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;

import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.scale.PlayedScale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A height scale connected through QNBleApi's connectDeviceSetWiFi takes the Wi-Fi, the server,
 * the OTA server and the key.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightScaleWifiApiTest {

    private static final String MAC = "C4:12:34:56:78:14";

    @After
    public void tearDown() {
        Licensed.end();
    }

    @Test
    public void heightScaleTakesTheWifiAndServers() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 138, 0, 0, 0, 0);
        QNUser user = AppListener.adult(api);

        // The third argument is the server address, which the two-argument dual-mode config does
        // not pass.
        api.connectDeviceSetWiFi(device, user, new QNWiFiConfig("home", "secret12", "http://s.io"), (code, msg) -> { });
        PlayedScale scale = new PlayedScale(MAC);
        scale.service(HeightScaleConstant.UUID_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_HEIGHT_SCALE_READ,
                HeightScaleConstant.UUID_HEIGHT_SCALE_WRITE);
        scale.connect();
        scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame(0x12, 18, 138, 0, 0, 0, 0, 0, 0, 3, 0x01, 2, 0, 0, 0, 0, 0));
        // The SDK hands the Wi-Fi on two seconds after the connection, and the scale answers at once
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        // Replies in the order the commands go out; 0x71 is sent twice because 0x70 is sent twice.
        for (int reply : new int[]{0x61, 0x63, 0x65, 0x67, 0x74, 0x69, 0x6B, 0x6F, 0x71, 0x71, 0x73}) {
            scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame(reply, 4, 1));
        }

        // The first six commands match the dual-mode scale's; the seven after 66 are the extra
        // steps this scale receives.
        assertEquals(Arrays.asList("13", "20", "60", "62", "64", "66", "75", "68", "6A", "6E", "70", "70", "72"), scale.commands());
        // The app sees the same events as the dual-mode scale, despite the longer exchange.
        assertEquals(Arrays.asList("state 5", "state 10", "event 1", "state 11", "event 2"), app.events);
    }
}
