package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.core.internal.util.DeviceConfigStore;

/**
 * Tests of the gated jobs begin behind the licence check: the app's initSdk is refused here (no
 * config file can pass it), and the test itself then sets what a passed check leaves.
 */
final class Licensed {

    static final String APP_ID = "test-app";

    private Licensed() {
    }

    /** A phone with BLE, Bluetooth on and the app's Bluetooth permissions. */
    static QNBleApi phone() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Both the newer scan/connect permissions and the older ones are granted, so the check
        // passes whichever API level Robolectric runs.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        return QNBleApi.getInstance(context);
    }

    /** initSdk as the app calls it, then the flag, the status and the config's models. */
    static QNBleApi begin(String... modelIdsAndMethods) {
        QNBleApi api = phone();
        // initSdk is refused here. The wait is only for its callback, whatever code it reports.
        await(done -> api.initSdk(APP_ID, "no-config-file", (code, msg) -> done.set(true)));
        FileData fileData = new FileData();
        fileData.setAppId(APP_ID);
        List<FileData.ModelsBean> models = new ArrayList<>();
        // Arguments come as pairs (id, method). An odd count fails at index i + 1, and a method
        // that isn't a number fails in parseInt.
        for (int i = 0; i < modelIdsAndMethods.length; i += 2) {
            FileData.ModelsBean model = new FileData.ModelsBean();
            model.setInternalModel(modelIdsAndMethods[i]);
            // Named "M" plus the id, for example "M0512". CalculationTest's config() replaces this
            // model list.
            model.setModel("M" + modelIdsAndMethods[i]);
            model.setMethod(Integer.parseInt(modelIdsAndMethods[i + 1]));
            // Every indicator shown
            List<Integer> types = new ArrayList<>();
            // Types 3 to 19 inclusive, 17 in all.
            for (int type = 3; type <= 19; type++) {
                types.add(type);
            }
            model.setShowTypes(types);
            models.add(model);
        }
        fileData.setModels(models);
        DeviceConfigStore.save(fileData);
        // Set after the config is saved, so gated calls find both the flag and the models.
        QNBleApi.sdkInitialized = true;
        QNBleApi.lastStatus = CheckStatus.OK;
        return api;
    }

    /** Runs the call and lets the main looper and the SDK's worker run until it reports. */
    static void await(java.util.function.Consumer<AtomicBoolean> call) {
        AtomicBoolean done = new AtomicBoolean();
        call.accept(done);
        // At most 200 rounds of about 10 ms. It returns without failing if the call never reports.
        for (int i = 0; i < 200 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Drains whatever the callback itself posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void end() {
        // Restores the refused state and saves an empty config, so no test inherits another's
        // models or flag.
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        DeviceConfigStore.save(new FileData());
    }
}
