/*
 * Starts and stops a low-latency scan through the platform BluetoothLeScanner, translating the
 * filters held by ScanFilterManager into platform filters. Results flow from the single platform
 * callback through the handler to the callback stored by internalStartScan, and internalStopScan
 * clears that callback.
 */
package com.dravanex.qnble.scanner;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import com.dravanex.qnble.utils.QNBleLogger;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ModernScanManager extends BleScanManager {
    ScanCallback callback;
    /**
     * One instance for the manager's whole life, because stopScan must receive the same callback
     * object that was given to startScan.
     */
    private android.bluetooth.le.ScanCallback platformCallback = new ModernScanCallback(this);

    public ModernScanManager(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("MissingPermission")
    @Override
    public void internalStartScan(ScanCallback callback, boolean continuous) {

        // Each dispatcher reads this field; it is replaced on every start and cleared on stop.
        this.callback = callback;
        // 开启service uuid过滤
        List<ScanFilter> filtersApp = ScanFilterManager.getInstance().getFilters();
        List<android.bluetooth.le.ScanFilter> filters = new ArrayList<>();
        // With no app filters, an empty list is passed rather than null.
        if (!(filtersApp == null || filtersApp.isEmpty())) {
            for (ScanFilter scanFilter : filtersApp) {
                filters.add(ScanFilterConverter.toPlatformFilter(scanFilter));
            }
        }

        bluetoothAdapter.getBluetoothLeScanner().startScan(filters, new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build(), platformCallback);

        QNBleLogger.i("internalStartScan");

        /**
         * ExternalScanScheduler 回调
         */
        if (externalScanScheduler != null) {
            // The scheduler is told only after startScan has been called.
            externalScanScheduler.onRealStartScan();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("MissingPermission")
    @Override
    void internalStopScan() {
        QNBleLogger.i("internalStopScan");
        // Skips the platform stop when the adapter, its LE scanner or the platform callback is
        // missing, but the callback is cleared either way.
        if (bluetoothAdapter != null
            && bluetoothAdapter.getBluetoothLeScanner() != null
            && platformCallback != null)
            bluetoothAdapter.getBluetoothLeScanner().stopScan(platformCallback);
        this.callback = null;
    }
}
