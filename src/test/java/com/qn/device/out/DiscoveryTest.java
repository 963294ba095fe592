package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import com.qn.device.listener.QNBleDeviceDiscoveryListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdk.core.internal.config.ConfigHolder;

/**
 * Discovery as an app runs it through QNBleApi, with adverts fed to Robolectric's LE scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private final List<String> events = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private Application context;
    private BluetoothAdapter adapter;
    private QNBleApi api;
    /**
     * Kept as a field because the test changes duplicates and duration later. Those changes are
     * expected to reach discovery without another setConfig.
     */
    private final QNConfig config = new QNConfig();

    @Before
    public void setUp() {
        api = Licensed.begin("0512", "4", "0513", "4", "5F7A", "4", "75AA", "4");
        context = RuntimeEnvironment.getApplication();
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        config.setNotCheckGPS(true);
        ConfigHolder.getInstance().setConfig(config);
        api.setBleDeviceDiscoveryListener(new RecordingListener());
    }

    @After
    public void tearDown() {
        // Stops any scan still running, so the process-wide scanner does not carry it into the
        // next test.
        api.stopBleDeviceDiscovery((code, msg) -> {
        });
        api.setBleDeviceDiscoveryListener(null);
        Licensed.end();
    }

    /**
     * Builds BLE advertising structures: flags (length 2, type 0x01), an optional complete local
     * name (type 0x09) and manufacturer data (type 0xFF). Each length byte counts the type byte
     * plus its payload.
     */
    private static byte[] record(String name, int companyId, byte... data) {
        byte[] nameBytes = name == null ? new byte[0] : name.getBytes();
        // For "QN-Scale1" with 5 data bytes: 3 + (2 + 9) + 4 + 5 = 23 bytes.
        byte[] record = new byte[3 + (name == null ? 0 : 2 + nameBytes.length) + 4 + data.length];
        int i = 0;
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        if (name != null) {
            record[i++] = (byte) (nameBytes.length + 1); record[i++] = 0x09;
            for (byte b : nameBytes) record[i++] = b;
        }
        record[i++] = (byte) (data.length + 3); record[i++] = (byte) 0xFF;
        // Company ID low byte first; 0x0512 goes out as 0x12, 0x05.
        record[i++] = (byte) companyId; record[i++] = (byte) (companyId >> 8);
        System.arraycopy(data, 0, record, i, data.length);
        return record;
    }

    /** A kitchen scale's broadcast: the 0x7A5F mark, 250 g, unit g, steady. */
    private static byte[] kitchenRecord() {
        byte[] record = new byte[20];
        // The length byte 19 covers the remaining 19 of the 20 bytes.
        record[0] = 19; record[1] = (byte) 0xFF; record[2] = 0x7A; record[3] = 0x5F;
        // Weight high byte first at [5..6]: 0x00FA = 250.
        record[5] = 0x00; record[6] = (byte) 250;
        record[10] = (byte) (0x80 | (1 << 1));
        return record;
    }

    /** A broadcast scale (120): steady, kg, 65.40 kg, resistance 480. */
    private static byte[] broadcastRecord() {
        byte[] data = new byte[17];
        data[0] = 120;
        data[6] = 0x03;
        data[7] = (byte) 0x8C; data[8] = 0x19;   // 6540, little-endian
        data[9] = (byte) 0xE0; data[10] = 0x01;  // 480
        return record("QN-S3", 0x0513, data);
    }

    /** A 145 scale's advert: its manufacturer data first, with the AA75 mark; 60.00 kg, steady. */
    private static byte[] okokRecord() {
        byte[] record = new byte[20];
        record[0] = 19; record[1] = (byte) 0xFF; record[2] = (byte) 0xAA; record[3] = 0x75;
        // High byte first here: 0x1770 = 6000, that is 60.00 kg.
        record[6] = 0x17; record[7] = 0x70;
        record[12] = 0x05;
        return record;
    }

    private void advertise(String mac, byte[] record) {
        // RSSI -60 and the current nanoTime stand in for what the radio would report.
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(mac),
                android.bluetooth.le.ScanRecord.parseFromBytes(record), -60, System.nanoTime());
        // What the radio does with an advert: hand it to every running scan
        for (android.bluetooth.le.ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Lets the scan's worker threads and the main looper run until the events settle. */
    private void settle() {
        int seen = -1;
        // Parsed as (round < 50 && seen != events.size()) || round < 5. It always runs 5 rounds,
        // then stops at the first round with no new event, capped at 50 rounds of 20 ms.
        for (int round = 0; round < 50 && seen != events.size() || round < 5; round++) {
            seen = events.size();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // idle() drains only the main looper; sleeping lets the SDK's worker threads post
                // their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Five discoveries started and stopped at once: the scan scheduler holds the fifth stop. */
    private void startAndStopFiveTimes() {
        // Settling after each call keeps every start and stop in order in events.
        for (int i = 0; i < 5; i++) {
            api.startBleDeviceDiscovery((c, m) -> codes.add(c));
            settle();
            api.stopBleDeviceDiscovery((c, m) -> codes.add(c));
            settle();
        }
    }

    private void bluetoothGoesOff() {
        // Only the broadcast is sent; the adapter stays enabled, so starts after this one still
        // scan.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        settle();
    }

    @Test
    public void scannedScalesReachTheirDiscoveryCallbacksAsTheConfigSays() {
        api.startBleDeviceDiscovery((c, m) -> codes.add(c));
        settle();
        advertise("C4:00:00:00:00:01", record("QN-Scale1", 0x0512, new byte[]{100, 0, 0, 0, 0}));
        settle();
        advertise("C4:00:00:00:00:02", broadcastRecord());
        settle();
        advertise("C4:00:00:00:00:03", kitchenRecord());
        settle();
        advertise("C4:00:00:00:00:05", okokRecord());
        settle();
        advertise("C4:00:00:00:00:04", record("Other", 0x0099, new byte[]{1, 2, 3, 4, 5}));
        // A second advert from :01 gives no second event while duplicates are off. The unknown
        // company ID 0x0099 gives none at all.
        advertise("C4:00:00:00:00:01", record("QN-Scale1", 0x0512, new byte[]{100, 0, 0, 0, 0}));
        settle();
        api.stopBleDeviceDiscovery((c, m) -> codes.add(c));
        settle();

        // The broadcast scale reaches both callbacks: first as a broadcast device, then as a
        // device.
        assertEquals(List.of("start", "device C4:00:00:00:00:01 0512 100", "broadcast C4:00:00:00:00:02 0513 65.4",
                "device C4:00:00:00:00:02 0513 120", "kitchen C4:00:00:00:00:03 5F7A 250.0 10", "device C4:00:00:00:00:05 75AA 120", "stop"), events);

        // The scanner is one for the process and keeps the adapter of its first use, so the rules
        // run on in this same test: duplicates by the config, and the configured duration
        events.clear();
        config.setAllowDuplicates(true);
        config.setDuration(4000);
        api.startBleDeviceDiscovery((c, m) -> codes.add(c));
        settle();
        advertise("C4:00:00:00:00:01", record("QN-Scale1", 0x0512, new byte[]{100, 0, 0, 0, 0}));
        settle();
        advertise("C4:00:00:00:00:01", record("QN-Scale1", 0x0512, new byte[]{100, 0, 0, 0, 0}));
        settle();
        // Four seconds matches setDuration(4000) and brings the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle();
        assertEquals(List.of("start", "device C4:00:00:00:00:01 0512 100", "device C4:00:00:00:00:01 0512 100", "stop"), events);

        // Bluetooth off refuses the discovery; nothing seen in time stops it
        events.clear();
        // A duration of 0 still ends a scan that sees nothing, within the seven seconds advanced
        // below.
        config.setDuration(0);
        shadowOf(adapter).setEnabled(false);
        api.startBleDeviceDiscovery((c, m) -> codes.add(c));
        settle();
        assertEquals("Bluetooth off: refused before any scan", List.of(), events);
        assertEquals(com.qn.device.constant.CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), (int) codes.get(codes.size() - 1));

        events.clear();
        shadowOf(adapter).setEnabled(true);
        api.startBleDeviceDiscovery((c, m) -> codes.add(c));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        settle();
        assertEquals(List.of("start", "stop"), events);

        // Five starts within 32 s: the SDK's scan scheduler holds the fifth stop until 32 s
        // after the first of them, the scan running on meanwhile. Bluetooth going off first
        // drops the starts above from its history.
        bluetoothGoesOff();
        events.clear();
        startAndStopFiveTimes();
        // Still on: the scale is seen, which also keeps the scan from timing out. The scheduler
        // reads the wall clock, which the loop above has moved on by a second or two.
        advertise("C4:00:00:00:00:01", record("QN-Scale1", 0x0512, new byte[]{100, 0, 0, 0, 0}));
        settle();
        // 25 s plus the loop's second or two stays short of the 32 s window, so the fifth stop is
        // still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        settle();
        assertEquals(List.of("start", "stop", "start", "stop", "start", "stop", "start", "stop", "start",
                "device C4:00:00:00:00:01 0512 100"), events);
        // These 7 s cross the 32 s mark, so the held stop now runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        settle();
        assertEquals("stop", events.get(events.size() - 1));

        // Bluetooth going off runs a held stop at once; the scan started after it runs on
        bluetoothGoesOff();
        startAndStopFiveTimes();
        bluetoothGoesOff();
        events.clear();
        api.startBleDeviceDiscovery((c, m) -> codes.add(c));
        settle();
        advertise("C4:00:00:00:00:01", record("QN-Scale1", 0x0512, new byte[]{100, 0, 0, 0, 0}));
        settle();
        // 33 s passes any 32 s window with no stop. The held stop already ran at Bluetooth off,
        // and this scan is not held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
        settle();
        assertEquals(List.of("start", "device C4:00:00:00:00:01 0512 100"), events);
    }

    private class RecordingListener implements QNBleDeviceDiscoveryListener {
        @Override
        public void onDeviceDiscover(QNBleDevice device) {
            events.add("device " + device.getMac() + " " + device.getModeId() + " " + device.getDeviceType());
        }

        @Override
        public void onStartScan() {
            events.add("start");
        }

        @Override
        public void onStopScan() {
            events.add("stop");
        }

        @Override
        public void onScanFail(int errorCode) {
            events.add("fail " + errorCode);
        }

        @Override
        public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {
            events.add("broadcast " + device.getMac() + " " + device.getModeId() + " " + device.getWeight());
        }

        @Override
        public void onKitchenDeviceDiscover(QNBleKitchenDevice device) {
            events.add("kitchen " + device.getMac() + " " + device.getModeId() + " " + device.getWeight() + " " + device.getUnit());
        }
    }
}
