/*
 * Checks how QNBleApi.buildDevice turns an advert from the app's own scan into a QNBleDevice.
 * wspAdvert builds a raw advert with flags, a name and maker data whose first data byte is the
 * scale type, and saveConfig saves a single model with an optional name filter. The tests check
 * the fields read from a WSP advert and the device built for Flutter. They also check a compatible
 * scale whose model id comes from service data, and the cases where the config or the advert gives
 * no device at all.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.qn.device.bean.FileData;
import com.qn.device.constant.QNDisplayModuleType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sdk.core.internal.util.DeviceConfigStore;

/**
 * Devices from an app's own scan: an advert turned into a QNBleDevice by QNBleApi, as far as the
 * saved config allows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannedDeviceTest {

    /**
     * Robolectric's default adapter hands back a remote device for this address, so buildDevice
     * gets a real BluetoothDevice without any scan.
     */
    private final BluetoothDevice bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:00:00:00:00:01");

    /** A WSP scale (131) of model 0512: 4 users, 2 registered; bow, eight electrodes, https, OTA. */
    private static byte[] wspAdvert(String name, int typeCode) {
        byte[] nameBytes = name.getBytes();
        // Sizes: flags 3, name header 2 plus the name, maker header 2, company id 2 and data 8;
        // for "QN-Scale" that is 25 bytes.
        byte[] record = new byte[3 + 2 + nameBytes.length + 2 + 2 + 8];
        int i = 0;
        // Flags AD: length 2, type 0x01, value 0x06.
        record[i++] = 2; record[i++] = 0x01; record[i++] = 0x06;
        record[i++] = (byte) (nameBytes.length + 1); record[i++] = 0x09;
        for (byte b : nameBytes) record[i++] = b;
        // Maker data AD: length 11 covers type 0xFF, the two-byte company id and the eight data
        // bytes.
        record[i++] = 11; record[i++] = (byte) 0xFF;
        record[i++] = 0x12; record[i++] = 0x05;
        // The scale type goes first, so the same advert can be rebuilt with another typeCode.
        byte[] data = {(byte) typeCode, 0x03, 0x42, 0x00, (byte) 0x87, 5, 2, 9};
        System.arraycopy(data, 0, record, i, data.length);
        return record;
    }

    private static void saveConfig(String internalModel, String... names) {
        FileData fileData = new FileData();
        FileData.ModelsBean model = new FileData.ModelsBean();
        model.setInternalModel(internalModel);
        model.setModel("CS20M");
        model.setMethod(4);
        fileData.setModels(Collections.singletonList(model));
        // With no names passed, the filter is empty, and "QN-Scale" is still accepted in the first
        // test.
        ArrayList<String> filter = new ArrayList<>();
        Collections.addAll(filter, names);
        fileData.setBleNameFilter(filter);
        DeviceConfigStore.save(fileData);
    }

    /**
     * JUnit builds a new instance for each test, so every test gets its own licence, which
     * clearConfig ends.
     */
    private final QNBleApi api = Licensed.begin();
    private final List<Integer> codes = new ArrayList<>();

    @After
    public void clearConfig() {
        Licensed.end();
    }

    private QNBleDevice build(byte[] advert) {
        return api.buildDevice(bluetoothDevice, -55, advert, (code, msg) -> codes.add(code));
    }

    @Test
    public void scannedWspScaleBecomesDeviceWithConfiguredModel() {
        saveConfig("0512");
        QNBleDevice device = build(wspAdvert("QN-Scale", 131));
        assertNotNull(device);
        // Model, name and method come from the saved config entry for 0512, not from the advert's
        // name.
        assertEquals("0512", device.getModeId());
        assertEquals("CS20M", device.getName());
        // An advert with type 131 becomes device type 140.
        assertEquals(140, device.getDeviceType());
        assertTrue(device.isSupportWifi());
        assertEquals(4, device.getMaxUserNum());
        assertEquals(2, device.getRegisteredUserNum());
        assertTrue(device.isSupportEightElectrodes());
        assertTrue(device.isSupportHttps());
        assertFalse(device.isSupportReadSN());
        assertTrue(device.isSupportBleOTA());
        assertEquals(5, device.getFirmwareVer());
        assertTrue(device.isSupportEncryptRes());
        assertEquals(QNDisplayModuleType.SIMPLE, device.getDisplayModuleType());

        // Built from just an address and a model id, and named from the config like the scanned
        // device.
        QNBleDevice fromFlutter = api.buildFlutterDevice("C4:00:00:00:00:09", "0512");
        assertEquals("C4:00:00:00:00:09", fromFlutter.getMac());
        assertEquals("CS20M", fromFlutter.getName());
    }

    @Test
    public void compatibleHeightScaleTakesItsOwnModelsNameAndMethod() {
        saveConfig("0520");
        // The compat service's data (0xABFF) names model 0520; the maker's data has another id
        byte[] advert = {2, 0x01, 0x06, 5, 0x16, (byte) 0xFF, (byte) 0xAB, 0x05, 0x20,
                8, (byte) 0xFF, (byte) 0x99, 0x00, 0, 0, 0, 0, 0};
        // The service data AD (type 0x16) carries 0xABFF low byte first, followed by model 0520.
        QNBleDevice device = build(advert);
        assertEquals("0520", device.getModeId());
        assertEquals("CS20M", device.getName());
        assertEquals(4, device.getProtocolMethod());
    }

    @Test
    public void configDecidesWhichAdvertsBecomeDevices() {
        saveConfig("0513");
        // The advert names model 0512, but only 0513 is saved, so no device is built.
        assertNull("model not in the config", build(wspAdvert("QN-Scale", 131)));
        saveConfig("0512", "QN-Scale1");
        assertNull("name not in the filter", build(wspAdvert("QN-Scale", 131)));
        assertNotNull(build(wspAdvert("QN-Scale1", 131)));
        // Type 7 in the first data byte is rejected even though the name and model both match.
        assertNull("no scale type", build(wspAdvert("QN-Scale1", 7)));
        assertNull("no manufacturer data", build(new byte[]{2, 0x01, 0x06}));
    }
}
