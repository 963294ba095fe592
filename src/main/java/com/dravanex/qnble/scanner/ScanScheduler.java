/*
 * Throttles how soon a scan may really be stopped after recent starts. onRealStartScan records the
 * times of the last five real scan starts. When five are recorded and BleScanService reports that
 * a stop would really end scanning, stopScan delays the stop until 32 seconds after the oldest of
 * those starts. Pending stops are kept per scan id, so startScan for that id cancels them, and a
 * Bluetooth off broadcast clears the history and runs every pending stop at once.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.qnble.utils.QNBleLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Description:扫描调度类
 */
public class ScanScheduler implements ExternalScanScheduler {
    private final Context context;
    /**
     * Created on the first getInstance call; the context given then is kept, and later calls
     * ignore their argument.
     */
    private static ScanScheduler instance;

    /*
     * 最近 5 次开始扫描所需的最小时间窗口（毫秒）
     */
    private static final long MIN_GAP_TIME = 32000L;

    /**
     * 记录开始扫描的时间戳
     */
    private final ConcurrentLinkedQueue<Long> timeStampQueue = new ConcurrentLinkedQueue<>();

    /**
     * 调度延迟调用
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 记录调用真正的 stopScan 方法
     */
    private final HashMap<String, Runnable> scanIdRunnableMap = new HashMap<>();

    /**
     * Keeps mBleSwitchReceiver from being registered twice by the same instance.
     */
    private boolean isRegisterReceiver = false;

    private ScanScheduler(Context context) {
        this.context = context;
        registerReceiver(context);
    }

    private void registerReceiver(Context context) {
        if (isRegisterReceiver) {
            return;
        }
        isRegisterReceiver = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {    //也就是Android13
            context.registerReceiver(mBleSwitchReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(mBleSwitchReceiver, intentFilter);
        }
    }

    BroadcastReceiver mBleSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Defaults to 0 when the extra is missing, which does not match STATE_OFF.
                int status = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (status == BluetoothAdapter.STATE_OFF) {
                    // Once the history is cleared, stops after Bluetooth returns are not delayed
                    // until five new starts are recorded.
                    timeStampQueue.clear();
                    for (Map.Entry<String, Runnable> runnableEntry : scanIdRunnableMap.entrySet()) {
                        // The held post is taken back, so it can't stop a later scan of this id.
                        mHandler.removeCallbacks(runnableEntry.getValue());
                        mHandler.postDelayed(runnableEntry.getValue(), 0L);
                    }
                    // Cleared here, so each reposted runnable's own remove later finds nothing.
                    scanIdRunnableMap.clear();
                }
            }
        }
    };

    public static ScanScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new ScanScheduler(context);
        }
        return instance;
    }

    /**
     * Returns the delay in ms before the real stop. With five starts recorded and the oldest at
     * t=0, a stop at t=20000 gets 32000 - 20000 = 12000, and one at t=40000 gets 0. Fewer than
     * five starts, or a stop that would not really end scanning, gives 0.
     */
    private long stopScanHandle(String scanId) {
        if (timeStampQueue.size() == 5) {
            if (BleScanService.isReallyStopScan(context, scanId)) {
                // 计算当前时间距离记录开始扫描的时间戳时间
                long diff = System.currentTimeMillis() - timeStampQueue.peek();
                // 不小于间隔时间不延迟
                if (diff >= MIN_GAP_TIME) {
                    return 0;
                } else {
                    // 小于间隔时间需要延迟 间隔时间 - 距离第一个次扫描的时间差再进行stopScan操作
                    return MIN_GAP_TIME - diff;
                }
            }
        }
        return 0L;
    }

    @Override
    public void onRealStartScan() {
        // Dropping the oldest before adding keeps at most five timestamps, so peek returns the
        // oldest of the last five starts.
        if (timeStampQueue.size() == 5) {
            timeStampQueue.poll();
        }
        timeStampQueue.offer(System.currentTimeMillis());
        QNBleLogger.i("Really Scan:" + "timeStampQueue = " + timeStampQueue.size());
    }

    @Override
    public void startScan(String scanId, boolean isLocationPermissionGranted) {
        // Cancels the pending stop for this id, so a start inside the delay window is not undone
        // by the earlier stop.
        if (scanIdRunnableMap.containsKey(scanId)) {
            mHandler.removeCallbacks(scanIdRunnableMap.get(scanId));
            scanIdRunnableMap.remove(scanId);
        }
        BleScanService.directStartScan(context, scanId, isLocationPermissionGranted);
        QNBleLogger.i("调用 directStartScan 开始扫描");
    }

    @Override
    public void stopScan(final String scanId) {
        Runnable runnable = () -> {
            QNBleLogger.i("调用 directStopScan 停止扫描");
            // Removes its own entry before stopping, so the map holds only stops that have not yet
            // run.
            scanIdRunnableMap.remove(scanId);
            BleScanService.directStopScan(context, scanId);
        };
        // A stop still held for this id is replaced, so startScan can cancel the one that is posted.
        Runnable held = scanIdRunnableMap.put(scanId, runnable);
        if (held != null) {
            mHandler.removeCallbacks(held);
        }
        // The delay is fixed here from the current history; a start recorded later does not change
        // it.
        long stopScanHandle = stopScanHandle(scanId);
        mHandler.postDelayed(runnable, stopScanHandle);
    }
}
