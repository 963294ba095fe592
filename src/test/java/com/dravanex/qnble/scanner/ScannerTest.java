/*
 * Checks the scanner's own handling of adverts. A truncated advert still parses into a record that
 * reads as empty, survives a Parcel round trip, and compares equal to another record parsed from
 * the same bytes. A scan started through BleScanService with a caller's listener hands the results
 * from the Bluetooth LE scan callbacks to that listener.
 */
package com.dravanex.qnble.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The scanner's own rules: malformed adverts, records as keys, and a caller's own listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    @Test
    public void malformedAdvertGivesARecordThatCanBeReadAndParcelled() {
        // The manufacturer structure claims more bytes than there are
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{9, (byte) 0xFF, 0x12, 0x05});
        // Read little-endian, the two company bytes would give the id 0x0512; the cut-off
        // structure yields no data under it.
        assertNull(record.getManufacturerSpecificData(0x0512));
        assertNull(record.getServiceData(ParcelUuid.fromString("0000FFF0-0000-1000-8000-00805F9B34FB")));

        Parcel parcel = Parcel.obtain();
        record.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Writing to a Parcel and reading back must give an equal record even when the advert was
        // malformed.
        assertEquals(record, ScanRecord.CREATOR.createFromParcel(parcel));

        HashSet<ScanRecord> records = new HashSet<>();
        records.add(record);
        records.add(ScanRecord.parseFromBytes(new byte[]{9, (byte) 0xFF, 0x12, 0x05}));
        // Two records parsed from equal bytes count as one key, so equality and hashing follow the
        // content.
        assertEquals(1, records.size());
    }

    @Test
    public void scanStartedWithAListenerDeliversToIt() throws InterruptedException {
        Application context = RuntimeEnvironment.getApplication();
        // This overload checks the location permission and that location is on
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(true);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<String> seen = new ArrayList<>();
        // "own" is passed with a listener that collects the MAC of each result.
        BleScanService.startScan(context, "own", result -> seen.add(result.getMac()));
        // The looper is run so that work posted by startScan reaches the shadow scanner.
        shadowOf(Looper.getMainLooper()).idle();

        // The advert holds a single flags structure: length 2, type 0x01, value 0x06.
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("C4:00:00:00:00:09"),
                android.bluetooth.le.ScanRecord.parseFromBytes(new byte[]{2, 0x01, 0x06}), -60, System.nanoTime());
        // The result is fed to every callback registered on the shadow scanner.
        for (android.bluetooth.le.ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        // The loop polls until something arrives, giving up after 50 rounds of 20 ms sleep.
        for (int i = 0; i < 50 && seen.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one result is expected, with the MAC of the fed device.
        assertEquals(List.of("C4:00:00:00:00:09"), seen);
    }
}
