package com.qn.device.out;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import app.ruler.receiver.BleEventReceiver;
import app.ruler.receiver.BleStateReceiver;
import app.ruler.receiver.DeviceReceiver;
import app.ruler.receiver.RulerReceiver;
import sdk.core.internal.util.ConfigRequester;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.FileParser;
import sdk.core.internal.util.FileUtils;
import sdk.core.internal.util.LogUtils;
import sdk.core.internal.util.PreferenceStore;
import org.json.JSONObject;

public class QNBleApi implements QNUnit {

    @SuppressLint("StaticFieldLeak")
    private static class SingletonHolder {
        private static QNBleApi instance;

        private static void createInstance(Context context) {
            // The null check is not synchronized, so two threads calling at once could each build
            // an instance; only one of them is kept.
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    private static class ContextHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public ContextHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
        }
    }

    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    public static final String SCAN_ID = "qn-sdk-scan";
    static boolean sdkInitialized = false;
    private final Context context;
    private final ContextHandler handler;
    private final PreferenceStore settings;

    private QNUser user;
    private QNBleDevice bleDevice;
    private QNBleRulerDevice rulerDevice;
    private QNBleKitchenDevice kitchenDevice;

    private RulerReceiver dataReceiver;

    private WSPWiFIInfo wifiInfo;
    private String appId;
    private final List<String> packageNames = new ArrayList<>();
    private final List<String> cachedMacs = new ArrayList<>();
    private QNBleDeviceDiscoveryListener discoveryListener;
    private QNResultCallback resultCallback;
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private BleStateReceiver adapterStateReceiver;
    private String lastPackageName = "";
    private String lastAppId = "";
    private DeviceReceiver deviceReceiver;
    private BleEventReceiver bleEventReceiver;
    private KitchenEventReceiver kitchenEventReceiver;
    private OTAEventReceiver otaEventReceiver;


    public static QNBleApi getInstance(Context context) {
        // The application context is passed in, so the first caller's context fixes the instance
        // for the whole process.
        QNBleApi.SingletonHolder.createInstance(context.getApplicationContext());
        return QNBleApi.SingletonHolder.instance;
    }

    private void registerBleReceivers() {
        bleEventReceiver = new BleEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_ON_START_INTERACTING");
        intentFilter.addAction("com.dravanex.ble.DEVICE_READY");
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(context).registerReceiver(bleEventReceiver, intentFilter);

        adapterStateReceiver = new BleStateReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        // The adapter state receiver is registered with the system, not locally, because adapter
        // state changes are system broadcasts.
        context.registerReceiver(adapterStateReceiver, intentFilter1);
    }

    private void registerScaleReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intentFilter.addAction("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(context).registerReceiver(dataEventReceiver, intentFilter);
    }

    private void registerUserReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_SN");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT");
        intentFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION");
        LocalBroadcastManager.getInstance(context).registerReceiver(scaleEventReceiver, intentFilter);
    }

    private void initWithDataFile(@NonNull String firstDataFilePath, boolean isLocal, QNResultCallback resultCallback) {
        if (!FileUtils.fileExists(context, firstDataFilePath)) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            // Each failure path stores its status in lastStatus before reporting it, so later
            // callers can read why setup failed.
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI).getCode(), (lastStatus).getMsg());
            return;
        }
        String jsonData = FileUtils.readFile(context, firstDataFilePath).replaceAll("\\n", "").trim();
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件读取数据:" + jsonData + "；isLocal：" + isLocal);
        if (jsonData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件地址错误");
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI).getCode(), (lastStatus).getMsg());
            return;
        }
        if (jsonData.isEmpty()) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件读取数据异常,数据为空");
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI).getCode(), (lastStatus).getMsg());
            return;
        }
        decodeFileData(jsonData, isLocal, resultCallback);
    }

    private void loadDataFile(@NonNull String firstDataFilePath) {
        if (!FileUtils.fileExists(context, firstDataFilePath)) {
            return;
        }
        String jsonData = FileUtils.readFile(context, firstDataFilePath).replaceAll("\\n", "").trim();
        // Returns without a callback on any problem, since this path runs after a server update
        // with no caller waiting.
        if (jsonData == null) return;
        if (jsonData.isEmpty()) return;
        decodeDataSilently(jsonData);
    }

    private void decodeFileData(String unpack, boolean isLocal, QNResultCallback resultCallback) {
        FileData fileData;
        String dataJson = YLPacker.unpack(unpack);
        fileData = FileParser.parse(dataJson);
        if (fileData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--解析出来的数据异常：" + dataJson);
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_INIT_FILE).getCode(), (lastStatus).getMsg());
            return;
        }
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "decodeFileData--fileData：" + fileData);
        // A local file older than the stored config, or for another app, leaves the stored config in place
        if (isLocal && (DeviceConfigStore.updateTimeStamp > fileData.getUpdateTimeStamp() || !DeviceConfigStore.appId.equals(fileData.getAppId()))) {
            verifyPackageName(resultCallback);
            return;
        }
        // After the local-file shortcut, the file's appId must match the one passed in (case
        // ignored); a mismatch reports ERROR_INVALIDATE_APP_ID and nothing is saved.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID).getCode(), (lastStatus).getMsg());
            return;
        }
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !(fileData.getPackageNameArray().contains(context.getPackageName()))) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_PACKAGE_NAME).getCode(), (lastStatus).getMsg());
            return;
        }
        DeviceConfigStore.save(fileData);
        // Only a file with server type 0 that did not come from local storage triggers a server
        // refresh; local files and other server types are checked offline only.
        boolean needRequest = (fileData.getServerType() == 0) && !isLocal;
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        if (needRequest) {
            LogUtils.info("decodeFileData--联网检查配置文件合法性");
            verifyPackageName(resultCallback);
            // Runs after verifyPackageName has already reported to the caller, so the callback
            // carries the result of the file just decoded, not the server's answer.
            updateDataFromServer(appId);
        } else {
            verifyPackageName(resultCallback);
            LogUtils.info("decodeFileData--离线检查配置文件合法性");
        }
    }

    private void decodeDataSilently(String unpack) {
        FileData fileData;
        String dataJson = YLPacker.unpack(unpack);
        fileData = FileParser.parse(dataJson);
        if (fileData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--解析出来的数据异常：" + dataJson);
            return;
        }
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "decodeFileData--fileData：" + fileData);
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            return;
        }
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !(fileData.getPackageNameArray().contains(context.getPackageName()))) {
            return;
        }
        DeviceConfigStore.save(fileData);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        // A null callback makes the package check report to nobody; only lastStatus and
        // sdkInitialized change.
        verifyPackageName(null);
    }

    private void verifyPackageName(QNResultCallback resultCallback) {
        checkAppIdAndPackage(appId);
        // Only an OK status turns on sdkInitialized and installs a default scan config; the
        // callback gets the same status either way when it is not null.
        if (lastStatus.equals(CheckStatus.OK)) {
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkInitialized = true;
            if (resultCallback != null) {
                resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "包名校验成功");
        } else {
            sdkInitialized = false;
            if (resultCallback != null) {
                resultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "包名校验失败：" + lastStatus.getMsg());
        }
    }

    private void updateDataFromServer(String firstDataFilePath) {
        // At most one request every 30 minutes per key
        if (System.currentTimeMillis() - settings.getLong(firstDataFilePath, 0L) < (30 * 60 * 1000)) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "距离上次更新不足 30min");
            return;
        }
        String dataJson = null;
        try {
            String data = ConfigRequester.fetch(firstDataFilePath);
            dataJson = YLPacker.unpack(data);
            LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "请求结果:", dataJson);
            JSONObject jsonObject = new JSONObject(dataJson);
            String code = jsonObject.getString("code");
            // Code "50000" marks the appId invalid in lastStatus without touching sdkInitialized
            // or calling any callback.
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                return;
            }
            // Code "20001" returns before the timestamp is stored, so the next call is not held
            // back by the 30-minute window.
            if (code.equalsIgnoreCase("20001")) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "请求服务器数据时，服务器提示频繁");
                return;
            }
            // The timestamp is stored before the file write, so a failed write still blocks
            // another request for 30 minutes.
            settings.putLong(firstDataFilePath, System.currentTimeMillis());
            if (!FileUtils.writeFile(context, data)) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "写文件到本地时出错");
                throw new Exception("写文件到本地时出错");
            }
            String localPath = FileUtils.getLocalFilePath(context);
            // Reloading the written file goes through the silent path, which saves the config and
            // rechecks the package without a caller callback.
            loadDataFile(localPath);
        } catch (Exception e) {
        }
    }

    private void checkAppIdAndPackage(String appID) {
        // Cleared first so that a failed check leaves the SDK marked uninitialized, whatever the
        // caller does next.
        sdkInitialized = false;
        String dataAppID = DeviceConfigStore.appId;
        // The appId must match the stored config exactly (case sensitive), unlike the
        // case-insensitive check in decodeFileData.
        if (appID == null || !appID.equals(dataAppID)) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }
        // An empty package list means every package name is accepted.
        if (packageNames.isEmpty()) {
            QNBleApi.lastStatus = CheckStatus.OK;
            return;
        }
        String packageName = context.getPackageName();
        for (String item : packageNames) {
            // Only an exact match of a whole list entry passes here, while decodeFileData's
            // earlier test matches any substring of the raw comma-separated text.
            if (item.equals(packageName)) {
                QNBleApi.lastStatus = CheckStatus.OK;
                return;
            }
        }
        QNBleApi.lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
    }

    private void startAdvertise(QNConfig config) {
        // Advertising needs API 21 or higher; on older releases both start and stop do nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            LogUtils.info("QNBleApi-qnsdkX-2.20.0", "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).advertise(this.context, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(UnitConverter.toScaleUnit(config.getUnit())));
        }
    }

    private void stopAdvertise() {
        if (Build.VERSION.SDK_INT >= 21) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).stop(this.context);
        }
    }

    private QNBleApi(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.handler = new ContextHandler(context.getApplicationContext());
        this.settings = PreferenceStore.getInstance(context.getApplicationContext());
        // Every new instance starts with a default QNConfig in the shared holder, replacing
        // whatever was there.
        ConfigHolder.getInstance().setConfig(new QNConfig());
    }

    private boolean checkBle(@NonNull QNResultCallback resultCallback) {
        if (!BleUtils.isSupportBLE(context)) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED).getCode(), (lastStatus).getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "checkBle--不支持蓝牙BLE");
            return false;
        }
        if (!BleUtils.isEnable(context)) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED).getCode(), (lastStatus).getMsg());
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "checkBle--没有开启蓝牙");
            return false;
        }
        // With no config, the location check stays on by default.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        boolean isNeedLocationCheck = true;
        if (config != null) {
            isNeedLocationCheck = !config.isNotCheckGPS();
        }
        // In Android 12 mode the location check is always skipped, whatever the config says.
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            isNeedLocationCheck = false;
        }
        if (isNeedLocationCheck) {
            if (!BleUtils.hasLocationPermission(context)) {
                resultCallback.onResult((lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION).getCode(), (lastStatus).getMsg());
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "checkBle--没有定位权限");
                return false;
            }
            if (!BleUtils.isLocationOpen(context)) {
                // Location turned off is only logged and does not fail the check, though scans may
                // then find no devices.
                LogUtils.info("QNBleApi-qnsdkX-2.20.0", "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

}
