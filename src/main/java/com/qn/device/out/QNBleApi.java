/*
 * Drives Bluetooth body scales, Wi-Fi scales, height scales, rulers and kitchen scales from one
 * singleton. An encrypted configuration file is unpacked and checked against the app id and the
 * running package name, which sets the static sdkInitialized flag that nearly every device call
 * checks first. Listeners are wrapped in broadcast receivers, and the connect methods refuse to
 * run until the matching receivers exist. Each connect validates its arguments, records the device
 * and user in those receivers, derives an algorithm and a scale category, then starts the
 * connection service that fits the device type. Results go back through QNResultCallback, usually
 * after the shared static lastStatus is updated. A separate group of methods rebuilds measurements
 * from packed hmac strings without any device.
 */
package com.qn.device.out;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import app.ruler.receiver.BleEventReceiver;
import app.ruler.receiver.BleStateReceiver;
import app.ruler.receiver.DeviceReceiver;
import app.ruler.receiver.RulerReceiver;
import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.constant.OTAConst;
import com.dravanex.scale.constant.ScaleType;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspCustomConfig;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;
import com.dravanex.scale.other.medisans.ble.MedisansBleServiceManager;
import com.dravanex.scale.other.medisans.constant.MedisansConst;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleNewWspServiceManager;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.dravanex.scale.wsp.utils.WspUtils;
import com.dravanex.tape.ble.TapeBleService;
import com.dravanex.tape.model.TapeUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNBuzzerMode;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.AsyncTaskBase;
import sdk.core.internal.util.ConfigRequester;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.FileParser;
import sdk.core.internal.util.FileUtils;
import sdk.core.internal.util.HsDateUtil;
import sdk.core.internal.util.LogUtils;
import sdk.core.internal.util.PreferenceStore;
import sdk.core.internal.util.ScaleMatcher;
import sdk.core.internal.util.WeightUtils;

/**
 * Implementing QNUnit brings its unit constants into the class. The fields bleDevice, currentUser,
 * rulerDevice and kitchenDevice hold only the most recent connect of each kind, so a second
 * connect replaces what the first recorded. The static lastStatus and sdkInitialized are shared by
 * every caller in the process.
 */
public class QNBleApi implements QNUnit {


    /**
     * Holds the single instance. The lint suppression covers the static reference to an object
     * that holds a Context; getInstance and the constructor both pass getApplicationContext, so
     * only the application context is kept.
     */
    @SuppressLint("StaticFieldLeak")
    private static class SingletonHolder {
        private static QNBleApi instance;

        /**
         * Creates the instance on the first call only. Later calls ignore the context they are
         * given, so the context of the first caller is the one kept for the life of the process.
         * The check and the assignment are two separate steps with no lock around them.
         */
        private static void createInstance(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }


    /**
     * Status of the last checked operation, shared by all calls. Most methods assign it and then
     * report its code and message, so a method that reports it without assigning it, such as
     * stopBleDeviceDiscovery or setNotificationInfo before init, passes on an earlier call's
     * result. It starts as ERROR_NOT_INIT_SDK.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * Scan identifier handed to BleScanService.startScan each time discovery starts.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * Only verifyPackageName sets this to true, and checkAppIdAndPackage clears it at the start of
     * every check. While it is false, the connect, build, discovery and disconnect methods report
     * ERROR_NOT_INIT_SDK and do nothing else.
     */
    static boolean sdkInitialized = false;

    private final Context context;

    /**
     * Runs the delayed disconnect completions and is passed into DeviceReceiver. It is bound to
     * the looper of the thread that built the singleton.
     */
    private final ContextHandler handler;

    /**
     * Holds the time of the last server config fetch, stored under the key string that
     * updateDataFromServer receives. The 30-minute limit in that method reads this value.
     */
    private final PreferenceStore settings;


    /**
     * User from the latest connect, from buildProtocolHandler or from a successful user switch. It
     * is pushed into the data and scale receivers and given to them again when setDataListener
     * rebuilds them.
     */
    private QNUser currentUser;

    /**
     * Scale from the latest connect or buildProtocolHandler. disconnect compares MACs against it,
     * and the user-scale commands further down read its flags to choose a service. It is set to
     * null 200 ms after a disconnect that matches it.
     */
    private QNBleDevice bleDevice;

    /**
     * Set by connectRulerDevice. disconnect checks it after the kitchen scale and before
     * bleDevice, so a MAC that matches the ruler is handled as a ruler disconnect.
     */
    private QNBleRulerDevice rulerDevice;

    /**
     * Set by connectBleKitchenDevice. disconnect tests this MAC before any other device.
     */
    private QNBleKitchenDevice kitchenDevice;


    /**
     * Ruler data receiver. It exists only while setBleRulerListener holds a non-null listener, and
     * connectRulerDevice reports ERROR_MISS_DATA_LISTENER without it.
     */
    private RulerReceiver dataReceiver;


    /**
     * Last Wi-Fi settings built by connectWspDevice or connectUserScaleDevice. Each call that
     * carries a Wi-Fi config overwrites it, and a call without one leaves the old value in place.
     */
    private WSPWiFIInfo wifiInfo;

    /**
     * App id from the latest initSdk call that passed its argument checks. decodeFileData and
     * checkAppIdAndPackage compare it with the file's id and the stored id. registerWiFiBleDevice
     * sends it with each registration.
     */
    private String appId;

    /**
     * Allowed package names from the last accepted file, split on commas. An empty list lets any
     * package pass checkAppIdAndPackage.
     */
    private final List<String> packageNames = new ArrayList<>();

    /**
     * Assigned by setBleDeviceDiscoveryListener for non-null listeners only and never cleared
     * there. startBleDeviceDiscovery also needs deviceReceiver, and a null listener does clear
     * that receiver.
     */
    private QNBleDeviceDiscoveryListener discoveryListener;

    /**
     * Init callback. DataAsyncTask reads it on its background thread, and its onPostExecute sets
     * it to null.
     */
    private QNResultCallback resultCallback;

    /**
     * Built together with scaleEventReceiver by setDataListener. Every scale connect method and
     * buildProtocolHandler report ERROR_MISS_DATA_LISTENER while either of the two is null.
     */
    private DataEventReceiver dataEventReceiver;

    private ScaleEventReceiver scaleEventReceiver;

    /**
     * Registered on the real Context rather than through LocalBroadcastManager, because adapter
     * state changes come as system broadcasts.
     */
    private BleStateReceiver adapterStateReceiver;

    private String lastPackageName = "";

    private String lastAppId = "";

    /**
     * Receives the device-appeared, scan start, scan stop and scan failure broadcasts from
     * BleScanService and forwards them to the discovery listener. stopBleDeviceDiscovery stops
     * scans through it.
     */
    private DeviceReceiver deviceReceiver;

    /**
     * Created by the first initSdk call that gets past its checks and then kept for good. Besides
     * connection events, it carries the Wi-Fi config from connectDeviceSetWiFi and the
     * notification text from setNotificationInfo.
     */
    private BleEventReceiver bleEventReceiver;

    /**
     * Kitchen data receiver. Each non-null listener replaces it and a null listener removes it;
     * connectBleKitchenDevice requires it.
     */
    private KitchenEventReceiver kitchenEventReceiver;

    /**
     * OTA receiver. The WSP and user-scale connect paths require it whenever their config carries
     * OTA data.
     */
    private OTAEventReceiver otaEventReceiver;



    /**
     * Every call goes through createInstance, so a non-null context is needed even after the
     * instance exists, and only the application context is used.
     */
    public static QNBleApi getInstance(Context context) {
        QNBleApi.SingletonHolder.createInstance(context.getApplicationContext());
        return QNBleApi.SingletonHolder.instance;
    }


    /**
     * Registers one receiver for the profile services' connection-state, error,
     * services-discovered, start-interacting, ready and connect-timeout broadcasts. The adapter
     * state receiver is registered after it.
     */
    private void registerBleReceivers() {
        // Registered once: a new init keeps the receivers and the listeners set on them
        if (bleEventReceiver != null) {
            return;
        }
        bleEventReceiver = new BleEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
        intentFilter.addAction(BleProfileService.BROADCAST_ERROR);
        intentFilter.addAction(BleProfileService.BROADCAST_SERVICES_DISCOVERED);
        intentFilter.addAction(BleProfileService.BROADCAST_ON_START_INTERACTING);
        intentFilter.addAction(BleProfileService.BROADCAST_DEVICE_READY);
        intentFilter.addAction(BleProfileService.BROADCAST_CONNECT_OUTTIME);
        LocalBroadcastManager.getInstance(context).registerReceiver(bleEventReceiver, intentFilter);
        // Registering the adapter receiver here means setBleStateListener finds one ready after
        // initSdk. registerAdapterStateReceiver skips a second registration if one exists.
        registerAdapterStateReceiver();
    }

    /**
     * Returns early when a receiver already exists, so repeated initSdk and setBleStateListener
     * calls never register a second system receiver.
     */
    private void registerAdapterStateReceiver() {
        if (adapterStateReceiver != null) {
            return;
        }
        adapterStateReceiver = new BleStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(adapterStateReceiver, intentFilter);
    }


    /**
     * Registers whatever dataEventReceiver holds at that moment, so the field must be assigned
     * first, as setDataListener does. The filter covers connection state, real-time weight and
     * data, stored data, battery, height measurement failure and the third-party measure action.
     */
    private void registerScaleReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_REAL_TIME_WEIGHT);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_REAL_TIME_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_STORE_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_BATTERY_DATA);
        intentFilter.addAction(HeightScaleConstant.ACTION_MEASURE_HEIGHT_FAIL);
        intentFilter.addAction(MedisansConst.ACTION_GET_MEDISANS_MEASURE_DATA);
        LocalBroadcastManager.getInstance(context).registerReceiver(dataEventReceiver, intentFilter);
    }


    /**
     * Same ordering rule as registerScaleReceivers, here for scaleEventReceiver. The filter
     * gathers the user-management replies: serial number, register, delete and visit results for
     * both scale families, sync completion, bow location and serial, reset, identify-weight, user
     * config and fat-mode results, and supported functions.
     */
    private void registerUserReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_SN);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_USER_REGISTER_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_VA_USER_REGISTER_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_USER_DELETE_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_VA_USER_DELETE_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_USER_DEFINED_DELETE_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_USER_VISIT_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_VA_USER_VISIT_DATA);
        intentFilter.addAction(DecoderConst.BROADCAST_ON_SYNC_USER_INFO_COMPLETE);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_WSP_BOW_LOCATION);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_WSP_BOW_SN);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_WSP_RESET_RESULT);
        intentFilter.addAction(DecoderConst.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT);
        intentFilter.addAction(DecoderConst.BROADCAST_SET_USER_SCALE_CONFIG_RESULT);
        intentFilter.addAction(DecoderConst.BROADCAST_SET_NORMAL_SCALE_MEASURE_FAT_RESULT);
        intentFilter.addAction(DecoderConst.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(scaleEventReceiver, intentFilter);
    }


    /**
     * Runs on DataAsyncTask's background thread. Three early exits report
     * ERROR_FIRST_DATA_FILE_URI: a missing file, content that cannot be read, and content that is
     * empty once newlines are removed and the text is trimmed. Otherwise decodeFileData reports
     * the final status.
     */
    private void initWithDataFile(@NonNull String firstDataFilePath, boolean isLocal, QNResultCallback resultCallback) {
        if (!FileUtils.fileExists(context, firstDataFilePath)) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            // The assignment inside the argument updates the shared lastStatus first, and the code
            // and message of that same value are then read.
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI).getCode(), (lastStatus).getMsg());
            return;
        }
        String jsonData = FileUtils.readFile(context, firstDataFilePath);
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件读取数据:" + jsonData + "；isLocal：" + isLocal);
        if (jsonData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件地址错误");
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI).getCode(), (lastStatus).getMsg());
            return;
        }
        // The Java literal is the regex \n, so every newline character is removed before trimming.
        // A packed file wrapped across several lines therefore unpacks as one string.
        jsonData = jsonData.replaceAll("\\n", "").trim();
        if (jsonData.isEmpty()) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "initSdk--初始化文件读取数据异常,数据为空");
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI).getCode(), (lastStatus).getMsg());
            return;
        }
        decodeFileData(jsonData, isLocal, resultCallback);
    }


    /**
     * Quiet version of initWithDataFile, used after a server fetch. Every failure simply returns,
     * leaving the stored config, packageNames and sdkInitialized as they were.
     */
    private void loadDataFile(@NonNull String firstDataFilePath) {
        if (!FileUtils.fileExists(context, firstDataFilePath)) {
            return;
        }
        String jsonData = FileUtils.readFile(context, firstDataFilePath);
        if (jsonData == null) return;
        jsonData = jsonData.replaceAll("\\n", "").trim();
        if (jsonData.isEmpty()) return;
        decodeDataSilently(jsonData);
    }


    /**
     * Unpacks the text with YLPacker and parses it into FileData; a null parse reports
     * ERROR_INIT_FILE. The checks run in a fixed order: local staleness, then app id, then package
     * list. Only a file that passes all three is saved to DeviceConfigStore and rebuilds
     * packageNames before verifyPackageName decides sdkInitialized.
     */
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
            // Verifies against the config already stored and the current packageNames. For
            // example, a stored timestamp of 200 against a file timestamp of 150 lands here, and
            // so does a matching timestamp with a different app id.
            verifyPackageName(resultCallback);
            return;
        }
        // The comparison ignores case here. Later, checkAppIdAndPackage compares appId with
        // DeviceConfigStore.appId using plain equals.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID).getCode(), (lastStatus).getMsg());
            return;
        }
        // This is a substring test on the raw comma-separated list. The package com.x passes
        // against "com.x.app,com.y.app" here, but checkAppIdAndPackage then matches whole entries
        // and reports ERROR_PACKAGE_NAME.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !(fileData.getPackageNameArray().contains(context.getPackageName()))) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_PACKAGE_NAME).getCode(), (lastStatus).getMsg());
            return;
        }
        DeviceConfigStore.save(fileData);
        // Only a file that is not local and has server type 0 triggers a refresh from the server.
        boolean needRequest = (fileData.getServerType() == 0) && !isLocal;
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        if (needRequest) {
            LogUtils.info("decodeFileData--联网检查配置文件合法性");
            verifyPackageName(resultCallback);
            // verifyPackageName has already reported by this point. The fetch runs afterwards on
            // the same background thread and can change state only through a later quiet reload of
            // the fetched file.
            updateDataFromServer(appId);
        } else {
            verifyPackageName(resultCallback);
            LogUtils.info("decodeFileData--离线检查配置文件合法性");
        }
    }


    /**
     * Applies a fetched file with no callback and no staleness check. It runs the same app-id and
     * package tests, saves the file, rebuilds packageNames, and verifies with a null callback, so
     * only sdkInitialized and lastStatus change.
     */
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
        verifyPackageName(null);
    }


    /**
     * Turns the outcome of checkAppIdAndPackage into sdkInitialized. On OK it also resets the scan
     * configuration to builder defaults. When a callback is given, it receives lastStatus either
     * way.
     */
    private void verifyPackageName(QNResultCallback resultCallback) {
        checkAppIdAndPackage(appId);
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


    /**
     * Fetches a packed config for the given key, saves it to the local file and reloads it through
     * loadDataFile. Worked example: a stored fetch time of 1,000,000 ms and a clock of 2,500,000
     * ms differ by 1,500,000 ms, which is below 1,800,000 (30 × 60 × 1000), so no request is made.
     */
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
            // Code 50000 sets lastStatus to an invalid app id and returns before the fetch time is
            // stored. Code 20001 also returns early, without touching lastStatus. In both cases
            // the next call may ask again at once.
            if (code.equalsIgnoreCase("50000")) {
                lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                return;
            }
            if (code.equalsIgnoreCase("20001")) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "请求服务器数据时，服务器提示频繁");
                return;
            }
            // The time is stored before the write, so a failed write still starts the 30-minute
            // wait.
            settings.putLong(firstDataFilePath, System.currentTimeMillis());
            // The packed response is what gets written, not the unpacked JSON, because
            // loadDataFile unpacks the file again when it reads it.
            if (!FileUtils.writeFile(context, data)) {
                LogUtils.error("QNBleApi-qnsdkX-2.20.0", "写文件到本地时出错");
                throw new Exception("写文件到本地时出错");
            }
            String localPath = FileUtils.getLocalFilePath(context);
            loadDataFile(localPath);
        } catch (Exception e) {
        }
    }


    /**
     * Clears sdkInitialized first, so only a later verifyPackageName can set it again. A null or
     * differing app id gives ERROR_INVALIDATE_APP_ID, and an empty packageNames list passes.
     * Otherwise the running package must equal one entry exactly; if none matches, the result is
     * ERROR_PACKAGE_NAME.
     */
    private void checkAppIdAndPackage(String appID) {
        sdkInitialized = false;
        String dataAppID = DeviceConfigStore.appId;
        if (appID == null || !appID.equals(dataAppID)) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }
        if (packageNames.isEmpty()) {
            QNBleApi.lastStatus = CheckStatus.OK;
            return;
        }
        String packageName = context.getPackageName();
        for (String item : packageNames) {
            if (item.equals(packageName)) {
                QNBleApi.lastStatus = CheckStatus.OK;
                return;
            }
        }
        QNBleApi.lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
    }


    /**
     * Starts the enhanced advertisement on API 21 and above only. The configured weight unit is
     * converted to the scale unit and then to its broadcast form before sending. The start
     * callbacks are empty, so success and failure are not reported.
     */
    private void startAdvertise(QNConfig config) {
        if (Build.VERSION.SDK_INT >= 21) {
            LogUtils.info(TAG, "发送增强广播");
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


    /**
     * Stops through a manager obtained with a new callback that does nothing. Below API 21 nothing
     * was started, so nothing is stopped.
     */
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


    /**
     * Runs once through SingletonHolder. It installs a default QNConfig in ConfigHolder, which is
     * why getConfig and the connect paths normally find a config. ContextHandler uses the Handler
     * constructor without a looper, so it binds to the looper of the thread that first calls
     * getInstance, and that thread must have one.
     */
    private QNBleApi(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new ContextHandler(context.getApplicationContext());
        this.settings = PreferenceStore.getInstance(context.getApplicationContext());
        ConfigHolder.getInstance().setConfig(new QNConfig());
    }


    /**
     * Gate for scanning and connecting, checked in order: BLE support, adapter enabled, then
     * location permission only when location checks apply. They apply unless the config turns off
     * the GPS check or the app runs in the Android 12 permission mode. Location services being off
     * only logs a message. Each failure reports its status through the callback and returns false.
     */
    private boolean checkBle(@NonNull QNResultCallback resultCallback) {
        if (!BleUtils.isSupportBLE(context)) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED).getCode(), (lastStatus).getMsg());
            LogUtils.error(TAG, "checkBle--不支持蓝牙BLE");
            return false;
        }
        if (!BleUtils.isEnable(context)) {
            resultCallback.onResult((lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED).getCode(), (lastStatus).getMsg());
            LogUtils.error(TAG, "checkBle--没有开启蓝牙");
            return false;
        }
        QNConfig config = ConfigHolder.getInstance().getConfig();
        boolean isNeedLocationCheck = true;
        if (config != null) {
            isNeedLocationCheck = !config.isNotCheckGPS();
        }
        if (BleUtils.isRunOnAndroid12Mode(context)) {
            isNeedLocationCheck = false;
        }
        if (isNeedLocationCheck) {
            if (!BleUtils.hasLocationPermission(context)) {
                resultCallback.onResult((lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION).getCode(), (lastStatus).getMsg());
                LogUtils.error(TAG, "checkBle--没有定位权限");
                return false;
            }
            if (!BleUtils.isLocationOpen(context)) {
                LogUtils.info(TAG, "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }


    /**
     * Runs initWithDataFile off the main thread with the callback stored on the instance; the
     * callback is cleared once the task finishes, so a second init started before then shares and
     * then loses the same field.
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
            // An empty path or a missing callback only logs, so no result reaches the caller in
            // that case.
            if (!TextUtils.isEmpty(args[0]) && activity.resultCallback != null) {
                activity.initWithDataFile(args[0], false, activity.resultCallback);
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
     * Holds the context through a WeakReference, so the handler does not keep it alive. Posted
     * Runnables such as the delayed disconnect completions run without passing through
     * handleMessage, which returns early once the context has been collected.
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



    /**
     * Stops the connection that the MAC belongs to, checking the kitchen scale, then the ruler,
     * then bleDevice, and reports OK 200 ms later while clearing the matching field. If the MAC
     * matches no kitchen scale or ruler and no bleDevice is set, it reports OK at once. A MAC that
     * differs from bleDevice reports ERROR_ILLEGAL_ARGUMENT.
     */
    private void disconnect(final String mac, final QNResultCallback callback) {
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            LogUtils.info(TAG, "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(context).stopConnect();
            // The field is cleared and the result reported 200 ms after the stop call, on the
            // handler's thread rather than the caller's, so the callback arrives after this method
            // has returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    kitchenDevice = null;
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }, 200);
        } else if (rulerDevice != null && mac.equals(rulerDevice.getMac())) {
            LogUtils.info(TAG, "disconnectDevice--断开围度尺的连接");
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
            if (bleDevice == null) {
                LogUtils.error(TAG, "disconnectDevice--还没有设置连接设备就调用断开连接");
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
            if (!mac.equals(bleDevice.getMac())) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                LogUtils.error(TAG, "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
            // The service choice follows connectDevice. A type-120 device that is not one-to-one
            // used the broadcast service, type 140 used the VA, old WSP or new WSP service
            // according to its flags, and type 160 used the height service.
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
                // Any other device stops all four of these services together. That covers
                // one-to-one broadcast, third-party, kitchen and plain Bluetooth connections
                // without tracking which one was actually started.
                ScaleBleService.stop(context);
                ScaleBroadcastService.stop(context);
                ScaleFoodietManager.getInstance(context).stopConnect();
                MedisansBleServiceManager.getInstance(context).stopConnect();
            }
            LogUtils.info(TAG, "disconnectDevice方法调用");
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
     * Checks the arguments and BLE support, records appId (also in BleScaleData.NOW_APP_ID),
     * stores the callback and reads the file on DataAsyncTask. The callback is answered from that
     * background thread. The BLE receivers are registered whatever the file turns out to contain.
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
        BleScaleData.NOW_APP_ID = appId;
        try {
            this.resultCallback = callback;
            // The file is read in the background through initWithDataFile; the result is delivered
            // from there, not from this method.
            new DataAsyncTask(this).execute(firstDataFile);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "读取文件数据异常：" + e);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        registerBleReceivers();
    }


    /**
     * Same flow as the path form, but for a file URI. new File(uri) throws for a URI that is not
     * an absolute, hierarchical file URI, and that is reported as ERROR_ILLEGAL_ARGUMENT. This
     * form does not set BleScaleData.NOW_APP_ID.
     */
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
     * Synchronous form that takes the packed text directly. It unpacks on the caller's thread and
     * applies the same app-id and package tests as decodeFileData, with no staleness check and no
     * server refresh. The BLE receivers are registered only after the content passes and has been
     * verified.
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
        // Newlines are removed and the text trimmed before unpacking, as for file input.
        String decoded = YLPacker.unpack(fileContent.replaceAll("\\n", "").trim());
        LogUtils.debug("QNBleApi-qnsdkX-2.20.0", "decodeFileData：" + decoded);
        FileData fileData = FileParser.parse(decoded);
        if (fileData == null) {
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--解析出来的数据异常：" + decoded);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--APPID异常：" + fileData.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())
                && !fileData.getPackageNameArray().contains(context.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            LogUtils.error("QNBleApi-qnsdkX-2.20.0", "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        DeviceConfigStore.save(fileData);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        verifyPackageName(callback);
        registerBleReceivers();
    }


    /**
     * Requires init, then both a discovery listener and its receiver. Setting a null listener
     * removes the receiver, so this then reports ERROR_MISS_DISCOVERY_LISTENER. After checkBle
     * passes, the enhanced advertisement starts if configured, then the scan, and OK is reported
     * once the scan service has been asked to start.
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error(TAG, "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error(TAG, "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (discoveryListener != null && deviceReceiver != null) {
            if (!checkBle(callback)) {
                LogUtils.error(TAG, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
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
            // The GPS check is always skipped in Android 12 mode, matching what checkBle does.
            if (BleUtils.isRunOnAndroid12Mode(context)) {
                notCheckGps = true;
            }
            // The flag tells the scan service whether to skip its own GPS check.
            BleScanService.startScan(context, SCAN_ID, notCheckGps);
            LogUtils.info(TAG, "startBleDeviceDiscovery--开始蓝牙扫描");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.error(TAG, "startBleDeviceDiscovery--但是没有设置扫描监听");
    }


    /**
     * A null listener stops any running scan and unregisters the receiver. A non-null listener
     * unregisters the old receiver and registers a new DeviceReceiver bound to it for
     * device-appeared, scan start, scan stop and scan failure broadcasts. Errors while
     * unregistering are caught and printed, so the replacement always goes ahead.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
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
            LogUtils.info(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        } else {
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
        intentFilter.addAction(BleScanService.ACTION_DEVICE_APPEAR);
        intentFilter.addAction(BleScanService.ACTION_START_SCAN);
        intentFilter.addAction(BleScanService.ACTION_STOP_SCAN);
        intentFilter.addAction(BleScanService.ACTION_SCAN_FAIL);
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceReceiver, intentFilter);
        LogUtils.info(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }


    /**
     * A null listener detaches and unregisters the ruler receiver. A non-null listener creates and
     * registers a receiver only when none exists; while one exists, the listener given earlier
     * stays attached and the new one is ignored.
     */
    public void setBleRulerListener(QNBleRulerListener listener) {
        if (listener == null) {
            if (dataReceiver != null) {
                dataReceiver.setListener(null);
                dataReceiver.unregister(context);
                dataReceiver = null;
            }
        } else {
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
        LogUtils.info(TAG, "进入stopBleDeviceDiscovery");
        // The enhanced advertisement is stopped whenever the config has it on, even when the scan
        // itself keeps running below.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopAdvertise();
        }

        // With a recorded scale of type 120, 121, 123 or 124, the scan keeps running. Only the
        // discovery listener is told that it stopped, and the callback receives the current
        // lastStatus.
        if (bleDevice != null
                && discoveryListener != null && (bleDevice.getDeviceType() == 124
                || bleDevice.getDeviceType() == 121
                || bleDevice.getDeviceType() == 120
                || bleDevice.getDeviceType() == 123)) {
            discoveryListener.onStopScan();
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            LogUtils.info(TAG, "是广播秤 return");
            return;
        }
        // Otherwise the receiver stops the scan; with no receiver, nothing is stopped. The
        // callback receives lastStatus unchanged, whatever value it held.
        if (deviceReceiver != null) {
            deviceReceiver.stopScan();
            LogUtils.info(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        if (callback != null) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        } else {
            LogUtils.info(TAG, "stopBleDeviceDiscovery--callback==null");
        }

    }


    /**
     * 连接设备
     *
     * @param device         蓝牙设备
     * @param qnUser       测量用户
     * @param callback 操作结果回调
     */
    public void connectDevice(@NonNull QNBleDevice device, QNUser qnUser,
                              @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.info(TAG, "connectDevice--callback==null");
            return;
        }
        // Checks run in order: callback, init, a device with a MAC, the user (a default is built
        // when it is null), both data receivers, checkBle, then gender through toBleUser. The
        // first failure reports its status and returns.
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error(TAG, "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectDevice--" + lastStatus.getMsg());
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.error(TAG, "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // The default user has id 123456789, height 170, is male, was born 30 years before now,
        // and has no athlete type, shape, goal, clothes weight, index, secret or indicator config.
        if (qnUser == null) {
            LogUtils.error(TAG, "connectDevice--qnUser==null,构建默认user");
            QNUser user = new QNUser();
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.YEAR, -30);
            qnUser = user.initFields("123456789", 170, "male", instance.getTime(), 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
            LogUtils.error(TAG, "构建用户:" + qnUser);
        }

        //如果是测量响应的数据监听设备是空就直接返回
        if (dataEventReceiver == null) {
            LogUtils.error(TAG, "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            LogUtils.error(TAG, "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!checkBle(callback)) {
            return;
        }

        // toBleUser returns null for a gender it cannot map, and that is reported as
        // ERROR_USER_GENDER.
        BleUser user = qnUser.toBleUser(qnUser,device.isUserScale());
        if (user == null) {
            LogUtils.error("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // The device and user are recorded and pushed into the receivers before the algorithm is
        // matched, so a later failure in this method still leaves them set.
        this.bleDevice = device;
        this.currentUser = qnUser;

        //把当前测量设备传入给BLE设备监听者
        if (bleEventReceiver != null) {
            bleEventReceiver.addDevice(device);
        }
        //把当前测量设备传入给数据监听者
        if (dataEventReceiver != null) {
            dataEventReceiver.addDevice(device);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }

        QNConfig config = ConfigHolder.getInstance().getConfig();
        // Without a config the unit falls back to 0. The height unit maps config value 0 to scale
        // value 1 and config value 1 to scale value 2; any other value leaves the scale's height
        // unit unchanged.
        int unit = config == null ? 0 : config.getUnit();
        int impedanceUnit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(impedanceUnit);
        if (config != null) {
            if (config.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == config.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        //构造scale实体类
        BleScale scale = new BleScale();

        // Algorithm rule shared by the connect paths: -1 fails; 0 or 10 take the device's protocol
        // method; a valid user selfhood then overrides; a device protocol method of 1 forces 1
        // last. Example: match 10 on a device with method 4 and no selfhood gives 4. The same user
        // on a method-1 device gets 1 even with a valid selfhood.
        int algorithm = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getProtocolMethod();
        }

        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        if (device.getProtocolMethod() == 1) {
            algorithm = 1;
        }

        LogUtils.debug(TAG, "传入的用户信息 " + qnUser);
        LogUtils.debug(TAG, "fmf: " + DeviceConfigStore.fmf);
        LogUtils.debug(TAG, "connectDevice--使用算法:" + algorithm);

        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        LogUtils.debug(TAG, "connectDevice--秤类型:" + device.getDeviceType());
        LogUtils.debug(TAG, "connectDevice--DecoderDeviceType:" + device.getScaleType());
        // The category set here survives only on the broadcast branch below, because the other
        // branches overwrite it. For type 120 without one-to-one: scale type 145 keeps 145,
        // advanced mode gives 121, otherwise 120. One-to-one gives 124, Wi-Fi support gives 130,
        // and anything else gives 100.
        if (device.getDeviceType() == 120 &&
                !device.getOneToOne()) {
            if (device.getScaleType() == 145) {
                scale.setScaleCategory(145);
            } else if(device.isSupportAdvancedMode() ){
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }
        } else if (device.getOneToOne()) {
            scale.setScaleCategory(124);
        } else if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }

        //根据不同的设备信息启动对应的蓝牙服务
        if (device.getDeviceType() == 120
                || device.getOneToOne()) {
            //广播秤连接处理
            boolean notCheckGps = false;

            //开始广播
            QNConfig config1 = ConfigHolder.getInstance().getConfig();
            // setDuration(0) changes the shared config object itself, so the duration stays 0 for
            // every later reader of ConfigHolder.
            if (config1 != null){
                notCheckGps = config1.isNotCheckGPS();
                if(config1.isEnhanceBleBroadcast()){
                    //启动增强型广播
                    startAdvertise(config1);
                }
                //这里设置广播时间为0
                config1.setDuration(0);
            }
            if (BleUtils.isRunOnAndroid12Mode(context)) {
                notCheckGps = true;
            }
            // The broadcast service receives the scale, the user and the GPS flag, which is always
            // true in Android 12 mode.
            ScaleBroadcastService.start(context, scale, user, notCheckGps);
            LogUtils.info(TAG, "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {
            //启动WIFI+BLE连接服务
            QNWiFiConfig wiFiConfig = null;
            // The Wi-Fi name, password and server come from connectDeviceSetWiFi through
            // bleEventReceiver. The OTA URL and encryption key come from a new default
            // QNUserScaleConfig, not from the caller.
            if (bleEventReceiver != null) {
                wiFiConfig = bleEventReceiver.getWifiConfig();
                if (wiFiConfig != null) {
                    QNUserScaleConfig defaultUserScaleConfig = new QNUserScaleConfig();
                    WSPWiFIInfo wspWiFIInfo = new WSPWiFIInfo();
                    wspWiFIInfo.setWifiName(wiFiConfig.getSsid());
                    wspWiFIInfo.setWifiPassword(wiFiConfig.getPwd());
                    wspWiFIInfo.setServerUrl(wiFiConfig.getServeUrl());
                    wspWiFIInfo.setFotaUrl(defaultUserScaleConfig.getOtaUrl());
                    wspWiFIInfo.setEncryptionKey(defaultUserScaleConfig.getEncryption());
                    scale.setWspWiFIInfo(wspWiFIInfo);
                }
            }
            scale.setScaleCategory(device.getScaleType());
            scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // The user's algorithm is converted according to athlete type, and eight-electrode
            // devices then force algorithm 7.
            user.setAlgorithm(AlgorithmMatcher.convertAlgorithm(user.getAthleteType(), algorithm));
            user.setNeedSyncUserInfo(true);
            user.setVisitorMode(true);
            scale.setUseResistanceEncrypt(device.isSupportEncryptRes());
            if (device.isSupportEightElectrodes()) {
                scale.setSupportWSPEight(true);
                user.setAlgorithm(7);
            }
            if (device.isVaScale()) {
                //VA wifi秤
                scale.setSupportVisitorResistanceAdjust(true);
                //是否修改体脂秤身体年龄
                user.setChangeScaleBodyAge(qnUser.isAdjustBodyAge());
                //是否支持修改身体年龄
                scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
                //支持抱婴模式
                scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
                //支持蜂鸣器
                scale.setVaSupportBuzzer(device.isSupportBuzzer());

                ScaleVAManagerService.getInstance(context).startConnect(context, scale, user);
                LogUtils.info(TAG, "connectDevice--开启va蓝牙体脂秤连接服务");
            } else if (device.isOldWspScale()) {
                //老wsp wifi秤
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, user);
                LogUtils.info(TAG, "connectDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                //新wsp wifi秤
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());

                ScaleNewWspService.start(context, scale, user);
                LogUtils.info(TAG, "connectDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                // A type-140 device that is neither a VA, an old WSP nor a new WSP scale reports
                // ERROR_DEVICE_TYPE, after the device and user have already been recorded.
                LogUtils.error(TAG, "connectDevice--连接不支持的设备!");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }

        } else if (device.isSupportPregnantMode()) {
            //如果是乐福秤连接服务没有
            try {
                LogUtils.error(TAG, "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                LogUtils.error(TAG, "connectDevice--乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {
            //身高一体机连接服务
            scale.setScaleCategory(device.getScaleType());
            // The CP30A flag is set when the scale type equals the CP30A constant.
            scale.setCP30A(device.getScaleType() == ScaleType.SCALE_HEIGHT_CP30A);
            HeightScaleBleService.start(context, scale, user);
            LogUtils.info(TAG, "connectDevice--开启身高一体机连接服务");
        } else if (device.getScaleType() == 136) {
            scale.setScaleCategory(136);
            MedisansBleServiceManager.getInstance(context).startConnect(context, scale);
        } else {
            //连接蓝牙服务
            scale.setScaleCategory(device.getScaleType());
            // Scale type 127 forces algorithm 7 on both the scale and the user, whatever was
            // matched above.
            if(device.getScaleType() == 127){
                scale.setAlgorithm(7);
                user.setAlgorithm(7);
            }
            ScaleBleService.start(context, scale, user);
            LogUtils.info(TAG, "connectDevice--开启蓝牙体脂秤连接服务");
        }

        // OK means only that a service was asked to connect. The connection outcome and the
        // measurements arrive later through the listeners.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());

        LogUtils.info(TAG, "connectDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * Connects a type-140 scale using a QNWspConfig. Compared with connectDevice it adds
     * registration, visitor and switch modes, bow location, OTA data, user deletion and Wi-Fi
     * provisioning, then starts the old or new WSP service; VA scales fall into the unsupported
     * branch. The device-type, flag-conflict, secret, index and Wi-Fi errors report a local status
     * and leave lastStatus as it was.
     */
    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.error(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (config == null) {
            LogUtils.error(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        //检测设备类型
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            LogUtils.error(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }

        // Visitor mode removes the restriction. Otherwise isChange and isRegist may not both be
        // true.
        if (!config.isVisitor() && (config.isChange() && config.isRegist())) {
            LogUtils.error(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataEventReceiver == null) {
            LogUtils.error(TAG, "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            LogUtils.error(TAG, "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig qnBleOTAConfig = config.getOtaConfig();
        // OTA data requires the OTA receiver, which setQNBleOTAListener creates.
        if (qnBleOTAConfig != null && otaEventReceiver == null) {
            LogUtils.error(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //检测蓝牙状态
        if (!checkBle(callback)) {
            return;
        }

        QNUser qnUser = config.getCurUser();
        BleUser bleUser;
        // Without a user, a placeholder with index and key -1, born now, with no visitor mode and
        // no sync, is used so the scale can still be provisioned. config.getCurUser() stays null,
        // so the user-mode checks further down are skipped.
        if (qnUser == null) {
            // 设置 默认用户信息
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());

            qnUser = new QNUser();
            qnUser.fromBleUser(bleUser);
            LogUtils.info(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser, device.isUserScale());
            // A gender other than male or female gives no user
            if (bleUser == null) {
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        // The user's measure-fat and show-indicator flags are inverted into the close and hide
        // flags that BleUser expects.
        bleUser.setCloseMeasureBodyFat(!qnUser.isMeasureFat());
        bleUser.setHideIndicator(!qnUser.isIndicateDis());
        bleUser.setHideWeight(config.isHideWeight());
        bleUser.setCloseHeartRate(config.isCloseHeartRate());
        bleUser.setBleTransfer(config.isBleTransfer());


        //设置bow秤位置信息
        if (device.isSupportBow()){
            String longitude = config.getLongitude();
            String latitude = config.getLatitude();
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)){
                LogUtils.info(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }else {
                // Both coordinates must pass isLatOrLong before they are normalized and written
                // back to the config. If either fails, ERROR_ILLEGAL_ARGUMENT is reported. If one
                // is missing, only a log line is written and whatever values are set get sent.
                if (WspUtils.isLatOrLong(longitude) && WspUtils.isLatOrLong(latitude)) {
                    config.setLongitude(WspUtils.normalizeLatOrLong(longitude));
                    config.setLatitude(WspUtils.normalizeLatOrLong(latitude));
                }else {
                    LogUtils.error(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            }
        }
        // The device and user are recorded before the algorithm, user-mode and Wi-Fi checks below,
        // so a later failure leaves them set.
        this.bleDevice = device;
        this.currentUser = qnUser;
        //设置监听
        if (bleEventReceiver != null) {
            bleEventReceiver.addDevice(device);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.addDevice(device);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }

        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(device);
        }

        // Only the weight unit is applied here; this path does not set the height unit.
        QNConfig unitConfig = ConfigHolder.getInstance().getConfig();
        int unit = 0;
        if (unitConfig != null) {
            unit = unitConfig.getUnit();
        }

        unit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig bleScaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        bleScaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(bleScaleConfig);

        // 设置算法信息
        BleScale bleScale = new BleScale();
        UserShape userShape = qnUser.getUserShape();
        UserGoal goalType = qnUser.getUserGoal();
        int algorithm = AlgorithmMatcher.match(userShape, goalType);
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getProtocolMethod();
        }


        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        if (device.getProtocolMethod() == 1) {
            algorithm = 1;
        }
        LogUtils.debug(TAG, "selfhood:" + qnUser.getSelfhood() + " fmf: " + DeviceConfigStore.fmf);


        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(device.getMac());
        bleScale.setModelId(device.getModeId());
        bleScale.setSupportBow(device.isSupportBow());
        // A device advertising this exact Bluetooth name turns on a scale-specific flag; any other
        // name leaves it off.
        if ("QardioBase X".equals(device.getBluetoothName())) {
            bleScale.setQardioScale(true);
        }
        bleScale.setLongitude(config.getLongitude());
        bleScale.setLatitude(config.getLatitude());
        bleScale.setReadSN(config.isReadSN());
        bleScale.setDelayScreenOff(config.isDelayScreenOff());
        bleScale.setSupportWSPReadSN(device.isSupportReadSN());
        // The OTA data and version from the caller's config travel on the scale and are applied by
        // the service once it connects.
        if (qnBleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnBleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnBleOTAConfig.getOTAVer());

            bleScale.setWspOTAInfo(wspOTAInfo);
        }
        bleScale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        LogUtils.debug(TAG, "connectWspDevice--秤类型:" + device.getDeviceType());
        LogUtils.debug(TAG, "connectWspDevice--DecoderDeviceType:" + device.getScaleType());

        bleScale.setScaleCategory(device.getScaleType());

        // The converted algorithm is logged beside the raw one, and eight-electrode devices then
        // override it to 7.
        int wspAlgorithm = AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm);
        bleUser.setAlgorithm(wspAlgorithm);
        LogUtils.debug(TAG, "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + wspAlgorithm);
        if (device.isSupportEightElectrodes()) {
            bleScale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // 用户批量删除通知配置
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUsers = new ArrayList<>();
            for (Integer deleteUser : config.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(deleteUser);
                visitUsers.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
        }

        // User modes: visitor mode syncs user info. Register mode clears the index and needs a
        // secret from 1 to 9999, so 0 and 10000 fail. Otherwise, unless toBleUser already set
        // visitor mode, the index must be from 1 to 8, and a switch asks for a sync.
        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                bleUser.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    LogUtils.error(TAG, "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else {
                if (!bleUser.isVisitorMode()) {
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        LogUtils.error(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                        callback.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    if (config.isChange()) {
                        // 切换用户，需要同步用户信息
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }

        // With no Wi-Fi config there is no provisioning. With one: the SSID is required; an empty
        // server URL takes dataUrl, and both empty fail; the OTA URL is required; and the key must
        // be exactly 16 characters, so a 15-character key fails.
        if (config.getWifiConfig() == null) {
            // 不需要配网
            bleScale.setWspWiFIInfo(null);
            LogUtils.debug(TAG, "connectWspDevice-配网信息为空");
        } else {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                LogUtils.error(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            } else if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                LogUtils.error(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            } else if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                LogUtils.info(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                config.getWifiConfig().setServeUrl(config.getDataUrl());
            }
            if (TextUtils.isEmpty(config.getOtaUrl())) {
                LogUtils.error(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                LogUtils.error(TAG, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (config.getEncryption().length() != 16) {
                LogUtils.error(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // 配网
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());

            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());

            LogUtils.debug(TAG, "connectWspDevice-设置的WiFi信息为：" + wifiInfo);
            bleScale.setWspWiFIInfo(wifiInfo);
        }

        if (device.isOldWspScale()){
            bleScale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            bleScale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleWspBleService.start(context, bleScale, bleUser);
            LogUtils.info(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        }else if (device.isNewWspScale()){
            bleScale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
            bleScale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            ScaleNewWspService.start(context, bleScale, bleUser);
            LogUtils.info(TAG, "connectWspDevice--开启新版wsp蓝牙体脂秤连接服务");
        }else {
            LogUtils.error(TAG, "connectWspDevice--连接不支持的设备!");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.info(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");


    }


    private static final String TAG = "QNBleApi-qnsdkX-2.20.0";




    /**
     * 用于连接用户秤设备
     *
     * @param device   设备
     * @param config   用户秤配置
     * @param resultCB 结果回调
     */
    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback resultCB) {
        // For user-management scales, VA ones included. Compared with connectWspDevice it adds
        // cleanup of preset users, buzzer mode, VA and WSP custom configs and an area-based fat
        // grade. It requires a server URL with no fallback to dataUrl. Secret and index errors use
        // ERROR_USER_SECRET and ERROR_USER_INDEX, not the WSP variants.
        if (resultCB == null) {
            LogUtils.error(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            LogUtils.error(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (config == null) {
            LogUtils.error(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //只支持用户管理秤
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            resultCB.onResult(status.getCode(), status.getMsg());
            LogUtils.error(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            LogUtils.error(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataEventReceiver == null) {
            LogUtils.error(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (scaleEventReceiver == null) {
            LogUtils.error(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig qnBleOTAConfig = config.getOtaConfig();
        if (qnBleOTAConfig != null) {
            if (otaEventReceiver == null) {
                LogUtils.error(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
                lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        if (!checkBle(resultCB)) return;

        QNUser curUser = config.getCurUser();
        BleUser bleUser;
        if (curUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            curUser = new QNUser();
            curUser.fromBleUser(bleUser);
            LogUtils.info(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");

        } else {
            // A gender that toBleUser cannot map reports ERROR_USER_GENDER before anything is
            // recorded.
            bleUser = curUser.toBleUser(curUser, device.isUserScale());
            if (bleUser == null) {
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }


        // The device and user are recorded before the algorithm and user-mode checks below, as in
        // the other connect paths.
        this.bleDevice = device;
        this.currentUser = curUser;
        if (bleEventReceiver != null) {
            bleEventReceiver.addDevice(bleDevice);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.addDevice(bleDevice);
            dataEventReceiver.setUser(currentUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.addDevice(bleDevice);
            scaleEventReceiver.setUser(currentUser);
        }
        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(bleDevice);
        }
        int unitCfg;
        QNConfig cfg = ConfigHolder.getInstance().getConfig();
        if (cfg == null) {
            unitCfg = 0;
        } else {
            unitCfg = cfg.getUnit();
        }

        // Only the weight unit is applied; the height unit stays as it was.
        int scaleUnit = UnitConverter.toScaleUnit(unitCfg);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(scaleUnit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale scale = new BleScale();
        int algorithm = AlgorithmMatcher.match(currentUser.getUserShape(), currentUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getProtocolMethod();
        }

        if (currentUser.isSelfhoodValid()) {
            algorithm = currentUser.getSelfhood();
        }

        if (device.getProtocolMethod() == 1) {
            algorithm = 1;
        }

        LogUtils.debug(TAG, "传入的用户信息 " + currentUser);
        LogUtils.debug(TAG, "fmf: " + DeviceConfigStore.fmf);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());
        scale.setSupportBow(device.isSupportBow());

        if ("QardioBase X".equals(device.getBluetoothName())) {
            scale.setQardioScale(true);
        }
        scale.setDelayScreenOff(config.isDelayScreenOff());
        scale.setReadSN(config.isReadSN());
        scale.setSupportWSPReadSN(device.isSupportReadSN());

        //设置OTA升级
        if (qnBleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnBleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnBleOTAConfig.getOTAVer());
            scale.setWspOTAInfo(wspOTAInfo);
        }

        scale.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
        LogUtils.debug(TAG, "connectUserScaleDevice--秤类型:" + device.getDeviceType());
        LogUtils.debug(TAG, "connectUserScaleDevice--DecoderDeviceType:" + device.getScaleType());
        scale.setScaleCategory(device.getScaleType());

        //根据运动员类型转换算法
        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm));


        LogUtils.debug(TAG, "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (device.isSupportEightElectrodes()) {
            scale.setSupportWSPEight(true);
            //八电极秤固定使用算法7
            bleUser.setAlgorithm(7);
        }
        // Slots 1 to 8 that no listed user holds are queued for deletion. Example: listed indexes
        // 1 and 3 give deletions 2, 4, 5, 6, 7 and 8. An empty list queues all eight slots, and a
        // null list skips this step.
        if (config.getUserlist() != null) {
            List<Integer> presetUserIndex = new ArrayList<>();
            for (QNUser qnUser : config.getUserlist()) {
                presetUserIndex.add(qnUser.getIndex());
                LogUtils.debug(TAG, "传入当前已注册用户坑位" + qnUser.getIndex());
            }
            List<Integer> integerList = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
            List<Integer> notPresetUserIndex = new ArrayList<>();
            for (Integer integer : integerList) {
                if (!presetUserIndex.contains(integer)) {
                    notPresetUserIndex.add(integer);
                }
            }
            List<VisitUser> userList = new ArrayList<>();
            for (Integer integer : notPresetUserIndex) {
                VisitUser user = new VisitUser();
                user.setUserIndex(integer);
                userList.add(user);
                LogUtils.debug(TAG, "传入当前需删除的用户坑位" + integer);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(userList);
        }

        // The explicit delete list is handed over after the derived one, in a second setDeleteUser
        // call.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> visitUsers = new ArrayList<>();
            for (Integer index : config.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                visitUsers.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(visitUsers);
        }


        if (config.getCurUser() != null) {
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) {
                bleUser.setUserIndex(-1);
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    LogUtils.error(TAG, "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    resultCB.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else {
                if (!bleUser.isVisitorMode()) {
                    if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                        LogUtils.error(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                        CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                        resultCB.onResult(status.getCode(), status.getMsg());
                        return;
                    }
                    if (config.isChange()) {
                        bleUser.setNeedSyncUserInfo(true);
                    }
                }
            }
        }

        // The SSID, server URL, OTA URL and a key of exactly 16 characters are each required. A
        // config without a server URL fails rather than borrowing a data URL.
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                LogUtils.error(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                LogUtils.error(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                LogUtils.error(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                LogUtils.error(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (config.getEncryption().length() != 16) {
                LogUtils.error(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                resultCB.onResult(status.getCode(), status.getMsg());
                return;
            }

            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());

            // 不记录WiFi密码和加密密钥
            LogUtils.debug(TAG, "connectUserScaleDevice-设置的WiFi名称为：" + config.getWifiConfig().getSsid());

            scale.setWspWiFIInfo(wifiInfo);
        } else {
            scale.setWspWiFIInfo(null);
            LogUtils.info(TAG, "connectUserScaleDevice-配网信息为空");
        }

        // Encrypted resistance follows the device's support flag, for both the VA and WSP
        // branches.
        scale.setUseResistanceEncrypt(device.isSupportEncryptRes());

        // Applies only to devices that report a buzzer. DEFAULT sends no config, CLOSE disables
        // the buzzer, OPEN enables it, and any other mode becomes NO_SET.
        if (device.isSupportBuzzer()) {
            LogUtils.info(TAG, "connectUserScaleDevice-秤端支持蜂鸣器 " + config.getBuzzerMode());
            if (config.getBuzzerMode() != QNBuzzerMode.DEFAULT) {
                VaScaleConfig vaScaleConfig = new VaScaleConfig();
                Buzzer buzzer;
                if (config.getBuzzerMode() == QNBuzzerMode.CLOSE) {
                    buzzer = Buzzer.DISABLE;
                } else if (config.getBuzzerMode() == QNBuzzerMode.OPEN) {
                    buzzer = Buzzer.ENABLE;
                } else {
                    buzzer = Buzzer.NO_SET;
                }
                vaScaleConfig.setBuzzerSetting(buzzer);
                bleUser.setVaScaleConfig(vaScaleConfig);
            }
        }

        // VA scales get a VaCustomConfig, an area-based fat grade and visitor resistance
        // adjustment that is always on, then go to the VA manager. All other scales get a
        // WspCustomConfig and go to the old or new WSP service according to their flags.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            vaCustomConfig.setBabyMeasure(config.isBabyCarryingModel());
            bleUser.setVaCustomConfig(vaCustomConfig);
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                // 非亚洲人种
                bleUser.setFatGrade(2);
            } else {
                // 亚洲人种
                bleUser.setFatGrade(1);
            }

            bleUser.setChangeScaleBodyAge(currentUser.isAdjustBodyAge());
            scale.setSupportChangeScaleBodyAge(device.isSupportAdjustBodyAge());
            scale.setVaSupportBabyMeasure(device.isSupportBabyCarryingModel());
            scale.setVaSupportBuzzer(device.isSupportBuzzer());
            scale.setSupportVisitorResistanceAdjust(true);
            ScaleVAManagerService.getInstance(context).startConnect(context, scale, bleUser);
            LogUtils.info(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            WspCustomConfig wspCustomConfig = new WspCustomConfig();
            wspCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            wspCustomConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setWspCustomConfig(wspCustomConfig);
            if (device.isOldWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(context, scale, bleUser);
                LogUtils.info(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
            } else if (device.isNewWspScale()) {
                scale.setSupportIdentifyWeight(device.isSupportUpdateIdentifyWeight());
                scale.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleNewWspService.start(context, scale, bleUser);
                LogUtils.info(TAG, "connectUserScaleDevice--开启新版wsp蓝牙体脂秤连接服务");
            } else {
                LogUtils.error(TAG, "connectUserScaleDevice--连接不支持的设备!");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        lastStatus = CheckStatus.OK;
        resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.info(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 断开设备
     *
     * @param device  设备
     * @param resultCB 回调
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback resultCB) {
        if (resultCB == null) {
            LogUtils.error(TAG, "disconnectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            LogUtils.error(TAG, "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            resultCB.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "disconnectDevice--设置断开的设备为Null");
            return;
        }

        // Passes the device's MAC on; disconnect decides which connection that MAC names.
        disconnect(device.getMac(), resultCB);
    }


    /**
     * Same checks for a raw MAC. An empty or null MAC reports ERROR_ILLEGAL_ARGUMENT before
     * disconnect runs.
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            LogUtils.error(TAG, "disconnectDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "disconnectDevice--还未初始化就调用了此方法");
            return;
        }

        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "设置断开的设备mac为Null");
            return;
        }
        disconnect(mac, callback);
    }


    /**
     * Returns without any report when BLE is missing, before init, or when the listener is null,
     * so the listener cannot be cleared through this method. The current bleDevice, which may be
     * null, is given to the receiver again.
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error(TAG, "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkInitialized) {
            LogUtils.error(TAG, "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (listener == null) {
            LogUtils.error(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }
        LogUtils.info(TAG, "setBleConnectionChangeListener--设置连接状态监听");
        if (bleEventReceiver != null) {
            bleEventReceiver.setConnectionListener(listener);
            bleEventReceiver.addDevice(bleDevice);
        }
    }


    /**
     * Unsupported and unauthorized states are reported straight to the listener, and nothing is
     * registered. A null listener unregisters the adapter receiver from the system context and
     * clears the field.
     */
    public void setBleStateListener(QNBleStateListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error(TAG, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }

        if (!BleUtils.hasBlePermission(context)) {//是否打开了蓝牙权限
            LogUtils.error(TAG, "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }

        if (listener == null) {
            LogUtils.error(TAG, "setBleStateListener--listener==null");
            //取消广播接收
            if (adapterStateReceiver != null) {
                context.unregisterReceiver(adapterStateReceiver);
                adapterStateReceiver = null;
            }
            return;
        }
        // Before initSdk, or after a null listener dropped it, there is no receiver yet
        registerAdapterStateReceiver();
        // The receiver can be missing before initSdk or after a null listener, and
        // registerAdapterStateReceiver creates one in that case.
        this.adapterStateReceiver.setStateListener(listener);
    }


    /**
     * Both existing receivers are always removed first, so a null listener stops data delivery and
     * the connect calls then report ERROR_MISS_DATA_LISTENER. A non-null listener gets two new
     * receivers built with the current device and user, each registered after its field is
     * assigned.
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error(TAG, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }

        if (dataEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(dataEventReceiver);
            dataEventReceiver = null;
        }

        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scaleEventReceiver);
            scaleEventReceiver = null;
        }

        if (listener == null) {
            LogUtils.info(TAG, "setDataListener--listener==null");
            return;
        }

        LogUtils.info(TAG, "setDataListener--设置蓝牙数据监听");
        dataEventReceiver = new DataEventReceiver(bleDevice, currentUser, listener);
        registerScaleReceivers();


        LogUtils.info(TAG, "setDataListener--设置秤事件监听");
        scaleEventReceiver = new ScaleEventReceiver(bleDevice, currentUser, listener);
        registerUserReceivers();

    }


    /**
     * A null listener removes the receiver, after which connectBleKitchenDevice reports
     * ERROR_MISS_DATA_LISTENER.
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error(TAG, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            LogUtils.info(TAG, "setKitchenDataListener--listener==null");
            if (kitchenEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenEventReceiver);
                kitchenEventReceiver = null;
            }
            return;
        }

        LogUtils.info(TAG, "setKitchenDataListener--设置蓝牙数据监听");
        if (kitchenEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(kitchenEventReceiver);
        }
        kitchenEventReceiver = new KitchenEventReceiver(listener);
        // This one receiver handles kitchen scale data together with connection state and error
        // broadcasts; it replaces the previous one.
        IntentFilter filter = new IntentFilter(DecoderConst.BROADCAST_GET_FOOD_SCALE_DATA);//监听广播数据
        //添加监听
        filter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);//监听广播连接状态
        filter.addAction(BleProfileService.BROADCAST_ERROR);//监听广播错误
        LocalBroadcastManager.getInstance(context).registerReceiver(kitchenEventReceiver, filter);
    }



    /**
     * The OTA receiver covers start, upgrading, completed, failed, progress and error broadcasts.
     * The WSP and user-scale connect paths require it when their config carries OTA data.
     */
    public void setQNBleOTAListener(QNBleOTAListener listener) {
        if (!BleUtils.isSupportBLE(context)) {//判断手机是否支持蓝牙
            LogUtils.error(TAG, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            LogUtils.info(TAG, "setQNBleOTAListener--listener==null");
            if (otaEventReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }

        LogUtils.info(TAG, "setQNBleOTAListener--设置蓝牙数据监听");
        // A new listener's receiver replaces the previous one
        if (otaEventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(otaEventReceiver);
        }
        otaEventReceiver = new OTAEventReceiver(listener);
        IntentFilter filter = new IntentFilter(OTAConst.ACTION_OTA_START);//开始升级
        //添加监听
        filter.addAction(OTAConst.ACTION_OTA_UPGRADING);//正在升级
        filter.addAction(OTAConst.ACTION_OTA_COMPLETED);//升级完成
        filter.addAction(OTAConst.ACTION_OTA_FAILED);//升级失败
        filter.addAction(OTAConst.ACTION_OTA_PROGRESS);//升级进度
        filter.addAction(BleProfileService.BROADCAST_ERROR);//错误
        LocalBroadcastManager.getInstance(context).registerReceiver(otaEventReceiver, filter);
    }



    /**
     * When the holder has no config, a new QNConfig is returned but not stored, so changes made to
     * it then never reach the holder.
     */
    public QNConfig getConfig() {
        QNConfig config = ConfigHolder.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }



    /**
     * 根据目标单位转化体重数据
     */
    @Deprecated
    public String convertWeightWithTargetUnit(double weight, int unit) {
        // Returns the weight as a formatted string from WeightUtils; convertWeight gives the plain
        // number.
        return WeightUtils.formatWeight(weight, UnitConverter.fromCode(unit));
    }


    /**
     * 根据目标单位转化体重数据
     */
    public double convertWeight(double weight, int unit) {
        // The unit code passes through UnitConverter.fromCode before the weight is converted.
        return WeightUtils.convertWeight(weight, UnitConverter.fromCode(unit));
    }


    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            @NonNull QNResultCallback callback
    ) {
        // Each shorter overload fills in 0 for athlete type, clothes weight, index and secret,
        // SHAPE_NONE and GOAL_NONE, and a null indicator config, and ends in the twelve-argument
        // form.
        return buildUser(userId, height, gender, birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }


    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }


    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, 0, shape, goal, 0, 0, 0, callback);
    }


    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, shape, goal, 0, 0, 0, callback);
    }


    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, shape, goal, clothesWeight, 0, 0, callback);
    }


    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            int index,
                            int secret,
                            @NonNull QNResultCallback callback
    ) {
        return buildUser(userId, height, gender, birthday, athleteType, shape, goal, clothesWeight, index, secret, null, callback);
    }


    public QNUser buildUser(@NonNull String userId,
                            int height,
                            @NonNull String gender,
                            @NonNull Date birthday,
                            int athleteType,
                            @NonNull UserShape shape,
                            @NonNull UserGoal goal,
                            double clothesWeight,
                            int index,
                            int secret,
                            QNIndicateConfig qnIndicateConfig,
                            @NonNull
                                    QNResultCallback callback
    ) {
        // Validates in order: callback, init, shape, goal, gender, user id, birthday, age, athlete
        // type, shape-goal match, clothes weight, index and secret. The first failure reports its
        // status and returns null; success reports OK and returns the user.
        if (callback == null) {
            LogUtils.error(TAG, "buildUser--callback==null");
            return null;
        }

        if (!sdkInitialized) {
            LogUtils.error(TAG, "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (shape == null) {
            LogUtils.error(TAG, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (goal == null) {
            LogUtils.error(TAG, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        //性别
        if (gender == null || !(gender.equals("male") | gender.equals("female"))) {
            LogUtils.error(TAG, "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        //用户id
        if (userId == null) {
            LogUtils.error(TAG, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        //用户生日
        if (birthday == null) {
            LogUtils.error(TAG, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // A negative age, that is a birthday in the future, is reported as ERROR_USER_BIRTHDAY.
        int ageNow = HsDateUtil.getAge(birthday);
        if (ageNow < 0) {
            LogUtils.error(TAG, "buildUser--设置birthDay异常;birthDay:" + HsDateUtil.format(birthday));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Athlete type must be 0 or 1.
        if (athleteType != 0 && athleteType != 1) {
            LogUtils.error(TAG, "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        //算法匹配
        int matchType = AlgorithmMatcher.match(shape, goal);
        if (matchType == -1) {
            LogUtils.error(TAG, "buildUser--算法匹配失败:userShape:" + shape.getCode() + ";userGoal:" + goal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Zero clothes weight, index and secret are accepted; only negative values fail.
        if (clothesWeight < 0) {
            LogUtils.error(TAG, "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (index < 0) {
            LogUtils.error(TAG, "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (secret < 0) {
            LogUtils.error(TAG, "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNUser user = new QNUser().initFields(userId,
                height,
                gender,
                birthday,
                athleteType,
                shape,
                goal,
                clothesWeight,
                index,
                secret,
                qnIndicateConfig);
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return user;
    }



    /**
     * Builds a device from one raw scan result. A null from QNBleDevice.buildDevice means the
     * advertisement was not recognized and is reported as ERROR_ILLEGAL_ARGUMENT. On success the
     * callback is not called.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice bluetoothDevice,
                                   int rssi,
                                   @NonNull byte[] scanRecord,
                                   @NonNull QNResultCallback callback) {

        if (callback == null) {
            LogUtils.error(TAG, "buildDevice--callback==null");
            return null;
        }

        if (!sdkInitialized) {
            LogUtils.error(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (bluetoothDevice == null || scanRecord == null) {
            LogUtils.error(TAG, "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleDevice device = new QNBleDevice().buildDevice(bluetoothDevice, rssi, scanRecord);
        if (device == null) {
            LogUtils.error(TAG, "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return device;
    }


    @Deprecated
    public QNBleDevice buildFlutterDevice(String mac, String scaleType) {
        return new QNBleDevice().initFromModel(scaleType, mac);
    }


    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice bluetoothDevice,
                                                     int rssi,
                                                     @NonNull byte[] scanRecord,
                                                     @NonNull QNResultCallback callback) {

        if (!sdkInitialized) {
            LogUtils.error(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // The raw bytes are parsed into a ScanRecord and wrapped in a ScanResult so that the
        // shared type and allow-list checks can read them.
        ScanRecord sr = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(bluetoothDevice, sr, rssi, null);

        int deviceType = ScaleBleUtils.checkScaleType(result);

        // The device type was read before this check. An advertisement that is not a QN scale, or
        // is not on the allowed list, fails here first.
        if (!ScaleBleUtils.isQNScale(result) || !ScaleMatcher.isAllowedDevice(result)) {
            LogUtils.error(TAG, "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Only types 120 and 121 pass as broadcast devices.
        if (deviceType != 121 &&
                deviceType != 120) {
            LogUtils.error(TAG, "buildBroadcastDevice--不是广播秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleBroadcastDevice device = new QNBleBroadcastDevice();
        device.buildData(context, result);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return device;
    }


    //厨房秤
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice bluetoothDevice,
                                                 int rssi,
                                                 @NonNull byte[] scanRecord,
                                                 @NonNull QNResultCallback callback) {

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }

        ScanRecord sr = ScanRecord.parseFromBytes(scanRecord);
        ScanResult result = new ScanResult(bluetoothDevice, sr, rssi, null);

        int deviceType = ScaleBleUtils.checkScaleType(result);

        if (!ScaleBleUtils.isQNScale(result) || !ScaleMatcher.isAllowedDevice(result)) {
            LogUtils.error(TAG, "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Type 123 builds with false and type 101 with true. Any other type reports
        // ERROR_DEVICE_TYPE.
        if (deviceType == 123) {
            QNBleKitchenDevice device = new QNBleKitchenDevice();
            device.buildData(result, false);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return device;
        } else if (deviceType == 101) {
            QNBleKitchenDevice device = new QNBleKitchenDevice();
            device.buildData(result, true);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return device;
        }
        LogUtils.error(TAG, "buildKitchenDevice--不是厨房秤");
        lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return null;
    }

    /**
     * Last notification text passed to setNotificationInfo; both start empty.
     */
    private String notifyTitle = "", notifyContent = "";


    /**
     * MACs handed to RegisterDeviceTask. A MAC found here reports OK without sending another
     * request.
     */
    private final List<String> registeredMacs = new ArrayList<>();


    /**
     * 注册wifi双模秤
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback registerCallback) {
        // Type 140 is rejected first. Any other device must be type 100 with Wi-Fi support.
        // Registration runs on RegisterDeviceTask with appId, MAC and model id, and the callback
        // comes from that task unless starting the task throws, which reports
        // ERROR_REGISTER_DEVICE.
        if (device.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            registerCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error(TAG, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }
        //如果不是双模秤，那也不行
        if (device.getDeviceType() != 100 || !device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            registerCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error(TAG, "registerWiFiBleDevice--设备异常，非双模秤：" + status.getMsg());
            return;
        }

        if (registeredMacs.size() > 0 && registeredMacs.contains(device.getMac())) {
            lastStatus = CheckStatus.OK;
            registerCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //没注册过就注册
        try {
            new RegisterDeviceTask(this, registerCallback, registeredMacs)
                    .execute(appId, device.getMac(), device.getModeId());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "registerWiFiBleDevice--注册请求异常：" + e);
            lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
            registerCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }


    /**
     * 连接wifi双模秤
     */
    public void connectDeviceSetWiFi(
            QNBleDevice deviceInfo,
            QNUser qnUser,
            QNWiFiConfig qnWiFiConfig,
            QNResultCallback qnResultCallback
    ) {
        // The Wi-Fi goes to the event receiver that initSdk registers
        if (!sdkInitialized) {
            qnResultCallback.onResult(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), CheckStatus.ERROR_NOT_INIT_SDK.getMsg());
            return;
        }
        // Type-140 devices also need a valid server in the Wi-Fi config. Every device needs Wi-Fi
        // support, a valid password and a valid SSID.
        if (deviceInfo.getDeviceType() == 140) {
            if (!qnWiFiConfig.checkServerVail()) {
                CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                LogUtils.error(TAG, "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + qnWiFiConfig.getServeUrl());
                return;
            }
        }
        //如果不是双模秤，那也不行
        if (!deviceInfo.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error(TAG, "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
            return;
        }

        if (!qnWiFiConfig.checkPWDVail() || !qnWiFiConfig.checkSSIDVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            LogUtils.error(TAG, "connectDeviceSetWiFi--参数错误：" + status.getMsg());
            return;
        }

        // Stored on the receiver before connecting. Only connectDevice's type-140 branch reads it
        // back, adding a default OTA URL and key. A connect failure still leaves it stored.
        bleEventReceiver.setWifiConfig(qnWiFiConfig);
        connectDevice(deviceInfo, qnUser, qnResultCallback);
    }


    /**
     * 设置QN蓝牙SDK日志回调
     */
    public void setLogListener(final QNLogListener qnLogListener) {
        // The wrapper tests for null on each log, so passing null installs a wrapper that drops
        // every log.
        QNExternalLogManager.getInstance().setQnExternalLogListener((log) -> {
            if (qnLogListener != null) {
                qnLogListener.onLog(log);
            }
        });
    }


    /**
     * 通过state获取当前蓝牙的状态
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        // 判断设备是否支持蓝牙
        if (!BleUtils.isSupportBLE(context)) {
            // Returns enum ordinals, so the numbers follow the declaration order of QNBLEState. An
            // exception from the adapter gives Unknown.
            return QNBLEState.Unsupported.ordinal();
        }
        // 检查蓝牙权限
        if (!BleUtils.hasBlePermission(context)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        // 判断蓝牙
        try {
            if (BleUtils.getBluetoothAdapter(context).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {
            return QNBLEState.Unknown.ordinal();
        }
    }


    /**
     * 构建QNBleProtocolHandler
     *
     * @return QNBleProtocolHandler
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice bleDevice, QNUser qnUser, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        // Same checks and receiver wiring as connectDevice, but instead of starting a service it
        // returns a QNBleProtocolHandler for the caller to drive. The algorithm rule here ends at
        // selfhood, and a protocol method of 1 is not forced. Example: match 0, device method 1,
        // selfhood 3 gives 3 here and 1 in connectDevice.
        LogUtils.info(TAG, "buildProtocolHandler---------------");

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        if (bleDevice == null || TextUtils.isEmpty(bleDevice.getMac())) {
            LogUtils.error(TAG, "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (qnUser == null) {
            LogUtils.error(TAG, "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (delegate == null) {
            LogUtils.error(TAG, "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (this.dataEventReceiver == null) {
            LogUtils.error(TAG, "buildProtocolHandler--dataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (this.scaleEventReceiver == null) {
            LogUtils.error(TAG, "buildProtocolHandler--scaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        BleUser user = qnUser.toBleUser(qnUser, bleDevice.isUserScale());
        if (user == null) {
            LogUtils.error(TAG, "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        this.bleDevice = bleDevice;
        this.currentUser = qnUser;

        if (this.dataEventReceiver != null) {
            this.dataEventReceiver.addDevice(bleDevice);
            this.dataEventReceiver.setUser(qnUser);
        }

        if (this.scaleEventReceiver != null) {
            this.scaleEventReceiver.addDevice(bleDevice);
            this.scaleEventReceiver.setUser(qnUser);
        }
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();//获取QN配置(主要是体脂单位，以及身高单位)
        // 体重单位
        int unit = UnitConverter.toScaleUnit(qnConfig == null ? 0 : qnConfig.getUnit());
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        if (qnConfig != null) {
            // 身高单位
            if (qnConfig.getHeightUnit() == 0) {
                scaleConfig.setHeightUnit(1);
            } else if (1 == qnConfig.getHeightUnit()) {
                scaleConfig.setHeightUnit(2);
            }
        }
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);//更新设置缓存（体脂单位还有身高单位）
        BleScale scale = new BleScale();
        //1、匹配算法shape, goal类型
        int algorithm = AlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());

        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }

        //2、超过shap, goal 协议中的默认算法 取设备算法
        if (algorithm == 0 ||
                algorithm == 10) {
            algorithm = bleDevice.getProtocolMethod();
        }

        //3、如果用户有自定义算法，优先取用户算法
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        scale.setAlgorithm(algorithm);
        scale.setMac(bleDevice.getMac());
        scale.setScaleCategory(bleDevice.getScaleType());
        scale.setModelId(bleDevice.getModeId());

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        return new QNBleProtocolHandler(scale, user, bleDevice, delegate, context);
    }


    /**
     * 设置连接设备时的通知信息
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback callback) {
        // Before init, the callback receives whatever lastStatus holds and nothing is stored.
        // After init, the text is kept and handed to the BLE receiver when one exists.
        if (callback == null) {
            LogUtils.error(TAG, "setNotificationInfo--callback==null");
            return;
        }
        if (!sdkInitialized) {
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        this.notifyTitle = title;
        this.notifyContent = content;
        // initSdk registered the receiver, which shows it while a device is connected
        if (bleEventReceiver != null) {
            bleEventReceiver.setNotification(notifyTitle, notifyContent);
        }
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }


    /**
     * 于APP端进行体质推算，无需连接设备
     */
    public QNScaleData physiqueCalculation(QNUser qnUser, int areaType, double weight, Date measureTime) {
        // Needs a stored config that allows this calculation. Refusal, or a gender that toBleUser
        // cannot map, returns null with no callback. The measurement is built from the weight, the
        // time and the user's height, age, gender and athlete type, with 8 passed for the Asian
        // area and 1 otherwise.
        if (!DeviceConfigStore.isPhysiqueCalculationSupported()) {
            LogUtils.error(TAG, "当前配置不支持体质推算");
            return null;
        }

        boolean isAsia = areaType == QNAreaType.AreaTypeAsia.getCode();
        // false means the user is not converted as a user-scale user.
        BleUser user = qnUser.toBleUser(qnUser, false);
        if (user == null) {
            return null;
        }
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(measureTime);
        bleScaleData.initWithSecAthlete(((isAsia) ? 8 : 1), user.getHeight(), user.calcAge(), user.getGender(),
                user.getAthleteType(), BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(bleScaleData);
    }


    /**
     * 通过后台提供的加密字符串和其它数据信息，解密出当前的秤数据，生成 QNScaleData。
     *
     * @param qnUser      用户信息。
     * @param modeId      modeId
     * @param weight      体重数据
     * @param resistance  阻抗 [50Khz]
     * @param resistance2 阻抗 [500Khz]
     * @param heartRate   心率数据
     * @param hmac        加密的秤数据
     * @param measureTime 当前测量时间。
     * @return QNScaleData data, 若返回null，则可能是解密错误，或者其它校验错误。
     */

    public QNScaleData generateScaleData(@NonNull QNUser qnUser, String modeId, double weight, int resistance,
                                         int resistance2, int heartRate, String hmac, Date measureTime) {
        // Allowed only while resistance encryption is off; recalculateScaleData is the counterpart
        // when it is on. The hmac is unpacked to JSON, and its weight, time, model id, heart rate
        // and resistances are checked against the arguments. Any mismatch or JSON error returns
        // null.
        if (DeviceConfigStore.isResistanceEncryptEnabled()) {
            LogUtils.error(TAG, "启用阻抗加密时不能使用此方法!");
            return null;
        }
        QNScaleStoreData storeData = new QNScaleStoreData();
        String json = YLPacker.unpack(hmac);

        if (json == null) {
            LogUtils.error(TAG, "hmac 不合法，无法进行解析");
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String hModelId = jsonObject.getString("model_id");
            Double hWeight = jsonObject.getDouble("weight");
            Object hMeasureTime = jsonObject.get("measure_time");
            int hResistance_50 = jsonObject.getInt("resistance_50");
            int hResistance_500 = jsonObject.getInt("resistance_500");
            int hHeartRate = jsonObject.optInt("heart_rate");

            String hMac = "";
            if (jsonObject.has("mac")) {
                hMac = jsonObject.getString("mac");
            }
            int category = 0;
            if (jsonObject.has("category")) {
                category = jsonObject.getInt("category");
            }
            int userScale = 0;
            if (jsonObject.has("user_scale_flag")) {
                // user_scale_flag may hold a boolean or an int and is read through
                // getIntMaybeBoolean.
                userScale = QNUtils.getIntMaybeBoolean(jsonObject, "user_scale_flag");
            }

            // The weight tolerance is 0.5: 70.0 against 70.4 passes, and 70.6 fails.
            if (Math.abs(hWeight - weight) > 0.5) {
                LogUtils.error(TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }

            String measureTimeStr;
            // The argument is put in the hmac's own time form. A string time in the hmac is
            // compared with yyyy-MM-dd HH:mm:ss; otherwise whole seconds are used, for example
            // 123456789 ms becomes 123456. The comparison ignores case.
            if (hMeasureTime instanceof String) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                measureTimeStr = sdf.format(measureTime);
            } else {
                long measureSeconds = measureTime.getTime() / 1000;
                measureTimeStr = String.valueOf(measureSeconds);
            }

            // Time, model id, heart rate and both resistances (as the SDK handed them out) must
            // all match the hmac's; the first mismatch logs the two and returns null.
            if (!measureTimeStr.equalsIgnoreCase(String.valueOf(hMeasureTime))) {
                LogUtils.error(TAG, "上传时间不一致,measureTime=" + measureTimeStr + ",hMeasureTime=" + hMeasureTime);
                return null;
            }

            // The model id must be non-empty and exactly equal to modeId.
            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modeId)) {
                LogUtils.error(TAG, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： " + modeId);
                return null;
            }

            if (hHeartRate != heartRate) {
                LogUtils.error(TAG, "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }

            // The inputs are the pair the SDK handed out (BleScaleData.encryptResistance of the
            // measurement's adjusted pair, the measured one unless setFatThreshold changed it):
            // the hmac's adjusted pair, the inner one, is compared handed out the same way
            int innerResistance50 = jsonObject.optInt("resistance_50_adjust", hResistance_50);
            int innerResistance500 = jsonObject.optInt("resistance_500_adjust", hResistance_500);
            // encryptResistance returns a comma-separated pair. Index 0 is the 50 kHz value and
            // index 1 the 500 kHz value, and both replace the hmac's raw readings for the
            // comparison below.
            String[] handedOut = new BleScaleData().encryptResistance(hWeight, innerResistance50, innerResistance500).split(",");
            hResistance_50 = Integer.parseInt(handedOut[0]);
            hResistance_500 = Integer.parseInt(handedOut[1]);
            // Both sides are ints, so a difference above 0.5 means any difference at all; the pair
            // must match exactly.
            if ((Math.abs(resistance - hResistance_50) > 0.5) || (Math.abs(resistance2 - hResistance_500) > 0.5)) {
                LogUtils.error(TAG, "阻抗不一致," + "resistance=" + resistance + ",hmac's handed out=" + hResistance_50);
                LogUtils.error(TAG, "阻抗不一致," + "secResistance=" + resistance2 + ",hmac's handed out=" + hResistance_500);
                return null;
            }

            // The device is rebuilt from the model id and the hmac's MAC, which is empty when
            // absent. The stored data keeps the inner pair, not the pair handed out, along with
            // the eight-electrode values read from the JSON.
            QNBleDevice device = new QNBleDevice().initFromModel(modeId, hMac);
            storeData.setUser(qnUser);
            storeData.setWeight(weight);

            storeData.setInnerResistance50(innerResistance50);
            storeData.setInnerResistance500(innerResistance500);
            storeData.readEightResistances(jsonObject);
            storeData.setHeartRate(heartRate);
            storeData.setCategory(category);
            storeData.setMeasureTime(measureTime);
            storeData.setUserScaleFlag(userScale);
            storeData.setDevice(device);
            return storeData.generateScaleData();
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.error(TAG, "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }
    }


    /**
     * 连接QN厨房秤设备
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice bleKitchenDevice, @NonNull QNResultCallback callback) {
        // Requires a callback, init, a device with a MAC, the kitchen receiver and checkBle. It
        // then records the device on the field and on the receiver, and starts the kitchen manager
        // with a scale of category 101.
        if (callback == null) {
            LogUtils.error(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error(TAG, "connectBleKitchenDevice");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }
        if (bleKitchenDevice == null || TextUtils.isEmpty(bleKitchenDevice.getMac())) {
            LogUtils.error(TAG, "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (kitchenEventReceiver == null) {
            LogUtils.error(TAG, "connectBleKitchenDevice--kitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBle(callback)) return;

        this.kitchenDevice = bleKitchenDevice;
        kitchenEventReceiver.setDevice(bleKitchenDevice);
        BleScale scale = new BleScale();
        scale.setMac(bleKitchenDevice.getMac());
        // 厨房秤类别
        scale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(context).startConnect(scale);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.info(TAG, "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 设置QN厨房秤设备配置
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig qnBleKitchenConfig) {
        QNBleKitchenConfigManager.getInstance().setConfig(qnBleKitchenConfig);
        // A connected scale takes it now, a later one when it connects
        if (ScaleFoodietManager.getInstance(context).isConnected()) {
            ScaleFoodietManager.getInstance(context).setUnit();
        }
    }


    /**
     * 恢复出厂设置
     */
    public void restoreFactorySettingsCallback(QNResultCallback restoreCallback) {
        // A false reset result is reported as a device type error. A new WSP scale (132/133) is
        // reset through its own session.
        boolean newWsp = bleDevice != null && bleDevice.isNewWspScale();
        // With no recorded device, the old WSP service is asked to reset.
        if (newWsp ? ScaleNewWspServiceManager.getInstance(context).reset() : ScaleWspBleService.reset(context)) {
            CheckStatus status = CheckStatus.OK;
            restoreCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            restoreCallback.onResult(status.getCode(), status.getMsg());
        }
    }


    /**
     * 切换当前连接秤的用户
     *
     * @param user 要设置的用户
     * @param listener 操作结果回调
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback listener) {
        // Without a recorded device, ERROR_DEVICE_TYPE is reported at once. The algorithm follows
        // the connect rule, is converted by athlete type and forced to 7 for eight-electrode
        // devices. The switch itself goes only to the VA manager, and a false result is reported
        // as ERROR_DEVICE_TYPE.
        if (bleDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
            return;
        }

        BleUser tempUser = user.toBleUser(user, bleDevice.isUserScale());
        if (tempUser == null) {
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        int algorithm = AlgorithmMatcher.match(user.getUserShape(), user.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
            LogUtils.error(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }

        if (algorithm == 0 || algorithm == 10) {
            algorithm = bleDevice.getProtocolMethod();
        }

        if (user.isSelfhoodValid()) {
            algorithm = user.getSelfhood();
        }
        if (bleDevice.getProtocolMethod() == 1) {
            algorithm = 1;
        }
        LogUtils.info(TAG, "切换到用户 " + user);
        LogUtils.info(TAG, "fmf: " + DeviceConfigStore.fmf);
        LogUtils.info(TAG, "switchUserScaleUser--秤类型:" + bleDevice.getDeviceType());
        LogUtils.info(TAG, "switchUserScaleUser--DecoderDeviceType:" + bleDevice.getScaleType());
        tempUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(tempUser.getAthleteType(), algorithm));
        LogUtils.info(TAG, "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + tempUser.getAlgorithm());
        if (bleDevice.isSupportEightElectrodes()) {
            tempUser.setAlgorithm(7);
        }
        // On success the new user replaces currentUser and is pushed into both receivers, so later
        // measurements are decoded for that user.
        if (ScaleVAManagerService.getInstance(context).switchUser(tempUser)) {
            // The next measurement is the new user's, as after a connect
            this.currentUser = user;
            if (dataEventReceiver != null) {
                dataEventReceiver.setUser(user);
            }
            if (scaleEventReceiver != null) {
                scaleEventReceiver.setUser(user);
            }
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }



    /**
     * 删除当前连接秤里保存的用户
     *
     * @param ids 用户id列表
     * @param listener 操作结果回调
     */
    public void deleteScaleUsers(List<Integer> ids, QNResultCallback listener) {
        // Scale types 128, 129, 134 and 143 go to the VA manager, 131 to the old WSP service, and
        // 132 and 133 to the new one. Any other type, no recorded device, or a false result
        // reports ERROR_DEVICE_TYPE.
        boolean success = false;
        //删除用户
        if (bleDevice != null) {
            switch (bleDevice.getScaleType()) {
                case 128:
                case 129:
                case 134:
                case 143:
                    success = ScaleVAManagerService.getInstance(context).deleteUser(ids);
                    break;
                case 131:
                    success = ScaleWspBleService.deleteUser(context, ids);
                    break;
                case 132:
                case 133:
                    success = ScaleNewWspService.deleteUser(context, ids);
                    break;
                default:
                    break;
            }
        }

        if (success) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }



    /**
     * 更新用户识别的体重
     *
     * @param weight 体重
     * @param listener 操作结果回调
     */
    public void updateUserScaleIdentifyWeight(double weight, QNResultCallback listener) {
        // Needs both a current user and a recorded device. The service is picked by the VA, old
        // WSP or new WSP flag; any other device, or a false result, reports ERROR_DEVICE_TYPE.
        boolean isIdentify = false;
        if (currentUser != null && bleDevice != null) {
            if (bleDevice.isVaScale()) {
                isIdentify = ScaleVAManagerService.getInstance(context).identifyWeight(weight);
            } else if (bleDevice.isOldWspScale()) {
                isIdentify = ScaleWspBleService.identifyWeight(context, weight);
            } else if (bleDevice.isNewWspScale()) {
                isIdentify = ScaleNewWspService.identifyWeight(context, weight);
            }
        }

        if (isIdentify) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }


    }


    /**
     * 设置脂肪测量功能是否开启
     *
     * @param isSinglePerson 是否是单人模式
     * @param isFatMeasuresOpen 是否开启脂肪测量功能
     * @param listener 结果回调
     */
    public void setFatMeasurementSwitch(boolean isSinglePerson, boolean isFatMeasuresOpen, QNResultCallback listener) {
        // New WSP scales leave setSuccess false and therefore report ERROR_DEVICE_TYPE. Normal
        // pregnant-mode scales receive only the single-person flag.
        boolean setSuccess = false;
        if (currentUser != null && bleDevice != null) {
            if (bleDevice.isVaScale()) {
                setSuccess = ScaleVAManagerService.getInstance(context).setFatMeasurementSwitch(isSinglePerson, isFatMeasuresOpen);
            } else if (bleDevice.isOldWspScale()) {
                setSuccess = ScaleWspBleService.setFatMeasurementSwitch(context, isSinglePerson, isFatMeasuresOpen);
            } else if (bleDevice.isNewWspScale()) {
                //新WSP秤不在此设置
            } else if (bleDevice.isNormalPregnantScale()) {
                setSuccess = ScaleBleService.setMeasureFatMode(context, isSinglePerson);
            }
        }
        if (setSuccess) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }


    /**
     * 设置秤的载宝模式开关，仅VA秤有效
     *
     * @param enableModel 是否开启
     */
    public void setBabyCarryingModelSwitch(boolean enableModel, QNResultCallback listener) {
        // Only a VA scale with a current user can succeed; every other case reports
        // ERROR_DEVICE_TYPE.
        boolean setSuccess = false;
        if (currentUser != null && bleDevice != null) {
            if (bleDevice.isVaScale()) {
                setSuccess = ScaleVAManagerService.getInstance(context).setBabyCarryingModelSwitch(enableModel);
            }
        }

        if (setSuccess) {
            CheckStatus status = CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            listener.onResult(status.getCode(), status.getMsg());
        }
    }


    /**
     * 设置是否忽略广播包
     *
     * @param ignore true,忽略广播包
     */
    public void setIgnoreAdvertise(boolean ignore) {
        BleUtils.setIgnoreAdvertise(ignore);
    }


    /**
     * 获取SDK支持的设备型号列表。<br>
     * key为内部型号,value为展示型号, 另含 update_time_stamp 键<br>
     * 未初始化SDK时返回null
     * @param listener 结果回调
     * @return map, key为内部型号,value为展示型号
     */
    public Map<String, String> readAuthDeviceInfoList(@NonNull QNResultCallback listener) {
        // The map mixes one extra key, update_time_stamp, with pairs of internal model and display
        // model. If an internal model appears twice, HashMap.put keeps the last display model.
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            LogUtils.error(TAG, "readAuthDeviceInfoList 还未初始化就调用了此方法");
            listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        Map<String, String> models = new HashMap<>();
        models.put("update_time_stamp", String.valueOf(DeviceConfigStore.updateTimeStamp));
        for (int i = 0; i < DeviceConfigStore.models.size(); i++) {
            FileData.ModelsBean modelsBean = DeviceConfigStore.models.get(i);
            models.put(modelsBean.getInternalModel(), modelsBean.getModel());
        }
        CheckStatus status = CheckStatus.OK;
        listener.onResult(status.getCode(), status.getMsg());
        return models;
    }


    /**
     * 连接蓝牙尺设备
     *
     * @param rulerDevice 蓝牙尺设备信息
     * @param listener 操作结果回调
     */
    public void connectRulerDevice(@NonNull QNBleRulerDevice rulerDevice, @NonNull QNResultCallback listener) {
        // Needs the ruler receiver from setBleRulerListener, but neither init nor checkBle. The
        // tape user carries an empty user id plus the MAC, internal model and Bluetooth name.
        if (dataReceiver == null) {
            LogUtils.error(TAG, "connectRulerDevice--BleRulerListener==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        this.rulerDevice = rulerDevice;
        dataReceiver.setDevice(this.rulerDevice);
        TapeUser tapeUser = new TapeUser();
        tapeUser.setUserId("");
        tapeUser.setMac(rulerDevice.getMac());
        tapeUser.setInternalModel(rulerDevice.getModeId());
        tapeUser.setBluetoothName(rulerDevice.getBluetoothName());
        // OK is reported as soon as the tape service has been started; ruler data arrives later
        // through the ruler receiver.
        TapeBleService.start(context, tapeUser);
        lastStatus = CheckStatus.OK;
        listener.onResult(lastStatus.getCode(), lastStatus.getMsg());
        LogUtils.debug(TAG, "connectRulerDevice--蓝牙连接服务开启成功,开始连接");
    }


    /**
     * 断开当前连接的蓝牙尺设备
     *
     * @param rulerDevice 需要断开的蓝牙尺设备
     * @param listener 操作结果回调
     */
    public void disconnectRulerDevice(@NonNull QNBleRulerDevice rulerDevice, @NonNull QNResultCallback listener) {
        // Goes through disconnectDevice(String), so it needs init, and disconnect then matches the
        // ruler by MAC.
        disconnectDevice(rulerDevice.getMac(), listener);
    }



    /**
     * 重新计算体脂数据，必须先启用阻抗加密。<br>
     *
     * @param user 要计算的用户
     * @param hmac hmac字段
     * @return 新的{@link QNScaleData}
     */
    public QNScaleData recalculateScaleData(@NonNull QNUser user, int height, int age, String hmac, QNResultCallback listener) {
        // Counterpart of generateScaleData for encrypted resistance. The two public resistances
        // are recomputed from the weight with the height and with the age; both must be non-zero
        // and within 0.5 of the hmac's pair. The data is then rebuilt for the given user. Any
        // exception, including a bad date, reports INVALIDATE_HMAC.
        if (!DeviceConfigStore.isResistanceEncryptEnabled()) {
            LogUtils.error(TAG, "未启用阻抗加密时不能使用此方法!");
            CheckStatus status = CheckStatus.SHOULD_ENABLE_RES_ENCRYPT;
            listener.onResult(status.getCode(), status.getMsg());
            return null;
        }
        QNScaleStoreData storeData = new QNScaleStoreData();
        String resultStr = YLPacker.unpack(hmac);
        if (resultStr == null) {
            LogUtils.error(TAG, "hmac 不合法，无法进行解析");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            listener.onResult(status.getCode(), status.getMsg());
            return null;
        }
        try {
            JSONObject resultObject = new JSONObject(resultStr);
            String modelId = resultObject.getString("model_id");
            Double weight = resultObject.getDouble("weight");
            Object timestamp = resultObject.get("measure_time");
            int resistance50 = resultObject.getInt("resistance_50");
            int resistance500 = resultObject.getInt("resistance_500");
            int hr = resultObject.optInt("heart_rate");
            String mac = "";
            if (resultObject.has("mac")) {
                mac = resultObject.getString("mac");
            }

            int category = 0;
            if (resultObject.has("category")) {
                category = resultObject.getInt("category");
            }

            int userScaleFlag = 0;
            if (resultObject.has("user_scale_flag")) {
                userScaleFlag = QNUtils.getIntMaybeBoolean(resultObject, "user_scale_flag");
            }

            Date measureDate;
            if (timestamp instanceof String) {
                measureDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse((String) timestamp);
            } else {
                // A numeric measure_time is in whole seconds, and multiplying by 1000 gives
                // milliseconds; for example 123456 becomes 123456000.
                measureDate = new Date(Long.valueOf(timestamp.toString()) * 1000);
            }
            if (TextUtils.isEmpty(modelId)) {
                LogUtils.error(TAG, "设备型号为空");
                CheckStatus status = CheckStatus.INVALIDATE_HMAC;
                listener.onResult(status.getCode(), status.getMsg());
                return null;
            }
            BleScaleData scaleData = new BleScaleData();
            // Height feeds the first check and age the second. A zero from either means the inputs
            // do not validate, which is reported as DATA_VALIDATION_FAILED.
            int judgeResistance1 = scaleData.calcCalibrationPublicResistance(weight, height);
            int judgeResistance2 = scaleData.calcCalibrationPublicResistance(weight, age);
            if (judgeResistance1 == 0 || judgeResistance2 == 0) {
                LogUtils.error(TAG, "校验失败");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                listener.onResult(status.getCode(), status.getMsg());
                return null;
            }
            double real50Resistance = scaleData.calcDecryptPublicResistance(weight, height);
            double real500Resistance = scaleData.calcDecryptPublicResistance(weight, age);
            if (Math.abs(real50Resistance - resistance50) > 0.5 || Math.abs(real500Resistance - resistance500) > 0.5) {
                LogUtils.error(TAG, "阻抗不一致");
                CheckStatus status = CheckStatus.DATA_VALIDATION_FAILED;
                listener.onResult(status.getCode(), status.getMsg());
                return null;
            }

            QNBleDevice device = new QNBleDevice().initFromModel(modelId, mac);
            storeData.setUser(user);
            storeData.setWeight(weight);
            storeData.setInnerResistance50(resistance50);
            storeData.setInnerResistance500(resistance500);
            storeData.setHeartRate(hr);
            storeData.setCategory(category);
            storeData.setMeasureTime(measureDate);
            storeData.setUserScaleFlag(userScaleFlag);
            storeData.setDevice(device);
            // No data without a user or with an unmatched shape and goal
            QNScaleData recalculated = storeData.generateScaleData();
            CheckStatus status = recalculated == null ? CheckStatus.ERROR_ILLEGAL_ARGUMENT : CheckStatus.OK;
            listener.onResult(status.getCode(), status.getMsg());
            return recalculated;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "解析hmac出错");
            CheckStatus status = CheckStatus.INVALIDATE_HMAC;
            listener.onResult(status.getCode(), status.getMsg());
            return null;
        }
    }



    /**
     * 通过hmac计算秤测量数据
     *
     * @param user 当前测量用户
     * @param hmac 需要计算的hmac字符串
     * @param lastHmac 八电极上一组测量数据的hmac, 四电极数据时必须为null
     * @return 计算完成的秤数据
     */
    public QNScaleData calculateScaleDataByHmac(QNUser user, String hmac, String lastHmac) {
        // Rebuilds a measurement from an hmac without any device. The device and method come from
        // CalcHelper; the JSON supplies weight, time, resistances, heart rate and an optional
        // stature. An eight-electrode hmac may be paired with an earlier eight-electrode
        // measurement, while a four-electrode hmac requires lastHmac to be null. Any exception
        // returns null.
        try {
            LogUtils.error(TAG, "culateScaleDataByHmac   传入user " + user);
            LogUtils.error(TAG, "culateScaleDataByHmac   传入hmac " + hmac);
            LogUtils.error(TAG, "culateScaleDataByHmac   传入lastHmac " + lastHmac);

            QNBleDevice bleDevice = CalcHelper.parseBleDeviceFromHmac(hmac);
            BleUser bleUser = CalcHelper.convertToBleUser(user, bleDevice.isUserScale());

            int method = CalcHelper.getRealMethod(user, bleDevice);

            //JSON 字符串 解析完成的实体
            JSONObject jsonObject = new JSONObject(YLPacker.unpack(hmac));
            // getInt throws when eight_flag is absent, and the outer catch turns that into null.
            boolean isEightHmac = jsonObject.getInt("eight_flag") == 1;
            Double weight = jsonObject.getDouble("weight");
            Object timestamp = jsonObject.get("measure_time");
            Date measureDate;
            if (timestamp instanceof String) {
                measureDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse((String) timestamp);
            } else {
                measureDate = new Date(Long.valueOf(timestamp.toString()) * 1000);
            }
            int resistance50 = jsonObject.getInt("resistance_50");
            int resistance500 = jsonObject.getInt("resistance_500");
            int hr = jsonObject.optInt("heart_rate");
            // A missing stature gives 0, so the four-electrode path then uses the user's own height.
            double stature = jsonObject.optDouble("stature", 0);

            //测量数据
            BleScaleData bleScaleData = new BleScaleData();
            bleScaleData.setWeight(weight);
            bleScaleData.setResistance50(resistance50);
            bleScaleData.setResistance500(resistance500);
            bleScaleData.setTrueResistance50(resistance50);
            bleScaleData.setTrueResistance500(resistance500);
            bleScaleData.setHeartRate(hr);
            bleScaleData.setMethod(method);
            bleScaleData.setHeight(stature);
            bleScaleData.setMac(bleDevice.getMac());
            bleScaleData.setMeasureTime(measureDate);

            if (isEightHmac) { //八电极hmac
                // A non-empty lastHmac must itself be eight-electrode and contain method. An empty
                // or null one skips these checks and goes to CalcHelper as given.
                if (!TextUtils.isEmpty(lastHmac)) {
                    JSONObject lastJsonObject = new JSONObject(YLPacker.unpack(lastHmac));
                    boolean isLastEightHmac = lastJsonObject.optInt("eight_flag") == 1;
                    if (!isLastEightHmac) {
                        LogUtils.error(TAG, "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须也是八电极的!");
                        return null;
                    }
                    if (!lastJsonObject.has("method")) {
                        LogUtils.error(TAG, "culateScaleDataByHmac 八电极数据计算 lastEightHmac必须是测量数据!");
                        return null;
                    }
                }

                // The method is forced to 7. Remote calculation is 1 for devices without Wi-Fi and
                // 0 for devices with it.
                bleScaleData.setMethod(7);
                int isRemoteCalc = bleDevice.isSupportWifi() ? 0 : 1;
                //新的数据
                Pair<EightResistanceData, EightResistanceData> pair = CalcHelper.getEightResistanceDataFromHmac(hmac, lastHmac);
                EightResistanceData newerData = pair.first;
                EightResistanceData lastData = pair.second;

                bleScaleData.calcSpecialtyBodyDataFit(isRemoteCalc
                        , bleUser.getHeight(), bleUser.getGender(), bleUser.calcAge(),   /*isRemoteCalc,height,gender,age*/
                        newerData.getWeight(), newerData.getResistanceRH20(), newerData.getResistanceLH20(), newerData.getResistanceT20(), newerData.getResistanceRF20(), newerData.getResistanceLF20(), newerData.getResistanceRH100(), newerData.getResistanceLH100(), newerData.getResistanceT100(), newerData.getResistanceRF100(), newerData.getResistanceLF100(), //newer
                        lastData.getWeight(), lastData.getResistanceRH20(), lastData.getResistanceLH20(), lastData.getResistanceT20(), lastData.getResistanceRF20(), lastData.getResistanceLF20(), lastData.getResistanceRH100(), lastData.getResistanceLH100(), lastData.getResistanceT100(), lastData.getResistanceRF100(), lastData.getResistanceLF100(), 0,/*last*/
                        newerData.getTimestamp(),
                        lastData.getTimestamp());


                QNScaleData scaleData = new QNScaleData();
                // Without origin_resistances, the string is built from the newer data in the order
                // LH, RH, LF, RF, T at 20, the same five at 100, then the weight: eleven
                // comma-separated values.
                String originResistances =
                        jsonObject.has("origin_resistances") ? jsonObject.getString("origin_resistances")
                                                            : newerData.getResistanceLH20() + "," +
                                                                    newerData.getResistanceRH20() + "," +
                                                                    newerData.getResistanceLF20() + "," +
                                                                    newerData.getResistanceRF20() + "," +
                                                                    newerData.getResistanceT20() + "," +
                                                                    newerData.getResistanceLH100() + "," +
                                                                    newerData.getResistanceRH100() + "," +
                                                                    newerData.getResistanceLF100() + "," +
                                                                    newerData.getResistanceRF100() + "," +
                                                                    newerData.getResistanceT100() + "," +
                                                                    newerData.getWeight();
                scaleData.setCur_origin_resistances(originResistances);
                scaleData.convertData(bleDevice, bleScaleData, user);
                return scaleData;
            } else { //四电极数据


                // Only null is accepted here, so an empty string is rejected as well.
                if (lastHmac != null) {
                    LogUtils.error(TAG, "culateScaleDataByHmac 四电极数据计算 不允许传入lastEightHmac !");
                    return null;
                }

                // A positive stature replaces the user's height only for the init call and is put
                // back right after. A bmi in the JSON then overrides the computed value when
                // present.
                if (stature > 0) { //临时使用hmac中的身高计算
                    int height = bleUser.getHeight();
                    bleUser.setHeight((int) stature);
                    bleScaleData.init(method, bleUser, 0);
                    bleUser.setHeight(height);
                    if (jsonObject.has("bmi")) {
                        bleScaleData.setBmi(jsonObject.optDouble("bmi"));
                    }
                } else {
                    bleScaleData.init(method, bleUser, 0);
                }
                QNScaleData scaleData = new QNScaleData();
                scaleData.convertData(bleDevice, bleScaleData, user);
                return scaleData;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(TAG, "culateScaleDataByHmac出错" + e);
        }

        return null;
    }
}
