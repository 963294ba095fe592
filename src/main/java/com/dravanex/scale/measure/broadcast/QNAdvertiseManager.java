/*
 * Starts and stops non-connectable BLE advertisements whose single service UUID carries the scale
 * parameters, in three variants: plain, QS1 and Foodiet. Each public advertise method checks the
 * adapter, the enabled state and the advertiser, then builds the payload. It skips the restart
 * when the payload matches the one last sent for that variant; otherwise it stops any running
 * advertisement and starts the new one. One shared callback reports start results to a static
 * status listener and is also the handle that stop uses. All state lives in the one singleton
 * instance, so every caller shares the stored payloads and flags.
 */
package com.dravanex.scale.measure.broadcast;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNBleLogger;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.utils.MacUtils;

import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class QNAdvertiseManager {

    /**
     * Set as soon as startAdvertising has been called, before the callback reports success or
     * failure; only stop clears it, so a failed start still leaves it true.
     */
    private boolean isAdvertise;
    /**
     * Last payload started by each variant, kept for the duplicate check; stop nulls all three, so
     * starting any variant discards what the others remembered.
     */
    private AdvertiseData advertiseData;
    private AdvertiseData advertiseDataQs1;
    private AdvertiseData advertiseDataFoodiet;
    /**
     * One-shot flag: the next advertise call of any variant skips the duplicate check and clears
     * it, and stop clears it too.
     */
    private boolean resetAdvertise = false;
    /**
     * Static and replaced on every getInstance call, so the listener passed most recently receives
     * the results of any advertisement, including ones started by earlier callers.
     */
    private static AdvertiseStatusCallback advertiseStatusCallback;

    /**
     * Holder idiom: class initialisation creates the instance lazily and thread-safely on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static QNAdvertiseManager instance = new QNAdvertiseManager();
    }

    private QNAdvertiseManager() {
    }

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback advertiseStatusCallback) {
        QNAdvertiseManager.advertiseStatusCallback = advertiseStatusCallback;
        return SingletonHolder.instance;
    }

    /**
     * Timeout 0 disables the time limit, so the advertisement runs until stopAdvertising;
     * low-latency mode and high power give the most frequent and strongest broadcast the API
     * offers.
     */
    private AdvertiseSettings buildSettings() {
        return new AdvertiseSettings.Builder()
                .setConnectable(false)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setTimeout(0)
                .build();
    }

    /**
     * Returns null when ConvertUtils cannot build a UUID from the inputs; callers treat null as
     * failure and return false before touching a running advertisement.
     */
    private AdvertiseData buildScanData(String mac, String modelId, int unit) {
        UUID uuid = ConvertUtils.buildUuid(mac, modelId, unit);
        if (uuid == null) {
            QNBleLogger.e("buildScanData失败，mac:" + mac + ";modelId:" + modelId + ";unit:" + unit);
            return null;
        }
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceUuid(new ParcelUuid(uuid))
                .setIncludeTxPowerLevel(false)
                .build();
    }

    private AdvertiseData buildScanDataQS1(Context context, String mac, String modelId, int unit, boolean haralick, boolean meridian, int chairVersion) {
        // Unlike the plain variant, the UUID also mixes in an app-side address obtained from
        // MacUtils, which is logged before use.
        String appMac = MacUtils.getAndroidIdAsMac(context);
        QNBleLogger.i("appMac=" + appMac);
        UUID uuid = ConvertUtils.buildUuidQS1(mac, appMac, modelId, unit, haralick, meridian, chairVersion);
        if (uuid == null) {
            QNBleLogger.e("buildScanDataQS1，mac:" + mac + ";modelId:" + modelId + ";unit:" + unit);
            return null;
        }
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceUuid(new ParcelUuid(uuid))
                .setIncludeTxPowerLevel(false)
                .build();
    }

    private AdvertiseData buildScanDataFoodiet(Context context, String mac, String modelId, int unit) {
        String appMac = MacUtils.getAndroidIdAsMac(context);
        QNBleLogger.i("appMac=" + appMac);
        UUID uuid = ConvertUtils.buildUuidFoodiet(mac, appMac, modelId, unit);
        if (uuid == null) {
            QNBleLogger.e("buildScanDataFoodiet，mac:" + mac + ";modelId:" + modelId + ";unit:" + unit);
            return null;
        }
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceUuid(new ParcelUuid(uuid))
                .setIncludeTxPowerLevel(false)
                .build();
    }

    /**
     * The scan response carries nothing, with no name, TX power or UUIDs, so all data sits in the
     * primary advertisement.
     */
    private AdvertiseData buildResponseData() {
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .build();

    }

    /**
     * 比对两次发送的广播内容，忽略UUID末尾8位
     */
    private boolean isSameFunctionAdvertise(AdvertiseData first, AdvertiseData second) {
        // Missing payloads or UUID lists count as different, so the caller goes on to restart.
        if (first == null || second == null || first.getServiceUuids() == null || second.getServiceUuids() == null) {
            return false;
        }
        String firstUuid = first.getServiceUuids().get(0).toString();
        String secondUuid = second.getServiceUuids().get(0).toString();

        if (firstUuid.length() <= 8 || secondUuid.length() <= 8) {
            return false;
        }

        // ParcelUuid text is the 36-character form, so this keeps the first 28 characters: UUIDs
        // ending in -0000abcd0001 and -0000abcd0002 differ only in the last 8 characters and count
        // as the same.
        String firstStem = firstUuid.substring(0, firstUuid.length() - 8);
        String secondStem = secondUuid.substring(0, secondUuid.length() - 8);

        return firstStem.equals(secondStem);
    }

    public boolean advertise(Context context, String mac, String modelId, int unit) {

        // Any exception from the Bluetooth stack or the builders is printed and turns into a false
        // return.
        try {
            BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
            if (adapter == null) {
                QNBleLogger.e("advertise 发送广播时，蓝牙adapter为null");
                return false;
            }

            if (!BleUtils.isEnable(context)) {
                return false;
            }
            BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();

            if (advertiser == null) {
                return false;
            }

            AdvertiseSettings settings = buildSettings();
            AdvertiseData response = buildResponseData();
            AdvertiseData scanData = buildScanData(mac, modelId, unit);
            if (scanData == null) {
                QNBleLogger.e("advertise 发送广播时，构建扫描数据失败");
                return false;
            }

            // A pending reset forces a restart even for an identical payload; otherwise an exact
            // full-UUID match with the last plain payload returns true without touching the
            // running advertisement.
            if (resetAdvertise) {
                QNBleLogger.e("advertise 发送广播时，强制重新启动广播");
                resetAdvertise = false;
            } else {
                if (advertiseData != null && (advertiseData.getServiceUuids()).get(0).toString().equals((scanData.getServiceUuids()).get(0).toString())) {
                    QNBleLogger.e("advertise 发送广播时，发送的重复广播数据，无需重新启动");
                    return true;
                }
            }

            // stop also nulls advertiseData and clears resetAdvertise, so the new payload must be
            // stored only after this call.
            if (isAdvertise) {
                stop(context);
            }

            // The same callback object is passed every time, since stopAdvertising identifies the
            // advertisement to stop by that callback.
            advertiser.startAdvertising(settings, scanData, response, advertiseCallback);
            // True means only that the start was requested; the real outcome arrives later through
            // advertiseCallback.
            advertiseData = scanData;
            isAdvertise = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean advertiseQS1(Context context, String mac, String modelId, int unit, boolean haralick, boolean meridian, int chairVersion) {

        try {
            BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
            if (adapter == null) {
                QNBleLogger.e("advertiseQS1 发送广播时，蓝牙adapter为null");
                return false;
            }

            if (!BleUtils.isEnable(context)) {
                QNBleLogger.e("advertiseQS1 发送广播时，蓝牙已关闭");
                return false;
            }
            BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();

            if (advertiser == null) {
                QNBleLogger.e("advertiseQS1 advertiser为null");
                return false;
            }

            AdvertiseSettings settings = buildSettings();
            AdvertiseData response = buildResponseData();
            AdvertiseData scanData = buildScanDataQS1(context, mac, modelId, unit, haralick, meridian, chairVersion);
            if (scanData == null) {
                QNBleLogger.e("advertiseQS1 发送广播时，构建扫描数据失败");
                return false;
            }

            if (resetAdvertise) {
                QNBleLogger.e("advertiseQS1 发送广播时，强制重新启动广播");
                resetAdvertise = false;
            } else {
                // QS1 ignores the last 8 UUID characters, so a change only there keeps the current
                // advertisement running and still returns true.
                if (isSameFunctionAdvertise(advertiseDataQs1, scanData)) {
                    QNBleLogger.e("advertiseQS1 发送广播时，发送的重复广播数据，无需重新启动");
                    return true;
                }
            }

            if (isAdvertise) {
                stop(context);
            }

            advertiser.startAdvertising(settings, scanData, response, advertiseCallback);
            advertiseDataQs1 = scanData;
            isAdvertise = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            QNBleLogger.e("advertiseQS1 发送广播时失败，错误为：" + e.getMessage());
        }

        return false;
    }


    public boolean advertiseFoodiet(Context context, String mac, String modelId, int unit) {

        try {
            BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
            if (adapter == null) {
                QNBleLogger.e("advertiseFoodiet 发送广播时，蓝牙adapter为null");
                return false;
            }

            if (!BleUtils.isEnable(context)) {
                QNBleLogger.e("advertiseFoodiet 发送广播时，蓝牙已关闭");
                return false;
            }
            BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();

            if (advertiser == null) {
                QNBleLogger.e("advertiseFoodiet advertiser为null");
                return false;
            }

            AdvertiseSettings settings = buildSettings();
            AdvertiseData response = buildResponseData();
            AdvertiseData scanData = buildScanDataFoodiet(context, mac, modelId, unit);
            if (scanData == null) {
                QNBleLogger.e("advertiseFoodiet 发送广播时，构建扫描数据失败");
                return false;
            }

            if (resetAdvertise) {
                QNBleLogger.e("advertiseFoodiet 发送广播时，强制重新启动广播");
                resetAdvertise = false;
            } else {
                // Like the plain variant, Foodiet needs the whole UUID string to match before it
                // skips the restart.
                if (advertiseDataFoodiet != null && (advertiseDataFoodiet.getServiceUuids()).get(0).toString().equals((scanData.getServiceUuids()).get(0).toString())) {
                    QNBleLogger.e("advertiseFoodiet 发送广播时，发送的重复广播数据，无需重新启动");
                    return true;
                }
            }

            if (isAdvertise) {
                stop(context);
            }

            advertiser.startAdvertising(settings, scanData, response, advertiseCallback);
            advertiseDataFoodiet = scanData;
            isAdvertise = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            QNBleLogger.e("advertiseFoodiet 发送广播时失败，错误为：" + e.getMessage());
        }

        return false;
    }

    /**
     * Returns false when the advertiser cannot be reached (the exception is caught); state is
     * reset in any case, since without an advertiser nothing is advertised any more.
     */
    public boolean stop(Context context) {

        // Fields are cleared before any Bluetooth call, so a throw below cannot leave stored
        // payloads that would suppress the next start.
        isAdvertise = false;
        resetAdvertise = false;
        advertiseDataQs1 = null;
        advertiseDataFoodiet = null;
        advertiseData = null;
        try {
            BluetoothAdapter adapter = BleUtils.getBluetoothAdapter(context);
            if (adapter == null) {
                QNBleLogger.e("停止广播时，蓝牙adapter为null");
            }

            // These checks only log and do not return, so a disabled adapter still reaches
            // stopAdvertising.
            if (!BleUtils.isEnable(context)) {
                QNBleLogger.e("停止广播时，蓝牙未打开");
            }

            BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
            if (advertiser == null) {
                QNBleLogger.e("停止广播时，advertiser为null");
            }

            advertiser.stopAdvertising(advertiseCallback);
            QNBleLogger.i("停止广播发送");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            QNBleLogger.e("停止广播时失败，错误为：" + e.getMessage());
            return false;
        }
    }

    /**
     * Arms the one-shot reset that the next advertise call of any variant consumes.
     */
    public void setResetAdvertise(boolean resetAdvertise) {
        this.resetAdvertise = resetAdvertise;
    }

    /**
     * Forwards to the static listener; onStartFailure leaves isAdvertise and the stored payload
     * untouched, so a repeat call with the same payload is still treated as a duplicate unless
     * setResetAdvertise(true) comes first.
     */
    private AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            advertiseStatusCallback.onStartSuccess();

            QNBleLogger.d("AdvertiseStatusCallback--onStartSuccess");
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            advertiseStatusCallback.onStartFailure();
            QNBleLogger.d("AdvertiseStatusCallback--onStartFailure:" + errorCode);
        }
    };
}
