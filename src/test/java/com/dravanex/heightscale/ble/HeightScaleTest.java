/*
 * Drives height scales of categories 139 and 144 over a PlayedScale. Each test starts
 * HeightScaleBleService, lets the scale connect, and feeds it frames on the read characteristic.
 * It then checks the local broadcasts, turned into text by describe, and the commands the SDK
 * writes back. Measured beans are also collected so that values such as BMI can be checked
 * directly.
 */
package com.dravanex.heightscale.ble;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravanex.heightscale.config.HeightScaleDecoderManager;
import com.dravanex.heightscale.config.HeightScaleWifiDecoder;
import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.measure.ble.StandardScaleTest;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleMeasuredBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Height scales (139 and 144) played through Robolectric's Bluetooth shadows, read at
 * the broadcasts their presenter sends.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightScaleTest {

    private static final String MAC = "C4:12:34:56:78:04";

    private final PlayedScale scale = new PlayedScale(MAC);
    private final List<ScaleMeasuredBean> results = new ArrayList<>();

    /**
     * This turns each broadcast into one short line for scale.events and keeps each measured bean
     * in results.
     */
    private String describe(Intent intent) {
        String action = intent.getAction();
        // The switch uses only the part of the action after its last dot, so the full action
        // prefix does not matter.
        switch (action.substring(action.lastIndexOf('.') + 1)) {
            case "BROADCAST_CONNECTION_STATE":
                // If the extra is missing, the -9 default shows up in the event line.
                return "state " + intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", -9);
            case "BROADCAST_GET_REAL_TIME_WEIGHT":
                return "weight " + intent.getDoubleExtra("com.dravanex.scale.constant.EXTRA_WEIGHT", 0);
            case "BROADCAST_GET_REAL_TIME_DATA":
                ScaleMeasuredBean bean = intent.getParcelableExtra("com.dravanex.scale.constant.EXTRA_MEASURED_DATA");
                results.add(bean);
                return String.format("data %.1f %.1f bmi %.1f", bean.getData().getWeight(), bean.getData().getHeight(), bean.getData().getBmi());
            case "BROADCAST_GET_STORE_DATA":
                ArrayList<ScaleMeasuredBean> stored = intent.getParcelableArrayListExtra("com.dravanex.scale.constant.EXTRA_STORE_DATAS");
                return "stored " + stored.get(0).getData().getWeight() + " " + stored.get(0).getData().getHeight();
            case "ACTION_REAL_TIME_HEIGHT":
                return String.format("height %.1f", intent.getDoubleExtra("com.dravanex.heightscale.EXTRA_REAL_TIME_HEIGHT", 0));
            case "BROADCAST_ON_START_INTERACTING":
                return "interacting";
            default:
                // The only registered action not listed above is ACTION_COMPAT_CONFIG_RESULT, so
                // it falls through to this line.
                return "compat config";
        }
    }

    /**
     * The service is stopped and the looper run before the receiver is removed, so broadcasts sent
     * while stopping still reach it.
     */
    @After
    public void tearDown() {
        HeightScaleBleService.stop(scale.context);
        PlayedScale.idle();
        scale.stopListening();
    }

    /**
     * listen is called before the service starts so that the first connection-state broadcasts are
     * caught. The service must be declared before scale.connect, because connect publishes only
     * the services already registered.
     */
    private void connect(int category) {
        scale.listen(this::describe, "com.dravanex.ble.BROADCAST_CONNECTION_STATE",
                "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA",
                "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA", "com.dravanex.heightscale.ACTION_REAL_TIME_HEIGHT",
                "com.dravanex.ble.BROADCAST_ON_START_INTERACTING",
                "com.dravanex.heightscale.ACTION_COMPAT_CONFIG_RESULT");
        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setScaleCategory(category);
        bleScale.setAlgorithm(4);
        HeightScaleBleService.start(scale.context, bleScale, StandardScaleTest.user());
        scale.service(HeightScaleConstant.UUID_HEIGHT_SCALE_SERVICES, HeightScaleConstant.UUID_HEIGHT_SCALE_READ,
                HeightScaleConstant.UUID_HEIGHT_SCALE_WRITE);
        scale.connect();
    }

    private void send(byte[] frame) {
        scale.send(HeightScaleConstant.UUID_HEIGHT_SCALE_READ, frame);
    }

    /** 0x12: type, [9] version, [10] 0.01 kg steps, [11] BLE version, [13] stored records. */
    private static byte[] info(int category, int storeCount) {
        // frame appends the checksum. Byte 10 is 0x01, which selects 0.01 kg steps for the measure
        // frames that follow.
        return frame(0x12, 18, category, 0, 0, 0, 0, 0, 0, 3, 0x01, 2, 0, storeCount, 0, 0, 0);
    }

    /** 0x10: weight, state ([5]: 0 live, 1 stable, 3 live height), impedances, heart rate, height in 0.1 cm. */
    private static byte[] measure(int category, int weight, int state, int height) {
        // Weight and height are split into high and low bytes. For example, 7000 becomes 0x1B
        // 0x58, which is 70.00 kg, and 1750 becomes 0x06 0xD6, which is 175.0 cm.
        return frame(0x10, 17, category, weight >> 8, weight & 0xff, state, 0x01, 0xF4, 0x01, 0xC2, 0, height >> 8, height & 0xff, 0, 0, 0);
    }

    @Test
    public void compatScaleTakesItsConfigAndMeasures() {
        connect(144);
        send(info(144, 0));
        // The first command the SDK writes after the info frame is compared byte for byte as hex.
        assertEquals("voice and user mode unchanged", "1309900100FFFF00AB", PlayedScale.hex(scale.writes.get(0)));
        send(frame(0x14, 8, 144, 1, 1, 1, 1));
        send(measure(144, 7000, 1, 1750));

        // The BMI is 70 / 1.75², which is about 22.857 and is shown as 22.9.
        assertEquals(Arrays.asList("state 2", "state 1", "state 5", "compat config", "interacting", "state 9",
                "data 70.0 175.0 bmi 22.9"), scale.events);
    }

    @Test
    public void bmiOfAScaleWeighingInTenthsOfAKilogram() {
        connect(139);
        // Info with [10] bit 0 clear: 0.1-kg steps; 88.6 kg at 180.3 cm
        send(frame(0x12, 18, 139, 0, 0, 0, 0, 0, 0, 3, 0x00, 2, 0, 0, 0, 0, 0));
        // Because of the 0.1 kg steps, 886 is read as 88.6 kg and 1803 as 180.3 cm.
        send(measure(139, 886, 1, 1803));
        // The expected BMI is 88.6 / 3.2508, about 27.25, within a tolerance of 0.1.
        assertEquals(88.6 / (1.803 * 1.803), results.get(0).getData().getBmi(), 0.1);
    }

    @Test
    public void wifiSetupStartsAgainAfterATimeout() {
        connect(139);
        send(info(139, 0));
        HeightScaleWiFIInfo wifi = new HeightScaleWiFIInfo();
        wifi.setWifiName("home");
        wifi.setServerUrl("http://s.io");
        wifi.setFotaUrl("http://o.io");
        wifi.setEncryptionKey("key");
        HeightScaleWifiDecoder decoder = HeightScaleDecoderManager.getInstance().getHeightScaleWifiDecoder();
        decoder.sendWIFIInfo(wifi);
        // The scale never answers the three start commands
        for (int i = 0; i < 8; i++) {
            PlayedScale.idle();
        }
        // Clearing the writes leaves commands() with only what the second sendWIFIInfo writes.
        scale.writes.clear();
        decoder.sendWIFIInfo(wifi);
        PlayedScale.idle();
        // The second attempt must write a command whose first byte is 0x60 again.
        assertTrue(scale.commands().contains("60"));
    }
}
