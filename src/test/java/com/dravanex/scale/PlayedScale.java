package com.dravanex.scale;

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

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

/**
 * A scale played through Robolectric's Bluetooth shadows: its GATT services, the frames it
 * notifies, the commands the SDK writes to it, and the local broadcasts the SDK sends about it.
 */
public class PlayedScale {

    /**
     * The Client Characteristic Configuration descriptor (0x2902), which the SDK writes to switch
     * notifications on.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Application context = RuntimeEnvironment.getApplication();
    public final List<byte[]> writes = new ArrayList<>();
    /** The characteristic each of the writes went to. */
    public final List<UUID> writeTargets = new ArrayList<>();
    public final List<String> events = new ArrayList<>();
    public final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private BroadcastReceiver receiver;
    private boolean playing;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;

    public PlayedScale(String mac) {
        // The connect and scan permissions that newer Android versions check before any GATT or
        // scan call.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
    }

    /** Records each broadcast of these actions as the line describe gives. */
    public void listen(Function<Intent, String> describe, String... actions) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(describe.apply(intent));
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Only local broadcasts are seen, the kind the presenter sends.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public void stopListening() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /** A service with a notify characteristic and, if given, a write one whose commands are recorded. */
    public BluetoothGattService service(UUID uuid, UUID notify, UUID write) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifying(service, notify);
        if (write != null) {
            // The write characteristic is built the same way, so commands sent to it are recorded
            // with their UUID.
            notifying(service, write);
        }
        services.add(service);
        return service;
    }

    /**
     * Adds a characteristic that notifies, indicates, can be read and written; what the SDK
     * writes to it is recorded, with its UUID.
     */
    public BluetoothGattCharacteristic notifying(BluetoothGattService service, UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                        | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override
            public boolean setValue(byte[] value) {
                // playing is set only inside hold(). Values the scale itself holds are not logged
                // as SDK writes.
                if (!playing) {
                    writes.add(value);
                    writeTargets.add(uuid);
                }
                // The value is kept either way, so later reads return it.
                return super.setValue(value);
            }
        };
        // Without this descriptor the SDK finds nothing to write when it enables notifications.
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** A service the test fills with notifying() characteristics. */
    public BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    /** The scale holds this value for reads of the characteristic. */
    public void hold(UUID characteristic, byte[] value) {
        // The flag brackets the one setValue call, so the scale's own value stays out of writes.
        playing = true;
        find(characteristic).setValue(value);
        playing = false;
    }

    /**
     * The first service holding the UUID wins; null when none does.
     */
    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        return null;
    }

    /** A readable characteristic holding value, in its own service. */
    public void readable(UUID service, UUID characteristic, byte[] value) {
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // A plain characteristic, not the recording kind, so reads of it never show up in writes.
        BluetoothGattCharacteristic readable = new BluetoothGattCharacteristic(characteristic,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        readable.setValue(value);
        gattService.addCharacteristic(readable);
        services.add(gattService);
    }

    /** After the SDK opened its GATT: the scale accepts the connection and shows its services. */
    public void connect() {
        // Run the SDK's queued connect first, so the GATT it opened exists.
        idle();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Take the latest GATT, since a reconnect opens another on the same device.
        gatt = gatts.get(gatts.size() - 1);
        callback = shadowOf(gatt).getGattCallback();
        for (BluetoothGattService service : services) {
            // Services and notification rights are set before the connected callback, because the
            // SDK starts discovery on it.
            shadowOf(gatt).addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
        }
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Let discovery, notification setup and the first commands run.
        idle();
    }

    /** The scale notifies these bytes on the characteristic. */
    public void send(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic notifying = find(characteristic);
        // Hold the value first, so a getValue during the callback returns this frame too.
        hold(characteristic, value);
        callback.onCharacteristicChanged(gatt, notifying, value);
        idle();
    }

    /** The first byte of each command written, in hex. */
    public List<String> commands() {
        List<String> commands = new ArrayList<>();
        for (byte[] write : writes) {
            // write[0] fails on an empty write.
            commands.add(String.format("%02X", write[0]));
        }
        return commands;
    }

    public String lastWrite() {
        return hex(writes.get(writes.size() - 1));
    }

    /** A frame as these scales send it: the bytes, then their sum. */
    public static byte[] frame(int... bytes) {
        // The sum wraps at 256 through the byte addition. frame(0x61, 4, 0) gives 61 04 00 65.
        byte[] frame = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
            frame[bytes.length] += frame[i];
        }
        return frame;
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /** Runs what is due in the next 300 ms, as a scale's next packet comes no sooner. */
    public static void idle() {
        // Advances the looper clock 300 ms and runs every task due by then, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
