/*
 * Runs a tape ruler through QNBleApi. A QNBleRulerDevice is built from a parsed advert, the API
 * connects to it, and a PlayedScale stands in for the ruler. The ruler's frames go out on the
 * measure characteristic, and a recording listener turns each callback into a string. The test
 * checks the live and final readings with their units, a single disconnect event, and a closed
 * GATT.
 */
package com.qn.device.out;

import static com.dravanex.tape.ble.TapeRulerTest.frame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.PlayedScale;
import com.dravanex.tape.ble.TapeRulerTest;
import com.dravanex.tape.constant.TapeConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The tape ruler as an app runs it through QNBleApi: connect, readings, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class RulerApiTest {

    private static final String MAC = "C4:12:34:56:78:9A";

    /**
     * Filled by TapeRulerTest.RecordingListener in the order its callbacks fire.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        Licensed.end();
    }

    @Test
    public void rulerConnectsMeasuresAndDisconnectsOnce() {
        // Called without a model or method, unlike the scale tests.
        QNBleApi api = Licensed.begin();
        PlayedScale ruler = new PlayedScale(MAC);
        api.setBleRulerListener(new TapeRulerTest.RecordingListener(events));
        // The ruler's advert: its name and the tape service 0xFD00
        BluetoothDevice device = ruler.device;
        // Each AD structure starts with its length, counting the type byte and the data: 8 covers
        // type 0x09 and the seven name bytes, and 3 covers type 0x03 and the two-byte id, low byte
        // first.
        byte[] advert = {8, 0x09, 'E', 'S', '-', 'T', 'a', 'p', 'e', 3, 0x03, 0x00, (byte) 0xFD};
        QNBleRulerDevice rulerDevice = new QNBleRulerDevice();
        // -60 is the RSSI given to the scan result.
        rulerDevice.buildData(new ScanResult(device, ScanRecord.parseFromBytes(advert), -60, null));
        List<Integer> codes = new ArrayList<>();
        // The connection is requested before the played ruler connects, as with the scales.
        api.connectRulerDevice(rulerDevice, (code, msg) -> codes.add(code));
        BluetoothGattService service = ruler.service(UUID.fromString(TapeConst.UUID_TAPE_SERVICE));
        ruler.notifying(service, UUID.fromString(TapeConst.UUID_TAPE_MEASURE_READ));
        ruler.connect();

        UUID measure = UUID.fromString(TapeConst.UUID_TAPE_MEASURE_READ);
        // As the expected events show, frames with the first flag false are live readings; with
        // the first flag true they are results, and the second flag switches the unit from CM to
        // IN.
        ruler.send(measure, frame("052.3", false, false));
        ruler.send(measure, frame("120.5", true, false));
        ruler.send(measure, frame("020.5", true, true));
        api.disconnectRulerDevice(rulerDevice, (code, msg) -> codes.add(code));
        PlayedScale.idle();

        // Exactly one "disconnected" ends the list, even though the ruler is both disconnected and
        // closed.
        assertEquals(Arrays.asList("connecting", "connected", "live 52.3 QNBleRulerUnitCM",
                "result 120.5 QNBleRulerUnitCM", "result 20.5 QNBleRulerUnitIN", "disconnected"), events);
        assertEquals(Arrays.asList(0, 0), codes);
        List<android.bluetooth.BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT for the device must be closed once the disconnect has been handled.
        org.junit.Assert.assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
    }
}
