/*
 * Exercises ScaleBroadcastService, which never opens a GATT link and works only from adverts.
 * `start` registers `describe` for the connection, weight and data broadcasts and starts the
 * service for a category. `advertise` turns an int array into raw record bytes and delivers it
 * through LocalBroadcastManager as the scanner's device-appear intent, then drains the main looper
 * so the service has reacted before the test goes on. One test reads the request count of the
 * shadowed LE advertiser to see the phone answer, and the other checks the event order of a
 * one-to-one scale binding and measuring.
 */
package com.dravanex.scale.measure.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.measure.ble.StandardScaleTest;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleMeasuredBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Broadcast scales, which never connect: their adverts, as the scanner hands them on, become the
 * presenter's broadcasts; the phone answers by advertising.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastScaleTest {

    private static final String MAC = "C4:12:34:56:78:06";

    private final PlayedScale scale = new PlayedScale(MAC);

    private String describe(Intent intent) {
        String action = intent.getAction();
        switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "BROADCAST_CONNECTION_STATE":
                return "state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9);
            case "BROADCAST_GET_REAL_TIME_WEIGHT":
                return "weight " + intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0);
            default:
                ScaleMeasuredBean bean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                // Body fat is reduced to a test against 5, so the assertion proves a composition
                // was computed without pinning its value.
                return "data " + bean.getData().getWeight() + " fat " + (bean.getData().getBodyfat() > 5);
        }
    }

    @After
    public void tearDown() {
        ScaleBroadcastService.stop(scale.context);
        PlayedScale.idle();
        scale.stopListening();
    }

    private void start(int category) {
        scale.listen(this::describe, "com.dravanex.ble.BROADCAST_CONNECTION_STATE",
                "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setModelId("0513");
        bleScale.setScaleCategory(category);
        bleScale.setAlgorithm(4);
        ScaleBroadcastService.start(scale.context, bleScale, StandardScaleTest.user(), true);
    }

    /** The scanner hands an advert of this scale on. */
    private void advertise(int[] record) {
        byte[] raw = new byte[record.length];
        for (int i = 0; i < record.length; i++) {
            // The cast keeps the low eight bits, so 0xFF becomes -1 as a Java byte.
            raw[i] = (byte) record[i];
        }
        LocalBroadcastManager.getInstance(scale.context).sendBroadcast(new Intent(BleScanService.ACTION_DEVICE_APPEAR)
                .putExtra(BleScanService.EXTRA_DEVICE_APPEAR, new ScanResult(scale.device, ScanRecord.parseFromBytes(raw), -60, null)));
        PlayedScale.idle();
    }

    /** 120: flags, weight and resistance little-endian, versions, measure code. */
    private static int[] advert120(boolean steady, int unit, int weight, int code) {
        // AD structures: flags (length 2), the name "QN-S3" (length 6), then manufacturer data
        // (length 20) with company bytes 0x13 0x05 and 17 payload bytes. Steady is bit 0 and the
        // unit starts at bit 1. Weight is low byte first while the code is high byte first; e.g.
        // (true, 1, 7235, 7) gives flags 3, weight bytes 0x43 0x1C, code bytes 0x00 0x07.
        return new int[]{2, 0x01, 0x06, 6, 0x09, 'Q', 'N', '-', 'S', '3', 20, 0xFF, 0x13, 0x05, 0, 0, 0, 0, 0, 0,
                (steady ? 1 : 0) | unit << 1, weight & 0xff, weight >> 8, 0xF4, 0x01, 2, 3, 0, 0, code >> 8, code & 0xff};
    }

    @Test
    public void phoneAnswersAScaleShowingAnotherUnitByAdvertising() {
        start(120);
        // A first steady advert in kg, so the count taken next is a baseline.
        advertise(advert120(true, 1, 7235, 7));
        BluetoothAdapter adapter = scale.context.getSystemService(BluetoothManager.class).getAdapter();
        // Taken after the first advert so the assertion counts only the answer to the advert that
        // follows.
        int answers = shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount();
        // The scale shows lb: the phone advertises for the app's kg
        advertise(advert120(false, 2, 6540, 0));
        assertEquals(answers + 1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }

    @Test
    public void oneToOneScaleBindsAndGivesOneResultPerMeasureCode() {
        start(124);
        // 124: AA BB mark, time, phone id FFFFFF (unbound), steady kg with resistance, weight, measure code
        int[] advert = {2, 0x01, 0x06, 0x1B, 0xFF, 0x13, 0x05, 0xAA, 0xBB, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0xFF, 0xFF, 0xFF, 0x01 | 1 << 1 | 1 << 5, 0, 0x43, 0x1C, 3, 0, 0, 0, 9};
        advertise(advert);
        // The same advert twice with one measure code (9) must give one data broadcast, not two.
        advertise(advert);

        // Bytes 0x43 0x1C read low byte first give 7235, the 72.35 kg of the data event.
        assertEquals(Arrays.asList("state 1", "state 7", "data 72.35 fat true", "state 9"), scale.events);
        // The service reports itself connected after binding, though no GATT link exists.
        assertTrue(ScaleBroadcastService.isConnected(scale.context));
    }
}
