package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.qnble.utils.BleUtils;

/**
 * The phone's scanner, one for the process: the right platform API for the SDK level, behind the
 * permission and location checks.
 */
public abstract class BleScanManager {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile BleScanManager instance;

    protected final Context context;

    protected BluetoothAdapter bluetoothAdapter;

    final Handler mHandler = new Handler(Looper.getMainLooper());

    volatile ExternalScanScheduler externalScanScheduler;

    BleScanManager(Context context) {
        // Keeps the application context, so the process-wide instance holds no Activity.
        this.context = context.getApplicationContext();
        bluetoothAdapter = BleUtils.getBluetoothAdapter(context);
    }

    public static BleScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    // Chosen once by SDK level; later calls ignore their context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        instance = new Api23ScanManager(context);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        instance = new ModernScanManager(context);
                    } else {
                        instance = new LegacyScanManager(context);
                    }
                    // The SDK's own scheduler holds stops that would pass the platform's scan limit
                    instance.externalScanScheduler = ScanScheduler.getInstance(instance.context);
                }
            }
        }
        return instance;
    }

    public ExternalScanScheduler getExternalScanScheduler() {
        return externalScanScheduler;
    }

    abstract void internalStartScan(ScanCallback callback, boolean continuous);

    abstract void internalStopScan();

    /**
     * Unless notCheckGpsPermission, a scan needs the scan permission and, before Android 12's
     * Bluetooth permissions, location permission and location on.
     */
    void startScan(ScanCallback callback, boolean notCheckGpsPermission) {
        if (!notCheckGpsPermission) {
            boolean android12 = BleUtils.isRunOnAndroid12Mode(context);
            // From Android 12 mode the Bluetooth permission is needed; before it, location
            // permission and location turned on.
            if (android12 ? !BleUtils.hasBlePermission(context) : !BleUtils.hasLocationPermission(context)) {
                callback.onFail(5);
                return;
            }
            if (!android12 && !BleUtils.isLocationOpen(context)) {
                callback.onFail(7);
                return;
            }
        }
        internalStartScan(callback, notCheckGpsPermission);
    }

    void stopScan(ScanCallback callback) {
        internalStopScan();
    }
}
