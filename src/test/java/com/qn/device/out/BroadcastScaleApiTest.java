/*
 * Runs a broadcast scale of type 120 through QNBleApi as an app would: build the device from an
 * advert, connect, feed adverts, then disconnect. Adverts reach the SDK as ACTION_DEVICE_APPEAR
 * broadcasts on the LocalBroadcastManager, carrying a ScanResult as BleScanService hands results
 * on, and PlayedScale.idle lets them be handled. AppListener records what the app sees, and the
 * test compares its event list and the two callback codes.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.PlayedScale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A broadcast scale (120) as an app runs it through QNBleApi: "connected" to its adverts, which
 * the scanner hands on, the app gets the live and final weight.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastScaleApiTest {

    private static final String MAC = "C4:12:34:56:78:06";

    @After
    public void tearDown() {
        Licensed.end();
    }

    /** 120: flags at [20] (steady, unit), weight and resistance little-endian, measure code at [29..30]. */
    private static byte[] advert(boolean steady, int weight, int code) {
        // The unit bits are fixed at 1. The weight's high byte is weight >> 8, so only weights up
        // to 65535 fit, and the measure code goes high byte first, unlike the weight.
        int[] values = {2, 0x01, 0x06, 6, 0x09, 'Q', 'N', '-', 'S', '3', 20, 0xFF, 0x13, 0x05, 120, 0, 0, 0, 0, 0,
                (steady ? 1 : 0) | 1 << 1, weight & 0xff, weight >> 8, 0xF4, 0x01, 2, 3, 0, 0, code >> 8, code & 0xff};
        byte[] raw = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            raw[i] = (byte) values[i];
        }
        return raw;
    }

    private static void scanned(byte[] advert) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(BleScanService.ACTION_DEVICE_APPEAR)
                .putExtra(BleScanService.EXTRA_DEVICE_APPEAR, new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC),
                        ScanRecord.parseFromBytes(advert), -60, null)));
        // Lets the receiver handle this advert before the next one is sent.
        PlayedScale.idle();
    }

    @Test
    public void broadcastScaleGivesLiveAndFinalWeight() {
        QNBleApi api = Licensed.begin("0513", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        // The device is built from an unsteady advert, as the first scan would give it.
        QNBleDevice device = api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -60, advert(false, 6540, 0),
                (code, msg) -> { });
        QNUser user = AppListener.adult(api);
        List<Integer> codes = new ArrayList<>();

        api.connectDevice(device, user, (code, msg) -> codes.add(code));
        // One unsteady advert of 6540 shows as "weight 65.40". The steady 7235 advert is then sent
        // twice, and the second copy adds no event, so a repeated final advert is not reported
        // again.
        scanned(advert(false, 6540, 0));
        scanned(advert(true, 7235, 7));
        scanned(advert(true, 7235, 7));
        // Disconnecting after the adverts gives the closing state event, and both the connect and
        // disconnect callbacks report 0.
        api.disconnectDevice(device, (code, msg) -> codes.add(code));
        PlayedScale.idle();

        assertEquals(Arrays.asList("state 6", "weight 65.40", "state 7", "data 72.35", "state 9"), app.events);
        assertEquals(Arrays.asList(0, 0), codes);
    }
}
