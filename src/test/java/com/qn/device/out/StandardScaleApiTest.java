/*
 * Runs a standard scale through QNBleApi with a PlayedScale that exposes the IBT service and a
 * battery characteristic. The first test connects with the app's notification in place. It then
 * feeds an info frame, live and final measurements, two stored records and an event frame, sets
 * the fat switch and disconnects. It checks the listener's events, the result codes, the
 * notification's lifecycle and the written command. The second test holds the battery read until
 * it fails and shows that later frames and commands still go through.
 */
package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static com.dravanex.scale.measure.ble.StandardScaleTest.info;
import static com.dravanex.scale.measure.ble.StandardScaleTest.measure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A standard (pregnancy) scale as an app runs it through QNBleApi: connect with the app's
 * notification, live and final weight with body data, stored records, battery, the fat switch and
 * the disconnect; a failed read holds up nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardScaleApiTest {

    private static final String MAC = "C4:12:34:56:78:01";

    @After
    public void tearDown() {
        Licensed.end();
    }

    /** 0x23: record number, seconds since 2000 (little-endian), weight, impedances 500/450, no heart rate. */
    private static byte[] stored(int number, long seconds, int weight) {
        // The seconds go out low byte first through successive shifts, and the weight goes high
        // byte first; 0x01F4 and 0x01C2 are 500 and 450.
        return frame(0x23, 16, 0x21, number, (int) seconds, (int) (seconds >> 8), (int) (seconds >> 16), (int) (seconds >> 24),
                weight >> 8, weight & 0xff, 0x01, 0xF4, 0x01, 0xC2, 0);
    }

    @Test
    public void scaleMeasuresAndTheAppGetsEverything() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        api.setBleConnectionChangeListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 135, 0, 0, 0, 0);
        QNUser user = AppListener.adult(api);
        List<Integer> codes = new ArrayList<>();
        // Set before connecting, so the notification is already showing by the time the scale
        // connects.
        api.setNotificationInfo("Scale", "Connected", (code, msg) -> codes.add(code));
        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

        api.connectDevice(device, user, (code, msg) -> codes.add(code));
        PlayedScale scale = new PlayedScale(MAC);
        scale.service(BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ, BleConst.UUID_IBT_WRITE);
        // Reads of the battery characteristic answer with 80, which becomes "battery 80".
        scale.readable(BleConst.UUID_BATTERY_INFO_SERVICE, BleConst.UUID_BATTERY_INFO_READER, new byte[]{80});
        scale.connect();
        assertEquals("Scale", shadowOf(notifications.getAllNotifications().get(0)).getContentTitle());
        scale.send(BleConst.UUID_IBT_READ, info(0x11, 2));
        // Both impedances are zero, and stage 0 gives only the live weight.
        scale.send(BleConst.UUID_IBT_READ, measure(7235, 0, 0, 0, 0));
        scale.send(BleConst.UUID_IBT_READ, measure(7235, 1, 500, 450, 0));
        scale.send(BleConst.UUID_IBT_READ, stored(1, 700_000_000L, 7100));
        scale.send(BleConst.UUID_IBT_READ, stored(2, 700_086_400L, 7150));
        // Turning fat measurement off sends a command straight away, so lastWrite can be checked
        // right after.
        api.setFatMeasurementSwitch(false, true, (code, msg) -> codes.add(code));
        assertEquals("weight only", "130821010200003F", scale.lastWrite());
        // This 0x14 frame shows up at the listener as "event 14".
        scale.send(BleConst.UUID_IBT_READ, frame(0x14, 8, 0x21, 0, 0, 1, 0));
        api.disconnectDevice(device, (code, msg) -> codes.add(code));
        PlayedScale.idle();

        // The two stored records are reported as a single "stored 2" event.
        assertEquals(Arrays.asList("connecting", "connected", "services", "state 5", "battery 80", "state 6", "weight 72.35",
                "state 9", "data 72.35", "stored 2", "event 14", "disconnecting", "disconnected"), app.events);
        // One code each for setNotificationInfo, connectDevice, setFatMeasurementSwitch and
        // disconnectDevice.
        assertEquals(Arrays.asList(0, 0, 0, 0), codes);
        assertEquals("removed on disconnect", 0, notifications.getAllNotifications().size());
        QNScaleData data = app.data.get(0);
        assertTrue("body fat " + data.getItemValue(3), data.getItemValue(3) > 5 && data.getItemValue(3) < 40);
        // The first stored entry has 71.5 kg, the weight of record 2 (7150).
        assertEquals(71.5, app.stored.get(0).getWeight(), 1e-9);
    }

    @Test
    public void aFailedReadLeavesTheLaterCommandsGoing() {
        QNBleApi api = Licensed.begin("0512", "4");
        AppListener app = new AppListener();
        api.setDataListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 135, 0, 0, 0, 0);
        // Built with a birthday of new Date(0).
        QNUser user = api.buildUser("u1", 175, "male", new java.util.Date(0), (code, msg) -> { });

        api.connectDevice(device, user, (code, msg) -> { });
        PlayedScale scale = new PlayedScale(MAC);
        scale.service(BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ, BleConst.UUID_IBT_WRITE);
        // The battery is read but not answered until the test answers it with an error
        scale.readable(BleConst.UUID_BATTERY_INFO_SERVICE, BleConst.UUID_BATTERY_INFO_READER, null);
        scale.connect();
        scale.send(BleConst.UUID_IBT_READ, info(0x11, 2));
        List<android.bluetooth.BluetoothGatt> gatts = shadowOf(scale.device).getBluetoothGatts();
        android.bluetooth.BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Answers the pending battery read with GATT_FAILURE, so no battery value ever reaches the
        // app.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, gatt.getService(BleConst.UUID_BATTERY_INFO_SERVICE)
                .getCharacteristic(BleConst.UUID_BATTERY_INFO_READER), android.bluetooth.BluetoothGatt.GATT_FAILURE);
        PlayedScale.idle();
        scale.send(BleConst.UUID_IBT_READ, measure(7235, 1, 500, 450, 0));
        api.setFatMeasurementSwitch(false, true, (code, msg) -> { });

        assertEquals("a later command is written", "130821010200003F", scale.lastWrite());
        // No battery event appears, yet the final measurement and the fat switch write both still
        // go through after the failed read.
        assertEquals(Arrays.asList("state 5", "state 9", "data 72.35"), app.events);
    }
}
