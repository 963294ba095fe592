/*
 * Static checks an app runs before BLE work: the LE hardware feature, whether the adapter is on,
 * the permissions the running Android and target SDK ask for, whether location services are on,
 * and whether advertising can be used. Each check reads system services through the given Context.
 * The only state is the process-wide advertise switch. A missing Bluetooth service or adapter
 * reads as false, not as an error.
 */
package com.dravanex.qnble.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

public class BleUtils {

    /**
     * Volatile so that a call to setIgnoreAdvertise on one thread is seen by isSupportAdviser on
     * another; it is false until set, so advertising counts as usable.
     */
    private static volatile boolean ignoreAdvertise;

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system has no Bluetooth service; isEnable and isSupportAdviser then answer
        // false.
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isSupportBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isEnable(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * True where the Bluetooth permissions of Android 12 apply: then scanning needs no location.
     */
    public static boolean isRunOnAndroid12Mode(Context context) {
        // Both the device and the app's targetSdkVersion must be S (API 31) or later; an app
        // targeting 30 on an Android 12 device still takes the BLUETOOTH/BLUETOOTH_ADMIN branch.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S;
    }

    public static boolean hasBlePermission(Context context) {
        if (isRunOnAndroid12Mode(context)) {
            // Both runtime permissions are needed, since scanning and connecting are granted
            // separately here.
            return isGranted(context, Manifest.permission.BLUETOOTH_SCAN) && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return isGranted(context, Manifest.permission.BLUETOOTH) && isGranted(context, Manifest.permission.BLUETOOTH_ADMIN);
    }

    public static boolean hasLocationPermission(Context context) {
        // Either location permission is enough.
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isLocationOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }

    public static boolean isSupportAdviser(Context context) {
        // The checks short-circuit, so the advertiser is only asked for when advertising isn't
        // ignored and the adapter exists and is on.
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        // An app that set setIgnoreAdvertise has the SDK not answer scales by advertising
        return !ignoreAdvertise && adapter != null && adapter.isEnabled() && adapter.getBluetoothLeAdvertiser() != null;
    }

    public static void setIgnoreAdvertise(boolean ignore) {
        ignoreAdvertise = ignore;
    }

    private static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
