/*
 * Tracks a single scan session for QNBleApi.SCAN_ID from scan-service broadcasts, and ignores
 * start and stop broadcasts that carry any other scan ID. A start clears the device cache, reloads
 * the config and arms an auto-stop timer; a stop or a failure clears the cache and disarms the
 * timer. Each device-appear broadcast goes to a ScanAppearTask on the shared single-thread
 * executor, which parses it and posts a DiscoverRunnable to the main looper; that runnable filters
 * the device and updates the cache through storeDevice. The cache is a copy-on-write list because
 * the executor thread reads it while the main thread clears and updates it.
 */
package app.ruler.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.util.LogUtils;

/**
 * @desc: 设备扫描广播接收者
 */
public class DeviceReceiver extends BroadcastReceiver implements com.dravanex.scale.decoder.AdvertiseStatusCallback {

    QNBleDeviceDiscoveryListener listener;
    /**
     * Set by a start and cleared by a stop or failure. ScanAppearTask reads it to drop appearances
     * that arrive with no scan running.
     */
    boolean scanning;

    private Context context;
    List<QNBleDevice> devices = new CopyOnWriteArrayList<>();
    QNConfig config;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Caller's handler; the auto-stop timer is posted and removed on it.
     */
    private Handler handler;

    private Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public DeviceReceiver(@NonNull QNBleDeviceDiscoveryListener listener, @NonNull Handler handler, @NonNull Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
        config = ConfigHolder.getInstance().getConfig();
    }

    /**
     * Linear MAC match that returns -1 when the MAC is absent. The index can go stale once the
     * cache changes.
     */
    int indexOfDevice(QNBleDevice device) {
        for (int index = 0 ; index < devices.size() ; index ++) {
            if (devices.get(index).getMac().equals(device.getMac())) {
                return index;
            }
        }
        return -1;
    }



    /**
     * Replaces the entry when the index is still in range and appends otherwise. For example, if
     * index 3 was found and the cache was then cleared, the size is 0 and the device is appended
     * instead of causing an error.
     */
    final void storeDevice(QNBleDevice device, int index) {
        try {
            if (index > -1 && devices.size() > index) {
                devices.set(index, device);
            } else {
                devices.add(device);
            }
        } catch (Exception e) {
            LogUtils.warn("DeviceReceiver","存储扫描设备信息出错 " + e);

        }
    }
    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case BleScanService.ACTION_DEVICE_APPEAR://发现设备
                ExecutorHolder.EXECUTOR.execute(new ScanAppearTask(this,intent,context));
                break;
            case BleScanService.ACTION_START_SCAN://开始扫描
                String startScanId = intent.getStringExtra(BleScanService.EXTRA_SCAN_ID);
                if (startScanId == null || !startScanId.equals(QNBleApi.SCAN_ID)) return;
                scanning = true;
                devices.clear();
                // The app may have changed its config since the last scan
                config = ConfigHolder.getInstance().getConfig();
                listener.onStartScan();

                // Any earlier timer is removed first, so a restarted scan is not stopped early by
                // the previous session's timer.
                handler.removeCallbacks(stopScanTask);
                int duration = config.getDuration();
                // A duration of 0 means no auto-stop. Any other value is raised to at least 3000
                // ms: 1500 becomes 3000, and 5000 stays 5000.
                if (duration != 0 && duration < 3000) duration = 3000; // ms
                if (duration != 0) {
                    handler.postDelayed(stopScanTask, duration);
                }
                LogUtils.info("DeviceReceiver","开始扫描，清除设备缓存");
                break;
            case BleScanService.ACTION_STOP_SCAN://停止扫描
                String stopScanId = intent.getStringExtra(BleScanService.EXTRA_SCAN_ID);
                if (stopScanId == null || !stopScanId.equals(QNBleApi.SCAN_ID)) return;
                devices.clear();
                listener.onStopScan();
                scanning = false;

                handler.removeCallbacks(stopScanTask);
                LogUtils.info("DeviceReceiver","停止扫描，清除设备缓存");
                break;
            case BleScanService.ACTION_SCAN_FAIL://扫描失败
                // Failures are not filtered by scan ID, unlike start and stop.
                scanning = false;
                devices.clear();

                handler.removeCallbacks(stopScanTask);
                int type = intent.getIntExtra(BleScanService.EXTRA_SCAN_FAIL_TYPE, 0);
                // Fail type 6 (nothing seen in time) is no error, but the scan has ended: the
                // listener hears a stop.
                if (type != 6) {
                    listener.onScanFail(type);
                    LogUtils.info("DeviceReceiver","扫描反馈码:" + type);
                } else {
                    listener.onStopScan();
                }
                break;

        }
    }

    /**
     * The advertise callbacks are required by the interface and have no effect here.
     */
    @Override
    public void onStartSuccess() {

    }

    @Override
    public void onStartFailure() {

    }

    /**
     * Asks the scan service to stop this scan ID and disarms the timer. It does not change
     * scanning or the cache itself.
     */
    public void stopScan() {
        BleScanService.stopScan(context,QNBleApi.SCAN_ID);
        handler.removeCallbacks(stopScanTask);
    }


}
