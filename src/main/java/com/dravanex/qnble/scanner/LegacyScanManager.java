/*
 * Scans through the older BluetoothAdapter.startLeScan API, which takes no filters. Each result is
 * therefore parsed and matched against ScanFilterManager's filters in software before it reaches
 * the stored callback. internalStartScan sets that callback and internalStopScan clears it, after
 * which results are dropped.
 */
package com.dravanex.qnble.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dravanex.qnble.utils.QNBleLogger;

import java.util.List;

public class LegacyScanManager extends BleScanManager {

    private ScanCallback callback;

    // the same instance must be passed to startLeScan and stopLeScan
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
            // Checked inside the platform callback, so results that arrive after a stop are
            // ignored.
            if (LegacyScanManager.this.callback != null) {
                // No platform result object exists on this path, so null is passed.
                ScanResult scanResult = new ScanResult(device, record, rssi, null);
                List<ScanFilter> filters = ScanFilterManager.getInstance().getFilters();
                // Passes everything when no filters are set; otherwise only results that
                // matchFilter accepts get through.
                if (filters == null || filters.isEmpty() || ScanFilterManager.getInstance().matchFilter(filters, scanResult)) {
                    LegacyScanManager.this.callback.onScan(scanResult);
                }
            }
        }
    };

    LegacyScanManager(Context context) {
        super(context);
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    void internalStartScan(final ScanCallback callback, boolean continuous) {
        this.callback = callback;
        // Stays false when there is no adapter and is only logged, so the scheduler is told of a
        // start either way.
        boolean result = false;
        if (bluetoothAdapter != null) {
            result = bluetoothAdapter.startLeScan(leScanCallback);
        }
        QNBleLogger.i("internalStartScan:" + result);

        /**
         * ExternalScanScheduler 回调
         */
        if (externalScanScheduler != null) {
            externalScanScheduler.onRealStartScan();
        }
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    void internalStopScan() {

        QNBleLogger.i("internalStopScan:内部调用停止扫描");
        // Cleared before stopping, so any result delivered during the stop call is dropped.
        this.callback = null;
        if (bluetoothAdapter != null) {
            QNBleLogger.i("internalStopScan:内部停止扫描");
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

}
