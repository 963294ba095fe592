package com.dravanex.scale.measure.ble;

import static org.junit.Assert.assertEquals;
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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * A standard scale (and its dual-mode and eight-electrode kinds) played through Robolectric's
 * Bluetooth shadows, read at the broadcasts the presenter sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StandardScaleTest {

    private static final String MAC = "C4:12:34:56:78:01";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int TYPE = 0x21;

    private final List<String> events = new ArrayList<>();
    private final List<byte[]> writes = new ArrayList<>();
    private final List<ScaleMeasuredBean> results = new ArrayList<>();
    private Application context;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private BluetoothGattCharacteristic notify;
    private BluetoothGattCharacteristic battery;
    private BroadcastReceiver receiver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                String key = action.substring(action.lastIndexOf('.') + 1);
                switch (key) {
                    case "BROADCAST_CONNECTION_STATE":
                        events.add("state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9));
                        break;
                    case "BROADCAST_GET_REAL_TIME_WEIGHT":
                        events.add("weight " + intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0));
                        break;
                    case "BROADCAST_GET_REAL_TIME_DATA":
                        ScaleMeasuredBean bean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                        results.add(bean);
                        events.add("data " + bean.getData().getWeight());
                        break;
                    case "BROADCAST_GET_STORE_DATA":
                        ArrayList<ScaleMeasuredBean> stored = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS");
                        StringBuilder sb = new StringBuilder("stored");
                        for (ScaleMeasuredBean s : stored) {
                            sb.append(' ').append(s.getData().getWeight());
                        }
                        events.add(sb.toString());
                        break;
                    case "BROADCAST_GET_BATTERY_DATA":
                        events.add("battery " + intent.getIntExtra("com.dravanex.scale.constant.EXTRA_BATTERY_DATA", -9));
                        break;
                    case "BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT":
                        events.add("fat mode " + intent.getBooleanExtra("com.dravanex.scale.constant.EXTRA_SET_NORMAL_SCALE_MEASURE_FAT_RESULT", false));
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"com.dravanex.ble.BROADCAST_CONNECTION_STATE",
                "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA",
                "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA", "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA",
                "com.dravanex.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        ScaleBleService.stop(context);
        idle();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static BleUser user() {
        BleUser user = new BleUser();
        user.setUserId("u1");
        user.setHeight(175);
        user.setGender(1);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        user.setBirthday(birthday.getTime());
        user.setAlgorithm(4);
        return user;
    }

    /** Starts the service as connectDevice does, and lets the scale connect with its ffe0 service. */
    private void connect(int category) {
        BleScale scale = new BleScale();
        scale.setMac(MAC);
        scale.setScaleCategory(category);
        scale.setAlgorithm(category == 127 ? 7 : 4);
        ScaleBleService.start(context, scale, user());
        idle();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        callback = shadowOf(gatt).getGattCallback();

        BluetoothGattService service = new BluetoothGattService(BleConst.UUID_IBT_SERVICES, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(BleConst.UUID_IBT_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConst.UUID_IBT_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0) {
            @Override
            public boolean setValue(byte[] value) {
                writes.add(value);
                return super.setValue(value);
            }
        });
        BluetoothGattService batteryService = new BluetoothGattService(BleConst.UUID_BATTERY_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery = new BluetoothGattCharacteristic(BleConst.UUID_BATTERY_INFO_READER,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        battery.setValue(new byte[]{80});
        batteryService.addCharacteristic(battery);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).addDiscoverableService(batteryService);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    private void send(byte[] frame) {
        notify.setValue(frame);
        callback.onCharacteristicChanged(gatt, notify, frame);
        idle();
    }

    /** A frame as the scale sends it: the bytes, then their sum. */
    public static byte[] frame(int... bytes) {
        byte[] frame = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
            frame[bytes.length] += frame[i];
        }
        return frame;
    }

    /** 0x12: [9] scale version, [10] flags (bit0 0.01 kg, bit4 battery, bit5 heart rate), [13] stored count. */
    public static byte[] info(int flags, int storeCount) {
        return frame(0x12, 19, TYPE, 0, 0, 0, 0, 0, 0, 5, flags, 3, 0, storeCount, 0, 0, 0, 0);
    }

    /** 0x10: weight in 0.01 kg, state 0 live / 1 stable / 2 stable with heart rate, impedances, heart rate. */
    public static byte[] measure(int weight, int state, int r50, int r500, int heartRate) {
        return frame(0x10, 12, TYPE, weight >> 8, weight & 0xff, state, r50 >> 8, r50 & 0xff, r500 >> 8, r500 & 0xff, heartRate);
    }

    /** 0x23: record number, seconds since 2000 (little-endian), weight, impedances, heart rate. */
    private static byte[] stored(int number, long seconds, int weight) {
        return frame(0x23, 16, TYPE, number, (int) seconds, (int) (seconds >> 8), (int) (seconds >> 16), (int) (seconds >> 24),
                weight >> 8, weight & 0xff, 0x01, 0xF4, 0x01, 0xC2, 0);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private List<String> writtenCommands() {
        List<String> commands = new ArrayList<>();
        for (byte[] write : writes) {
            commands.add(String.format("%02X", write[0]));
        }
        return commands;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void standardScaleMeasuresAndHandsOnStoredRecordsAndBattery() {
        connect(100);
        send(info(0x11, 2));
        assertEquals(Arrays.asList("13", "20", "22"), writtenCommands());
        assertEquals("unit kg, fat measurement as the scale has it", "130821010000003D", hex(writes.get(0)));

        send(measure(7012, 0, 0, 0, 0));
        send(measure(7235, 0, 0, 0, 0));
        send(measure(7235, 1, 500, 450, 0));
        send(measure(7235, 1, 500, 450, 0));
        assertEquals("the stable weight is acked", "1F05211055", hex(writes.get(writes.size() - 1)));
        // Two records, oldest first as the scale keeps them
        send(stored(1, 700_000_000L, 7100));
        send(stored(2, 700_086_400L, 7150));

        assertTrue(ScaleBleService.setMeasureFatMode(context, false));
        assertEquals("weight only", "130821010200003F", hex(writes.get(writes.size() - 1)));
        send(frame(0x14, 8, TYPE, 0, 0, 1, 0));
        ScaleBleService.stop(context);
        idle();

        assertEquals(Arrays.asList("state 2", "state 1", "state 5", "battery 80", "state 6", "weight 70.12", "weight 72.35",
                "state 9", "data 72.35", "stored 71.5 71.0", "fat mode true", "state 3", "state 0"), events);
        BleScaleData data = results.get(0).getData();
        assertTrue("body fat " + data.getBodyfat(), data.getBodyfat() > 5 && data.getBodyfat() < 40);
        assertEquals(72.35 / (1.75 * 1.75), data.getBmi(), 0.06);
    }

    /** 0x15 / 0x16: left hand, right hand, left foot, right foot, trunk in 0.1 ohm. */
    private static byte[] segments(int cmd, int... impedances) {
        int[] bytes = new int[3 + 2 * impedances.length];
        bytes[0] = cmd;
        bytes[1] = bytes.length + 1;
        bytes[2] = TYPE;
        for (int i = 0; i < impedances.length; i++) {
            bytes[3 + 2 * i] = impedances[i] >> 8;
            bytes[4 + 2 * i] = impedances[i] & 0xff;
        }
        return frame(bytes);
    }

    @Test
    public void eightElectrodeScaleGivesSegmentData() {
        connect(127);
        send(info(0x01, 0));
        send(measure(7235, 1, 0, 0, 0));
        send(segments(0x15, 3350, 3300, 2750, 2700, 250));
        send(segments(0x16, 3050, 3000, 2500, 2450, 200));

        assertEquals(Arrays.asList("state 2", "state 1", "state 5", "state 7", "state 9", "data 72.35"), events);
        BleScaleData data = results.get(0).getData();
        assertEquals(335.0, data.getResistanceLH20(), 1e-9);
        assertEquals(20.0, data.getResistanceT100(), 1e-9);
        assertTrue(data.isEightData());
        assertTrue("body fat " + data.getBodyfat(), data.getBodyfat() > 5 && data.getBodyfat() < 40);
    }

    @Test
    public void dualModeScaleTakesTheWifiOrReportsTheFailure() {
        connect(130);
        send(info(0x01, 0));
        writes.clear();
        assertTrue(DecoderAdapterManager.getInstance().getDoubleDecoderAdapter().sendWIFIInfo("home", "secret12", 3, 4));
        send(frame(0x61, 4, 1));
        send(frame(0x63, 4, 1));
        send(frame(0x65, 4, 1));
        send(frame(0x67, 4, 1));
        assertEquals(Arrays.asList("60", "62", "64", "66"), writtenCommands());
        // The name goes in Base64, the password as it is
        assertEquals("aG9tZQ==", new String(Arrays.copyOfRange(writes.get(1), 3, 11)));
        assertEquals("secret12", new String(Arrays.copyOfRange(writes.get(3), 3, 11)));

        assertTrue(DecoderAdapterManager.getInstance().getDoubleDecoderAdapter().sendWIFIInfo("home", "", 3, 4));
        send(frame(0x61, 4, 0));
        assertEquals(Arrays.asList("state 2", "state 1", "state 5", "state 20", "state 22", "state 20", "state 21"), events);

        ScaleBleService.stop(context);
        assertEquals(null, DecoderAdapterManager.getInstance().getDoubleDecoderAdapter());
    }
}
