/*
 * Static entry points for starting and stopping scans by scan id. The public startScan and
 * stopScan hand the request to an ExternalScanScheduler when BleScanManager supplies one, and
 * otherwise run the direct variants. Each direct start or stop first sends a local broadcast
 * carrying the scan id, then adds or removes that id as a listener on the shared ScanController.
 * The stop method releases that controller outright.
 */
package com.dravanex.qnble.scanner;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.QNBleLogger;

public class BleScanService {
    public static final String TAG = "BleScanService";

    public static final String ACTION_DEVICE_APPEAR = "action_device_appear";
    public static final String EXTRA_DEVICE_APPEAR = "extra_device_appear";

    public static final String ACTION_START_SCAN = "action_start_scan";
    public static  final String EXTRA_SCAN_ID = "extra_scan_id";

    public static final String ACTION_STOP_SCAN = "action_stop_scan";

    public static final String ACTION_SCAN_FAIL = "action_scan_fail";
    public static final String EXTRA_SCAN_FAIL_TYPE = "extra_scan_fail_type";

    public static final String EXTRA_NOT_CHECK_GPS_PERMISSION = "extra_not_check_gps_permission";


    private static final int JOB_ID = 10000;

    private static ScanController.ScanListener deviceScanListener;

    /**
     * Unlike the boolean overload, this one skips any external scheduler check and always goes
     * straight to ScanController, and its start broadcast carries only the scan id.
     */
    public static void startScan(Context context, String scanId, ScanController.ScanListener deviceScanListener) {
        final Intent startScanIntent = new Intent(BleScanService.ACTION_START_SCAN);
        startScanIntent.putExtra(EXTRA_SCAN_ID, scanId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(startScanIntent);
        QNBleLogger.i(TAG, "onHandleWork广播启动扫描：" + scanId);

        boolean notCheckGpsPermission = startScanIntent.getBooleanExtra(EXTRA_NOT_CHECK_GPS_PERMISSION, false);
        // The caller's listener is kept in the static field and installed on the controller.
        BleScanService.deviceScanListener = deviceScanListener;
        // A null listener clears the field but skips setListener, leaving whatever listener
        // ScanController already holds.
        if (BleScanService.deviceScanListener != null){
            ScanController.setListener(BleScanService.deviceScanListener);
        }
        ScanController.getInstance(context).addListenerAndScan(scanId, notCheckGpsPermission);
    }

    /**
     * When a scheduler is present, this class neither broadcasts nor touches ScanController for
     * the request; the scheduler receives the same id and flag.
     */
    public static void startScan(Context context, String scanId, boolean notCheckGpsPermission) {
        ExternalScanScheduler externalScanScheduler = BleScanManager.getInstance(context).getExternalScanScheduler();
        if (externalScanScheduler != null) {
            QNBleLogger.i(TAG, "转交外部扫描调度器处理");
            externalScanScheduler.startScan(scanId, notCheckGpsPermission);
        } else {
            directStartScan(context, scanId, notCheckGpsPermission);
        }
    }

    /**
     * Skips the scheduler check; the GPS and permission flag goes both into the broadcast intent
     * and to ScanController.addListenerAndScan.
     */
    public static void directStartScan(Context context, String scanId, boolean notCheckGpsPermission) {
        final Intent startScanIntent = new Intent(BleScanService.ACTION_START_SCAN);
        startScanIntent.putExtra(EXTRA_SCAN_ID, scanId);
        startScanIntent.putExtra(EXTRA_NOT_CHECK_GPS_PERMISSION, notCheckGpsPermission);
        LocalBroadcastManager.getInstance(context).sendBroadcast(startScanIntent);
        QNBleLogger.i(TAG, "广播开始扫描：" + scanId);
        ScanController.getInstance(context).addListenerAndScan(scanId, notCheckGpsPermission);
    }

    /**
     * Counterpart of directStartScan: broadcasts ACTION_STOP_SCAN with the id, then removes only
     * that id's listener from ScanController.
     */
    public static void directStopScan(Context context, String scanId){
        final Intent stopScanIntent = new Intent(BleScanService.ACTION_STOP_SCAN);
        stopScanIntent.putExtra(EXTRA_SCAN_ID, scanId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(stopScanIntent);
        QNBleLogger.i(TAG, "广播停止扫描：" + scanId);
        ScanController.getInstance(context).removeListener(scanId);
    }

    /**
     * Routes like the boolean startScan: an installed external scheduler gets the stop, otherwise
     * directStopScan runs.
     */
    public static void stopScan(Context context, String scanId) {
        ExternalScanScheduler externalScanScheduler = BleScanManager.getInstance(context).getExternalScanScheduler();
        if (externalScanScheduler != null) {
            QNBleLogger.i(TAG, "转交外部扫描调度器处理");
            externalScanScheduler.stopScan(scanId);
        } else {
            directStopScan(context, scanId);
        }
    }

    /**
     * Releases the shared ScanController instead of removing a single scan id as stopScan does.
     */
    public static void stop(Context context) {
        ScanController.getInstance(context).release();
    }

    /**
     * Reports whether the given id is ScanController's only listener, as decided by
     * isOnlyListener.
     */
    public static boolean isReallyStopScan(Context context, String scanId) {
        return ScanController.getInstance(context).isOnlyListener(scanId);
    }

 }
