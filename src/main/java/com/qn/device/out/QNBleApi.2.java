package com.qn.device.out;

import com.dravanex.scale.other.medisans.ble.MedisansBleServiceManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.tape.ble.TapeBleService;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import sdk.core.internal.config.ConfigHolder;
import app.ruler.receiver.DeviceReceiver;
import app.ruler.receiver.RulerReceiver;
import sdk.core.internal.util.AsyncTaskBase;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.FileParser;
import sdk.core.internal.util.LogUtils;

public class QNBleApi implements QNUnit {
    /**
     * 最后一个请求状态
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * 确保SDK被初始化.
     */
    static boolean sdkInitialized;


    /**
     * 数据读取完成回调监听
     */
    private QNResultCallback resultCallback;

    /**
     * 系统Context
     */
    private final Context context;

    private final ContextHandler handler;

    private String appId;

    private QNBleDeviceDiscoveryListener discoveryListener;

    private DeviceReceiver deviceReceiver;
    private RulerReceiver dataReceiver;

    private QNBleDevice bleDevice;
    private QNBleRulerDevice rulerDevice;
    private QNBleKitchenDevice kitchenDevice;

    /**
     * Runs initSdk2 off the main thread with the callback stored on the instance; the callback is
     * cleared once the task finishes, so a second init started before then shares and then loses
     * the same field.
     */
    private static class DataAsyncTask extends AsyncTaskBase<QNBleApi, String, Void> {
        public DataAsyncTask(QNBleApi activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute(QNBleApi activity) {

        }

        @Override
        protected Void doInBackground(QNBleApi activity, String... args) {
            // An empty path or a callback already cleared by an earlier task skips initialisation
            // and only logs.
            if (!TextUtils.isEmpty(args[0]) && activity.resultCallback != null) {
                activity.initSdk2(args[0], false, activity.resultCallback);
            } else {
                LogUtils.error("QNAsyncTask", "doInBackground中数据异常:" + args[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi activity, Void v) {
            activity.resultCallback = null;
        }
    }

    /**
     * Holds the Context weakly so pending delayed posts do not keep it alive; once it is
     * collected, messages are dropped.
     */
    private static class ContextHandler extends Handler {
        private final WeakReference<Context> wrContext;

        public ContextHandler(Context context) {
            wrContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = wrContext.get();
            if (context == null) {
                return;
            }

        }
    }


    private void disconnect(final String mac, final QNResultCallback callback) {
        // The kitchen device is matched first, then the ruler, then bleDevice, so if the same MAC
        // were held in more than one slot only the first match is disconnected. A null mac throws
        // here.
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(context).stopConnect();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kitchenDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else if (rulerDevice != null && mac.equals(rulerDevice.getMac())) {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "disconnectDevice--断开围度尺的连接");
            TapeBleService.stop(context);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rulerDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else {
            // When no device was set this still reports OK, so calling disconnect twice is
            // harmless for the caller.
            if (bleDevice == null) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "disconnectDevice--还没有设置连接设备就调用断开连接");
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            // A MAC that matches none of the held devices ends here with ERROR_ILLEGAL_ARGUMENT
            // and leaves bleDevice in place.
            if (!mac.equals(bleDevice.getMac())) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
            // Device type 120 stops only the broadcast service, and only when the device is not
            // one-to-one; a one-to-one type 120 device falls through to the final else branch,
            // which stops all three scale connections.
            if (bleDevice.getDeviceType() == 120 && !bleDevice.getOneToOne()) {//处理广播秤
                ScaleBroadcastService.stop(context);
            } else if (bleDevice.getDeviceType() == 140) {
                if (bleDevice.isVaScale()) {
                    ScaleVAManagerService.getInstance(context).stopConnect();
                } else if (bleDevice.isOldWspScale()) {
                    ScaleWspBleService.stop(context);
                } else if (bleDevice.isNewWspScale()) {
                    ScaleNewWspService.stop(context);
                }
            } else if (bleDevice.getDeviceType() == 160) {
                HeightScaleBleService.stop(context);
            } else {
                ScaleBleService.stop(context);
                ScaleBroadcastService.stop(context);
                ScaleFoodietManager.getInstance(context).stopConnect();
                MedisansBleServiceManager.getInstance(context).stopConnect();
            }
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "disconnectDevice方法调用");
            // The device reference is cleared and OK reported only after a 200 ms delay, so the
            // callback never fires synchronously on this path; a disconnect for another MAC that
            // arrives within those 200 ms still sees the old bleDevice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bleDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);

        }
    }

    /**
     * Checks run in order callback, appId, path, BLE support; a null callback returns without any
     * report, every other failure sets lastStatus and reports it.
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFile, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFile == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        // Only this overload writes the static NOW_APP_ID; the URI and content overloads set only
        // the instance field.
        BleScaleData.NOW_APP_ID = appId;
        try {
            this.resultCallback = callback;
            // The file is read in the background through initSdk2; the result is delivered from
            // there, not from this method.
            new DataAsyncTask(this).execute(firstDataFile);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "读取文件数据异常：" + e);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        // Receivers are registered even when starting the task threw and the callback already got
        // an error.
        registerBleReceivers();
    }

    public void initSdk(@NonNull String appId, @NonNull URI uri, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (uri == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            // new File(uri) throws for a URI that is not an absolute, hierarchical file URI; that
            // case is reported as ERROR_ILLEGAL_ARGUMENT.
            String absolutePath = new File(uri).getAbsolutePath();
            this.resultCallback = callback;
            new DataAsyncTask(this).execute(absolutePath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "uri异常：" + e);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        registerBleReceivers();
    }

    /**
     * Unlike the other overloads this one decodes and validates the content on the calling thread;
     * the offline flag is not read here.
     */
    public void initSdk(String appId, String fileContent, boolean offline, QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (TextUtils.isEmpty(fileContent)) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(context)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        this.resultCallback = callback;
        // Line breaks are stripped and the text trimmed before unpacking, so content copied with
        // wrapped lines still parses.
        String decoded = YLPacker.unpack(fileContent.replaceAll("\\n", "").trim());
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "decodeFileData：" + decoded);
        FileData fileData = FileParser.parse(decoded);
        if (fileData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--解析出来的数据异常：" + decoded);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The appId comparison ignores case; a null appId in the parsed data fails this check.
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--APPID异常：" + fileData.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // An empty package name list in the parsed data skips the package check entirely. The test
        // is a substring match on the list text, so a package name that is part of a longer listed
        // name also passes.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())
                && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The data is stored before the package name is verified again and before receivers are
        // registered, so a failure in verifyPackageName still leaves it saved.
        DeviceConfigStore.save(fileData);
        verifyPackageName(callback);
        registerBleReceivers();
    }

    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "startBleDeviceDiscovery--callback为null");
            return;
        }
        // sdkInitialized is static, so it is shared by every instance of this class.
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Scanning needs both a listener and its receiver; the receiver is created only by
        // setBleDeviceDiscoveryListener, so that must be called with a non-null listener before
        // this.
        if (discoveryListener != null && deviceReceiver != null) {
            if (!checkBle(callback)) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
                return;
            }
            boolean notCheckGps = false;
            QNConfig config = ConfigHolder.getInstance().getConfig();
            if (config != null) {
                notCheckGps = config.isNotCheckGPS();
                if (config.isEnhanceBleBroadcast()) {
                    startAdvertise(config);
                }
            }
            // In Android 12 mode the location check is always skipped, overriding whatever the
            // config asked for.
            if (BleUtils.isRunOnAndroid12Mode(context)) {
                notCheckGps = true;
            }
            BleScanService.startScan(context, "qn-sdk-scan", notCheckGps);
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "startBleDeviceDiscovery--开始蓝牙扫描");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.error("QNBleApi-qnsdkX-2.20.0", "startBleDeviceDiscovery--但是没有设置扫描监听");
    }

    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        // A null listener stops any running scan and unregisters the receiver, but
        // discoveryListener keeps its old value.
        if (listener == null) {
            if (deviceReceiver != null) {
                deviceReceiver.stopScan();
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deviceReceiver = null;
            }
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        } else {
            // The old receiver is unregistered before a new one is built, so at most one device
            // receiver stays registered at a time.
            if (deviceReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(deviceReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        this.discoveryListener = listener;
        this.deviceReceiver = new DeviceReceiver(listener, handler, context);
        IntentFilter intentFilter = new IntentFilter();
        // These four actions are the broadcasts the receiver handles; a scan event sent under any
        // other action name is not delivered.
        intentFilter.addAction("action_device_appear");
        intentFilter.addAction("action_start_scan");
        intentFilter.addAction("action_stop_scan");
        intentFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceReceiver, intentFilter);
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    public void setBleRulerListener(QNBleRulerListener listener) {
        if (listener == null) {
            if (dataReceiver != null) {
                dataReceiver.setListener((QNBleRulerListener) null);
                dataReceiver.unregister(context);
                dataReceiver = null;
            }
        } else {
            // A non-null listener is applied only when no receiver exists; passing a second
            // listener while one is set keeps the first.
            if (dataReceiver == null) {
                dataReceiver = new RulerReceiver();
                dataReceiver.setListener(listener);
                dataReceiver.register(context);
            }
        }
    }

    /**
     * 停止扫描设备
     *
     * @param callback 扫描回调
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        LogUtils.info("QNBleApi-qnsdkX-2.20.0", "进入stopBleDeviceDiscovery");
        // Advertising is stopped only when the current config enables enhanced broadcast,
        // mirroring the start in startBleDeviceDiscovery; if the config changed in between, a
        // started advertise is not stopped here.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopAdvertise();
        }

        // For device types 124, 121, 120 and 123 the scan is not stopped at the receiver; the
        // listener only gets onStopScan and the callback receives whatever lastStatus already
        // holds, which may be an earlier error.
        if (bleDevice != null
                && discoveryListener != null && (bleDevice.getDeviceType() == 124
                || bleDevice.getDeviceType() == 121
                || bleDevice.getDeviceType() == 120
                || bleDevice.getDeviceType() == 123)) {
            discoveryListener.onStopScan();
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "是广播秤 return");
            return;
        }
        if (deviceReceiver != null) {
            deviceReceiver.stopScan();
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        // The callback gets the stored lastStatus, not a fresh OK, and lastStatus is left
        // unchanged by this method.
        if (callback != null) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "stopBleDeviceDiscovery--callback==null");
        }

    }

}
