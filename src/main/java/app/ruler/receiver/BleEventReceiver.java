/*
 * Turns connection broadcasts from the BLE profile service into callbacks on one
 * QNBleConnectionChangeListener, for devices registered by MAC through addDevice. Each broadcast
 * carries a device address, and events for addresses missing from the map reach no listener. On a
 * connect event it shows an ongoing notification, if a title was set, and after a fixed delay on
 * the main looper it hands the stored Wi‑Fi config to each Wi‑Fi decoder that is present. On a
 * disconnect of a known device it cancels the notification; when a listener is also set, it drops
 * the Wi‑Fi config, so a later connection sends nothing until setWifiConfig is called again.
 */
package app.ruler.receiver;

import com.dravanex.heightscale.config.HeightScaleDecoderManager;
import com.dravanex.heightscale.config.HeightScaleWifiDecoder;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.qn.device.out.QNUserScaleConfig;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.config.DoubleDecoderAdapter;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

import java.util.HashMap;
import java.util.Map;

import sdk.core.internal.util.LogUtils;

/**
 * @desc: 低功耗蓝牙设备状态广播接收者
 */
public class BleEventReceiver extends BroadcastReceiver {

    /**
     * Bound to the main looper, so the delayed Wi‑Fi send always runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 蓝牙连接状态
     * 0-已断开， 1-已连接，2-正在连接，3-断开连接中或连接异常
     */
    private int connectionState;

    /**
     * Registered devices keyed by MAC. Adding a second device with the same MAC replaces the
     * first. While the map is empty, onReceive ignores every broadcast.
     */
    private Map<String, QNBleDevice> devices = new HashMap<>();
    private QNBleConnectionChangeListener connectionListener;
    private QNWiFiConfig wifiConfig;
    private WSPWiFIInfo wspWifiInfo;
    /**
     * Wait in ms between a connect event and the Wi‑Fi send; it is used only for that post.
     */
    private final long reconnectDelay = 2000L;
    private static final int NOTIFICATION_ID = 0x5142;
    /**
     * Channel ID used on API 26 and later; the channel's visible name is the notification title.
     */
    private static final String NOTIFICATION_CHANNEL = "com.qn.device.connection";
    private String notifyTitle, notifyContent;

    public void setConnectionListener(QNBleConnectionChangeListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void addDevice(QNBleDevice device) {
        // A null device is ignored; otherwise the device's MAC is the key that broadcasts are
        // matched against.
        if (null != device)
            devices.put(device.getMac(), device);
    }

    /**
     * The ongoing notification shown while a device is connected; none until the app sets it.
     */
    public void setNotification(String title, String content) {
        this.notifyTitle = title;
        this.notifyContent = content;
    }

    private void showNotification(Context context, boolean connected) {
        // With no title set nothing is shown, and the cancel on disconnect is skipped as well.
        if (notifyTitle == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!connected) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        // API 26 and later require a channel. Creating a channel with an existing ID adds no
        // second channel, so it is fine to do this on every connect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, notifyTitle, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Every device shares one notification ID, so a later connect replaces the shown
        // notification, and any known device disconnecting cancels it.
        manager.notify(NOTIFICATION_ID, builder.setContentTitle(notifyTitle).setContentText(notifyContent)
                .setSmallIcon(context.getApplicationInfo().icon).setOngoing(true).build());
    }

    public void setWifiConfig(QNWiFiConfig config) {
        this.wifiConfig = config;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) return;
        // Nothing is processed without a registered device, not even the Bluetooth on/off action.
        if (devices.isEmpty()) {
            LogUtils.warn("BleEventReceiver", "当前绑定的设备为null");
            return;
        }
        // Reset for every broadcast, then overwritten by the matching case; actions with no case
        // leave it at 0.
        connectionState = 0;
        switch (intent.getAction()) {
            case BleProfileService.BROADCAST_DEVICE_READY:
                connectionState = 1;
                break;
            case BleProfileService.BROADCAST_SERVICES_DISCOVERED:
                connectionState = 2;
                // Service discovery is reported as state 2, the same as connecting.
                String discoveredMac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (connectionListener != null && devices.get(discoveredMac) != null)
                    connectionListener.onServiceSearchComplete(devices.get(discoveredMac));
                LogUtils.info("BleEventReceiver", "启动扫描服务搜索完成");
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                LogUtils.info("BleEventReceiver", "蓝牙开关状态发生变化");
                break;
            case BleProfileService.BROADCAST_CONNECT_OUTTIME:
                LogUtils.info("BleEventReceiver", "出现连接超时错误");
                String timeoutMac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (connectionListener != null && devices.get(timeoutMac) != null)
                    connectionListener.onConnectError(devices.get(timeoutMac), CheckStatus.ERROR_BLE_CONNECT_OVERTIME.getCode());
                break;
            //Connection status change notification
            case BleProfileService.BROADCAST_CONNECTION_STATE:
                // A missing extra reads as 0 and is handled as a disconnect.
                int newState = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, 0);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                switch (newState) {
                    // Codes -1 and 3 both report onDisconnecting. Code -1 sets the state to 0 even
                    // with no listener, while code 3 changes the state only when a listener and a
                    // known device are present.
                    case -1:
                        connectionState = 0;
                        if (connectionListener != null && devices.get(mac) != null)
                            connectionListener.onDisconnecting(devices.get(mac));
                        break;
                    case 3:
                        if (connectionListener != null && devices.get(mac) != null) {
                            connectionState = 3;
                            connectionListener.onDisconnecting(devices.get(mac));
                            LogUtils.info("BleEventReceiver", "正在断开设备连接 " + mac);
                        }
                        break;
                    case 0:
                        // The notification is cancelled whenever the device is known, whether or
                        // not a listener is set.
                        if (devices.get(mac) != null) {
                            showNotification(context, false);
                        }
                        if (connectionListener != null && devices.get(mac) != null) {
                            connectionState = 0;
                            connectionListener.onDisconnected(devices.get(mac));
                            // The only place the Wi‑Fi data is cleared. It needs both a listener
                            // and a known device.
                            wifiConfig = null;
                            wspWifiInfo = null;

                        }
                        LogUtils.info("BleEventReceiver", "已断开设备连接" + mac);

                        break;
                    case 2:
                        connectionState = 2;
                        if (connectionListener != null && devices.get(mac) != null)
                            connectionListener.onConnecting(devices.get(mac));
                        LogUtils.info("BleEventReceiver", "设备正在连接 " + mac);
                        break;
                    case 1:
                        connectionState = 1;
                        if (devices.get(mac) != null) {
                            showNotification(context, true);
                        }
                        if (connectionListener != null && devices.get(mac) != null)
                            connectionListener.onConnected(devices.get(mac));

                        // 连接后延时下发WiFi配网信息
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Both decoders are looked up on their own, so when both exist,
                                // both receive the Wi‑Fi data.
                                DoubleDecoderAdapter decoderAdapter = DecoderAdapterManager.getInstance().getDoubleDecoderAdapter();
                                if (null != decoderAdapter && wifiConfig != null)
                                    decoderAdapter.sendWIFIInfo(wifiConfig.getSsid(), wifiConfig.getPwd(), 3, 4);
                                // A height scale takes the server too, with the OTA server and key a user scale config starts with
                                HeightScaleWifiDecoder heightDecoder = HeightScaleDecoderManager.getInstance().getHeightScaleWifiDecoder();
                                if (null != heightDecoder && wifiConfig != null) {
                                    QNUserScaleConfig scaleConfig = new QNUserScaleConfig();
                                    HeightScaleWiFIInfo wifiInfo = new HeightScaleWiFIInfo();
                                    wifiInfo.setWifiName(wifiConfig.getSsid());
                                    wifiInfo.setWifiPassword(wifiConfig.getPwd());
                                    // The server URL comes from the app's Wi‑Fi config, unlike the
                                    // OTA URL and key on the next two lines.
                                    wifiInfo.setServerUrl(wifiConfig.getServeUrl());
                                    wifiInfo.setFotaUrl(scaleConfig.getOtaUrl());
                                    wifiInfo.setEncryptionKey(scaleConfig.getEncryption());
                                    heightDecoder.sendWIFIInfo(wifiInfo);
                                }
                            }
                        }, reconnectDelay);
                        LogUtils.info("BleEventReceiver", "设备已连接 " + mac);
                        break;
                    default:
                        break;
                }
                break;
            case BleProfileService.BROADCAST_ERROR:
                // Any error sets state 3. The code reads 0 when the extra is missing, and it goes
                // to the listener unchanged.
                connectionState = 3;
                int errorCode = intent.getIntExtra(BleProfileService.EXTRA_ERROR_CODE, 0);
                String msg = intent.getStringExtra(BleProfileService.EXTRA_ERROR_MESSAGE);
                String errorMac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                LogUtils.info("BleEventReceiver", "出现蓝牙错误: " + errorCode + ";msg:" + msg);
                if (connectionListener != null && devices.get(errorMac) != null)
                    connectionListener.onConnectError(devices.get(errorMac), errorCode);
                break;
            case BleProfileService.BROADCAST_ON_START_INTERACTING:
                String interactingMac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (connectionListener != null && devices.get(interactingMac) != null)
                    connectionListener.onStartInteracting(devices.get(interactingMac));
                // The capability flags are only logged, after the listener has already been
                // called.
                if (devices.get(interactingMac) != null) {
                    LogUtils.info("获取 isSupportControlFatMeasurement " + devices.get(interactingMac).isSupportControlFatMeasurement());
                    LogUtils.info("获取 isSupportIdentifyWeight " + devices.get(interactingMac).isSupportUpdateIdentifyWeight());
                }
                LogUtils.info("BleEventReceiver", "设备开始交互");
                break;
            default:
                break;
        }
    }
}
