/*
 * Checks the path for an app that runs its own Bluetooth. Frames are fed to the
 * QNBleProtocolHandler built by QNBleApi. The handler answers by asking the app's delegate to
 * write or read characteristics, and it reports results both as local broadcasts and to the data
 * listener. A single events list records delegate calls and broadcasts in the order they happen,
 * so the tests check how the two interleave. Each feed idles the main looper so that posted
 * broadcasts land before the next frame. A second test covers checksum rejection, the weight
 * resolution and a measurement that includes a heart rate.
 */
package com.qn.device.out;

import static com.dravanex.scale.measure.ble.StandardScaleTest.info;
import static com.dravanex.scale.measure.ble.StandardScaleTest.measure;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.measure.ble.StandardScaleTest;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.listener.QNBleProtocolDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An app that does its own BLE: the bytes a standard scale sends, fed to the QNBleProtocolHandler
 * QNBleApi builds, come out as writes and reads through the app's delegate and at its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolHandlerTest {

    /**
     * The handler is prepared with SERVICE, and every frame is fed under it; NOTIFY is the
     * characteristic the scale's measurement frames arrive on.
     */
    private static final String MAC = "C4:12:34:56:78:02";
    private static final String SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY = "0000ffe1-0000-1000-8000-00805f9b34fb";

    /**
     * Shared by the delegate and the broadcast receiver, so a write that happens between two
     * broadcasts shows up between them.
     */
    private final List<String> events = new ArrayList<>();
    private Context context;
    private BroadcastReceiver receiver;
    private QNBleProtocolHandler handler;
    private QNBleApi api;
    private final AppListener app = new AppListener();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Turns each broadcast into a short string; -9 marks an int extra that is missing.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                switch (intent.getAction()) {
                    case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                        events.add("state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9));
                        break;
                    case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                        events.add("weight " + intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0));
                        break;
                    case "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                        ScaleMeasuredBean bean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                        events.add("data " + bean.getData().getWeight() + " heart " + bean.getData().getHeartRate());
                        break;
                    case "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA":
                        events.add("battery " + intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", -9));
                        break;
                    // Only BROADCAST_GET_SN is left in the filter once the other four actions are
                    // matched, so this branch handles the serial number.
                    default:
                        events.add("sn " + intent.getStringExtra("com.dravanex.scale.constant.EXTRA_GET_SN"));
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_SN");
        // Registered here and unregistered in tearDown, so a receiver from one test never hears
        // the next test's broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        api = Licensed.begin("0512", "4");
        api.setDataListener(app);
        QNBleDevice device = AppListener.device(api, MAC, "QN-Scale", 0x0512, 100, 0, 0, 0, 0);
        QNUser user = AppListener.adult(api);
        // Characters 4 to 8 of a full UUID are its 16-bit id, so a write to 0000ffe3-… on byte
        // 0x13 is recorded as "write ffe3 13"; reads record the service and characteristic ids.
        handler = api.buildProtocolHandler(device, user, new QNBleProtocolDelegate() {
            @Override
            public void writeCharacteristicValue(String serviceUUID, String characteristicUUID, byte[] bytes, QNBleDevice device) {
                events.add(String.format("write %s %02X", characteristicUUID.substring(4, 8), bytes[0]));
            }

            @Override
            public void readCharacteristic(String serviceUUID, String characteristicUUID, QNBleDevice device) {
                events.add("read " + serviceUUID.substring(4, 8) + "/" + characteristicUUID.substring(4, 8));
            }
        }, (code, msg) -> { });
        // Binds the handler to the service before any data comes in through onGetBleData.
        handler.prepare(SERVICE);
    }

    @After
    public void tearDown() {
        Licensed.end();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private void feed(String uuid, byte[] value) {
        // The looper idle below is what delivers the broadcasts this frame caused; without it,
        // events would lag one frame behind.
        handler.onGetBleData(SERVICE, uuid, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scaleBytesComeOutThroughTheDelegateAndTheBroadcasts() {
        // The info frame sets flag 0x11, and bit 0 set gives weights in 0.01 kg, so 7235 later
        // reads as 72.35.
        feed(NOTIFY, info(0x11, 0));
        // Battery level characteristic 2a19; the single byte 77 becomes "battery 77".
        feed("00002a19-0000-1000-8000-00805f9b34fb", new byte[]{77});
        feed("00002a25-0000-1000-8000-00805f9b34fb", "SN0042".getBytes());
        // Stage 0 gives a live weight; the stage 1 frame after it gives the final data.
        feed(NOTIFY, measure(7235, 0, 500, 450, 0));
        feed(NOTIFY, measure(7235, 1, 500, 450, 0));

        // Delegate traffic and broadcasts interleave: the two setup writes and both reads come
        // first, and a 0x1F write comes just before state 9.
        assertEquals(Arrays.asList("write ffe3 13", "write ffe3 20", "read 180f/2a19", "read 180a/2a25",
                "state 5", "battery 77", "sn SN0042", "state 6", "weight 72.35", "write ffe3 1F", "state 9", "data 72.35 heart 0"), events);
        // The listener sees the same sequence as the broadcasts, but without delegate calls and
        // without the heart rate.
        assertEquals(Arrays.asList("state 5", "battery 77", "sn SN0042", "state 6", "weight 72.35", "state 9", "data 72.35"), app.events);
    }

    @Test
    public void decoderRulesChecksumRatioAndHeartRate() {
        // Bit 0 clear: the weight comes in 0.1 kg; bit 5: the scale measures the heart rate
        feed(NOTIFY, info(0x20, 0));
        // Drops whatever the info frame produced, so only the frames below are checked.
        events.clear();
        byte[] corrupt = measure(723, 0, 500, 450, 0);
        // Changing one byte of the frame breaks its checksum.
        corrupt[4]++;
        feed(NOTIFY, corrupt);
        assertEquals("a frame with a bad checksum is dropped", Arrays.asList(), events);

        // With bit 0 clear, 723 is read in 0.1 kg, giving 72.3.
        feed(NOTIFY, measure(723, 0, 500, 450, 0));
        feed(NOTIFY, measure(723, 1, 500, 450, 0));
        feed(NOTIFY, measure(723, 2, 500, 450, 68));
        // With the heart rate flag set, stage 1 yields state 8 instead of final data, and stage 2
        // yields state 9 with heart 68; each stage change is answered with a 0x1F write.
        assertEquals(Arrays.asList("state 6", "weight 72.3", "write ffe3 1F", "state 8", "write ffe3 1F", "state 9", "data 72.3 heart 68"), events);
    }
}
