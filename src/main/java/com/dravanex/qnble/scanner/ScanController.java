/*
 * Shares one BLE scan among callers named by scan ids: it starts with the first id and stops when
 * the last one is removed or a failure occurs. Each result is logged, noted for the QN-scale check
 * and cancels the no-device timeout. It then goes to the static listener or, if none is set, to a
 * local broadcast. A main-looper handler runs the timeout and the stop-and-restart cycle, and an
 * adapter-state receiver restarts the scan after Bluetooth is re-enabled.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.CheckException;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNBleLogger;
import com.dravanex.scale.utils.ScaleBleUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanController {
    /**
     * The single receiver of results; when it is null, results are broadcast instead. reset clears
     * it, so it must be set again after each stop.
     */
    private volatile static ScanListener listener;

    /**
     * One thread, so log lines keep the order in which results arrived.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * onScan sets both flags and removeListener reads and clears them, reporting when devices
     * appeared but none passed ScaleBleUtils.isQNScale.
     */
    private static boolean qnScaleSeen = false;
    private static boolean deviceSeen = false;

    // 单例模式，保证整个应用只有一个扫描任务
    private static ScanController instance = null;
    /**
     * Guards startScan against double starts; it is cleared by reset, by the restart cycle and by
     * the state receiver.
     */
    boolean scanning = false;
    /**
     * Registered scan ids; a scan only starts while at least one is present.
     */
    Set<String> listeners = new HashSet<>();
    boolean continuous = false;
    private BleScanManager scanManager;
    Handler handler;
    Context context;
    /**
     * Ten threads, so listener calls for different results can run at the same time and out of
     * order.
     */
    private final ExecutorService callbackExecutor = Executors.newFixedThreadPool(10);
    private BroadcastReceiver stateReceiver = new StateChangeReceiver(this);
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onFail(int type) {
            QNBleLogger.e("扫描失败:" + type);
            // Codes 1, 2, 4, 5, 6 and 7 each raise a check exception; any other code skips that
            // step but still stops the scan and broadcasts the failure.
            switch (type) {
                case 1:
                    CheckException.sendCheckException(context, CheckException.BLE_EXCEPTION_STATUS_CLOSE);
                    break;
                case 2:
                case 4:
                    CheckException.sendCheckException(context, CheckException.BLE_EXCEPTION_PERMISSION_PHONE_NOT_SUPPORT);
                    break;
                case 5:
                    CheckException.sendCheckException(context, CheckException.BLE_EXCEPTION_PERMISSION_LOCATION_NOT_AUTHOR);
                    break;
                case 6:
                    CheckException.sendCheckException(context, CheckException.BLE_EXCEPTION_SCAN_NO_DEVICE);
                    break;
                case 7:
                    CheckException.sendCheckException(context, CheckException.BLE_EXCEPTION_PERMISSION_LOCATION_NOT_OPEN);
                    break;
            }

            // Clearing the ids first means nothing restarts until a caller adds an id again.
            listeners.clear();
            reset();

            Intent intent = new Intent(BleScanService.ACTION_SCAN_FAIL);
            intent.putExtra(BleScanService.EXTRA_SCAN_FAIL_TYPE, type);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onScan(final ScanResult result) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("[扫描到设备: ").append(result.getMac()).append("]").
                        append(" [蓝牙名: ").append(result.getLocalName()).append("]")
                        .append(result.getScanRecord().getManufacturerInfo())
                        .append(result.getScanRecord().getServiceUuidsInfo());

                    QNBleLogger.i(stringBuffer.toString());
                }
            });
            if (!qnScaleSeen) {
                if (ScaleBleUtils.isQNScale(result)) {
                    qnScaleSeen = true;
                }
            }
            deviceSeen = true;
            // Any result cancels the no-device timeout for the current scan.
            handler.removeCallbacks(scanTimeoutRunnable);
            // When a listener is set, results go only to it; the broadcast path is used only when
            // none is set.
            if (listener != null) {
                callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Read once because reset() may clear the listener between posting and
                        // running.
                        ScanListener current = listener;
                        if (current != null) {
                            current.onScan(result);
                        }
                    }
                });

            } else {
                Intent intent = new Intent(BleScanService.ACTION_DEVICE_APPEAR);
                intent.putExtra(BleScanService.EXTRA_DEVICE_APPEAR, result);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

        }
    };

    public static void setListener(ScanListener scanListener) {
        listener = scanListener;
    }

    /**
     * Builds the controller on the first call with that call's context; later contexts are ignored
     * until release clears the instance.
     */
    protected static ScanController getInstance(Context context) {
        if (instance == null) {
            instance = new ScanController(context);
        }
        return instance;
    }

    private ScanController(Context context) {
        this.context = context;
        scanManager = BleScanManager.getInstance(context);
        handler = new Handler(Looper.getMainLooper());
        // register BroadcastReceiver
        IntentFilter filter = new IntentFilter(
            BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
    }

    private void reset() {
        // Cancels every pending timeout, restart and start task, so none of them fires after the
        // stop.
        handler.removeCallbacks(scanTimeoutRunnable);
        handler.removeCallbacks(restartScanRunnable);
        handler.removeCallbacks(startScanRunnable);
        scanManager.stopScan(scanCallback);
        scanning = false;
        // Also drops the listener, so a later scan needs setListener again or falls back to
        // broadcasts.
        listener = null;
    }

    private Runnable restartScanRunnable = new Runnable() {
        @Override
        public void run() {
            QNBleLogger.i("重启扫描");
            // Ends one scan period. For example, with interval 2000 and duration 10000 the scan
            // runs for 10 s, pauses for 2 s, then starts again.
            scanManager.stopScan(scanCallback);
            scanning = false;
            ScanConfig config = ScanConfigManager.getInstance().getConfig();
            if (config == null) {
                config = ScanConfig.builder().build();
            }
            // With no positive interval, the scan stays stopped until something calls startScan.
            if (config.getInterval() > 0) {
                handler.postDelayed(startScanRunnable, config.getInterval());
            }
        }
    };
    private Runnable startScanRunnable = new Runnable() {

        @Override
        public void run() {
            startScan(continuous);
        }
    };
    private Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            QNBleLogger.e("不能扫描到任何设备");
            // Code 6 goes through onFail, which clears all ids and stops the scan.
            if (scanCallback != null)
                scanCallback.onFail(6);
        }
    };

    final void startScan(boolean continuousMode) {
        // A disabled adapter fails with code 1, which also clears all registered ids.
        if (!BleUtils.isEnable(context)) {
            scanCallback.onFail(1);
            return;
        }
        // Does nothing while a scan is running or when no id is registered.
        if (scanning || listeners.isEmpty())
            return;
        scanning = true;

        scanManager.startScan(scanCallback, continuousMode);

        ScanConfig config = ScanConfigManager.getInstance().getConfig();
        if (config == null) {
            config = ScanConfig.builder().build();
        }
        if (config.getScanOutTime() > 0) {
            handler.postDelayed(scanTimeoutRunnable, config.getScanOutTime());
        }
        // Drops any pending cycle before posting a new one, so at most one restart is queued from
        // here.
        handler.removeCallbacks(restartScanRunnable);
        handler.removeCallbacks(startScanRunnable);
        if (config.getDuration() > 0) {
            handler.postDelayed(restartScanRunnable, config.getDuration());
        }
    }

    public void release() {

        if (stateReceiver != null && context != null) {
            // the receiver was registered on the context, so it is unregistered there
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            reset();
        }
        listeners.clear();
        listener = null;
        // The next controller makes its own pool, so this one's threads end
        callbackExecutor.shutdown();
        // Lets getInstance build a fresh controller on its next call.
        instance = null;
    }

    public void addListenerAndScan(String scanId, boolean continuousMode) {
        // Kept for the restarts, which scan with the same flag
        continuous = continuousMode;
        // Each add starts a fresh record of what was seen, for the report made in removeListener.
        qnScaleSeen = false;
        deviceSeen = false;
        boolean isNew = listeners.add(scanId);
        QNBleLogger.i("广播启动扫描：" + scanId + " --isNew：" + isNew + " --listener.size: " + listeners.size() + " --isScanning: " + scanning);
        // Starts when this caller is the sole new name, or when no scan runs; with others
        // already registered a running scan is shared.
        if ((isNew && listeners.size() == 1) || !scanning) {
            startScan(continuousMode);
        }

    }

    public void removeListener(String scanId) {
        try {
            // Reports when results arrived since the last add or remove but none passed
            // ScaleBleUtils.isQNScale.
            if (deviceSeen && !qnScaleSeen) {
                CheckException.sendCheckException(context, CheckException.BLE_EXCEPTION_SCAN_BROADCAST_NO_COMPANY_DEVICE);
            }
            qnScaleSeen = false;
            deviceSeen = false;
            // Only removing the last id stops the scan; an unknown id changes nothing.
            if (listeners.remove(scanId) && listeners.size() == 0)
                reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOnlyListener(String scanId) {
        return listeners.size() == 1 && listeners.contains(scanId);
    }

    public interface ScanListener {
        void onScan(ScanResult result);
    }
}
