/*
 * Walks an app's path through QNBleApi under Robolectric, printing what each callback receives
 * instead of asserting. initSdk is first tried with a file that is not a valid config. Then the
 * state a passed check leaves is written by hand: a device config for one model, the static
 * sdkInitialized flag and lastStatus. With listeners set, discovery starts, a scale advert is
 * pushed into every scan callback the shadow scanner holds, a user is built and discovery stops,
 * with settle run between steps so posted work finishes first.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.util.DeviceConfigStore;

/**
 * An app's use of the SDK, with Robolectric as the Android host. It is an example, not a test: it
 * asserts nothing and runs only when asked for (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    /**
     * Runs the main looper's queued tasks twenty times with a 20 ms sleep after each, about 400 ms
     * in all. Tasks posted from other threads during the sleeps are run on the next pass.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        QNBleApi api = Licensed.phone();

        // The app's config file: the licence check refuses it here
        File config = new File(context.getFilesDir(), "app-config.qn");
        Files.write(config.toPath(), "the app's config file".getBytes(StandardCharsets.UTF_8));
        // The callback prints whatever code the refused file gets; the run carries on either way.
        api.initSdk("example-app", config.getPath(), (code, msg) -> System.out.println("initSdk: " + code + " " + msg));
        settle();

        // Behind the check, as the tests begin: what a passed check leaves
        FileData fileData = new FileData();
        fileData.setAppId("example-app");
        FileData.ModelsBean model = new FileData.ModelsBean();
        // The model entry ties internal model 0512, the id the advert below carries, to model name
        // CS20M and method 4.
        model.setInternalModel("0512");
        model.setModel("CS20M");
        model.setMethod(4);
        fileData.setModels(Collections.singletonList(model));
        // This save and the two static writes after it set by hand what a passed check leaves,
        // since the file above was refused.
        DeviceConfigStore.save(fileData);
        QNBleApi.sdkInitialized = true;
        QNBleApi.lastStatus = CheckStatus.OK;

        // Only log lines mentioning startBleDeviceDiscovery are printed, which keeps the output to
        // the scan start.
        api.setLogListener(line -> {
            if (line.contains("startBleDeviceDiscovery")) {
                System.out.println("log: " + line);
            }
        });
        api.setBleStateListener(state -> System.out.println("Bluetooth: " + state));
        // Broadcast and kitchen discoveries are ignored; only ordinary devices and scan events are
        // printed.
        api.setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onDeviceDiscover(QNBleDevice device) {
                System.out.println("found " + device.getName() + " (" + device.getModeId() + ") at " + device.getMac());
            }

            @Override
            public void onStartScan() {
                System.out.println("scan started");
            }

            @Override
            public void onStopScan() {
                System.out.println("scan stopped");
            }

            @Override
            public void onScanFail(int code) {
                System.out.println("scan failed " + code);
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice device) {
            }

            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice device) {
            }
        });
        QNConfig qnConfig = new QNConfig();
        // The config goes into ConfigHolder before discovery starts, so the scan is started with
        // the GPS check off.
        qnConfig.setNotCheckGPS(true);
        ConfigHolder.getInstance().setConfig(qnConfig);
        api.startBleDeviceDiscovery((code, msg) -> System.out.println("startBleDeviceDiscovery: " + code + " " + msg));
        settle();

        // A scale's advert, as the radio hands it to the running scan: name QN-Scale1, model 0512
        byte[] advert = {2, 0x01, 0x06, 10, 0x09, 'Q', 'N', '-', 'S', 'c', 'a', 'l', 'e', '1', 8, (byte) 0xFF, 0x12, 0x05, 100, 0, 0, 0, 0};
        // In the advert, each BLE advertising structure starts with its length. 10 covers type
        // 0x09 plus the nine name bytes, and 8 covers type 0xFF plus seven bytes, of which 0x12,
        // 0x05 are model 0512 written low byte first.
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("C4:00:00:00:00:01"),
                android.bluetooth.le.ScanRecord.parseFromBytes(advert), -60, System.nanoTime());
        // Every callback the shadowed scanner has registered gets the result, as the radio would
        // hand it. With no scan running, the loop does nothing.
        for (android.bluetooth.le.ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        settle();

        Calendar birthday = Calendar.getInstance();
        // Counted back from today, so the user is 35 whenever this runs.
        birthday.add(Calendar.YEAR, -35);
        QNUser user = api.buildUser("user-1", 175, "male", birthday.getTime(), (code, msg) -> System.out.println("buildUser: " + code + " " + msg));
        // Printing the user relies on the flags set above, because buildUser returns null before a
        // passed check.
        System.out.println("user " + user.getUserId() + ", " + user.getHeight() + " cm, " + user.getGender());
        api.stopBleDeviceDiscovery((code, msg) -> {
        });
        settle();
    }
}
