/*
 * Drives TapeBleService for one tape ruler through Robolectric's shadowed GATT and checks the
 * events reaching a QNBleRulerListener through RulerReceiver. `setUp` builds the ruler device from
 * an advert and registers the receiver with a RecordingListener. `start` launches the service,
 * takes the last GATT the shadow device opened and its callback, and adds a service with a
 * notifying measure characteristic. Tests call that callback directly for connection changes and
 * notifications, and `idle` runs the main looper after each so posted work is done before the next
 * step. `tearDown` stops the service, clears the enable callback on the BleCallbackManager
 * singleton and unregisters the receiver.
 */
package com.dravanex.tape.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.os.Parcel;

import com.dravanex.qnble.blemanage.profile.BleCallbackManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.tape.constant.TapeConst;
import com.dravanex.tape.model.TapeMeasureResult;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerData;
import com.qn.device.out.QNBleRulerDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.ruler.receiver.RulerReceiver;

/**
 * A tape ruler played through Robolectric's Bluetooth shadows, from connect to readings and
 * disconnect, as the app's QNBleRulerListener sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class TapeRulerTest {

    private static final String MAC = "C4:12:34:56:78:9A";
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902) that a notification
     * subscription writes.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Filled in order by RecordingListener and compared whole by each test.
     */
    private final List<String> events = new ArrayList<>();
    private Application context;
    private BluetoothDevice device;
    private RulerReceiver receiver;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private BluetoothGattCharacteristic measure;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Newer Android versions require these permissions before the service may scan or connect.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);

        // The ruler's advert: its name and the tape service 0xFD00
        byte[] advert = {8, 0x09, 'E', 'S', '-', 'T', 'a', 'p', 'e', 3, 0x03, 0x00, (byte) 0xFD};
        QNBleRulerDevice ruler = new QNBleRulerDevice();
        ruler.buildData(new ScanResult(device, ScanRecord.parseFromBytes(advert), -60, null));
        assertEquals(TapeConst.TAPE_INTERNAL_MODE, ruler.getModeId());

        receiver = new RulerReceiver();
        receiver.setListener(new RecordingListener(events));
        receiver.setDevice(ruler);
        receiver.register(context);
    }

    @After
    public void tearDown() {
        TapeBleService.stop(context);
        BleCallbackManager.getInstance().setEnableCallBack(null);
        receiver.unregister(context);
    }

    /** Starts the tape service as connectRulerDevice does and picks up the GATT it opened. */
    private void start(boolean withTapeService) {
        TapeUser user = new TapeUser();
        user.setUserId("");
        user.setMac(MAC);
        user.setInternalModel(TapeConst.TAPE_INTERNAL_MODE);
        user.setBluetoothName(TapeConst.TAPE_NAME);
        TapeBleService.start(context, user);
        idle();
        // The newest GATT is the one this start opened.
        gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        callback = shadowOf(gatt).getGattCallback();

        // A random UUID gives a device without the tape service.
        UUID serviceUuid = withTapeService ? UUID.fromString(TapeConst.UUID_TAPE_SERVICE) : UUID.randomUUID();
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measure = new BluetoothGattCharacteristic(UUID.fromString(TapeConst.UUID_TAPE_MEASURE_READ),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Without this descriptor there would be nothing for the subscription to write to.
        measure.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measure);
        // Made discoverable so the service discovery that follows a connection finds it.
        shadowOf(gatt).addDiscoverableService(service);
    }

    private void connect() {
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    private void notifyFrame(byte[] value) {
        measure.setValue(value);
        // The value is set on the characteristic and passed in too, so either way of reading it
        // sees the same bytes.
        callback.onCharacteristicChanged(gatt, measure, value);
        idle();
    }

    /** A 20-byte tape frame: '*', five ASCII characters of the value, flags, 'S' or 'R', 'M' or 'I', LF. */
    public static byte[] frame(String value, boolean saved, boolean inch) {
        // '*', 17 zeros, CR and LF: 20 bytes. The writes to 17 and 18 overwrite the last zero and
        // the CR, and LF stays last.
        byte[] frame = "*00000000000000000\r\n".getBytes(StandardCharsets.US_ASCII);
        // Copies exactly five characters, so a shorter value throws IndexOutOfBoundsException.
        System.arraycopy(value.getBytes(StandardCharsets.US_ASCII), 0, frame, 1, 5);
        frame[17] = (byte) (saved ? 'S' : 'R');
        frame[18] = (byte) (inch ? 'I' : 'M');
        frame[19] = '\n';
        return frame;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splitFramesAreJoinedAndDeviceRequestedDisconnectIsReportedOnce() {
        start(true);
        shadowOf(gatt).allowCharacteristicNotification(measure);
        connect();
        byte[] first = frame("031.0", true, false);
        byte[] second = frame("012.0", false, false);
        byte[] tailAndNext = new byte[12 + 20];
        // The first frame arrives in pieces of 4, 4 and 12 bytes, and its last 12 bytes share one
        // notification with the whole second frame.
        System.arraycopy(first, 8, tailAndNext, 0, 12);
        System.arraycopy(second, 0, tailAndNext, 12, 20);
        notifyFrame(Arrays.copyOfRange(first, 0, 4));
        notifyFrame(Arrays.copyOfRange(first, 4, 8));
        notifyFrame(tailAndNext);

        byte[] bye = frame("000.0", false, false);
        // A '1' in flag byte 15 marks the frame the ruler sends before it drops the link.
        bye[15] = '1';
        notifyFrame(bye);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();

        // Only the saved frame gives a result, and the link loss after the marked frame gives a
        // single "disconnected".
        assertEquals(Arrays.asList("connecting", "connected", "result 31.0 QNBleRulerUnitCM", "disconnected"), events);
    }

    @Test
    public void resultEqualsItsCopyFromAParcelAndNothingElse() {
        TapeMeasureResult result = new TapeMeasureResult();
        result.setMac("C4:00:00:00:00:07");
        result.setBluetoothName("QN-Tape");
        result.setValue(12.5);
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Rewinds the parcel so the copy is read from the start.
        parcel.setDataPosition(0);
        TapeMeasureResult copy = TapeMeasureResult.CREATOR.createFromParcel(parcel);
        assertEquals(result, copy);
        assertEquals(result.hashCode(), copy.hashCode());
        assertFalse(result.equals(null));
        assertFalse(result.equals("C4:00:00:00:00:07"));
    }

    @Test
    public void connectTimeoutFailsTheConnection() {
        start(true);
        // 15 seconds pass without a connection, so the service's connect timeout must be shorter
        // than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(Arrays.asList("connecting", "connect fail", "disconnected"), events);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void lostLinkReachesTheListener() {
        start(true);
        shadowOf(gatt).allowCharacteristicNotification(measure);
        connect();
        // Status 8 is a failure code rather than GATT_SUCCESS.
        callback.onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(Arrays.asList("connecting", "connected", "disconnected"), events);
    }

    @Test
    public void deviceWithoutTheTapeServiceIsDropped() {
        start(false);
        connect();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals(Arrays.asList("connecting", "connected", "disconnected"), events);
        // A device lacking the tape service is disconnected and its GATT closed.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void failedSubscriptionIsReported() {
        BluetoothGatt[] failed = new BluetoothGatt[1];
        // Set before start so the service reports the GATT whose subscription fails; here
        // notification was never allowed on the shadow.
        BleCallbackManager.getInstance().setEnableCallBack(g -> failed[0] = g);
        start(true);
        connect();
        assertSame(gatt, failed[0]);
    }

    /** Writes down what reaches the app's ruler listener. */
    public static class RecordingListener implements QNBleRulerListener {
        private final List<String> events;

        public RecordingListener(List<String> events) {
            this.events = events;
        }

        @Override
        public void onRulerDeviceDiscover(QNBleRulerDevice device) {
            events.add("discover");
        }

        @Override
        public void onRulerConnecting(QNBleRulerDevice device) {
            events.add("connecting");
        }

        @Override
        public void onRulerConnected(QNBleRulerDevice device) {
            events.add("connected");
        }

        @Override
        public void onGetReceiveRealTimeData(QNBleRulerData data, QNBleRulerDevice device) {
            events.add("live " + data.getValue() + " " + data.getUnit());
        }

        @Override
        public void onGetReceiveResultData(QNBleRulerData data, QNBleRulerDevice device) {
            events.add("result " + data.getValue() + " " + data.getUnit());
        }

        @Override
        public void onRulerDisconnected(QNBleRulerDevice device) {
            events.add("disconnected");
        }

        @Override
        public void onRulerConnectFail(QNBleRulerDevice device) {
            events.add("connect fail");
        }
    }
}
