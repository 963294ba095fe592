package com.qn.device.out;

import static com.dravanex.scale.PlayedScale.frame;
import static org.junit.Assert.assertEquals;

import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.model.BleScale;
import com.qn.device.listener.QNBleKitchenDataListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * A BLE kitchen scale played through Robolectric's Bluetooth shadows, as KitchenEventReceiver's
 * listener sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenScaleTest {

    private static final String MAC = "C4:12:34:56:78:07";

    private final PlayedScale scale = new PlayedScale(MAC);
    private KitchenEventReceiver receiver;

    @After
    public void tearDown() {
        ScaleFoodietManager.getInstance(scale.context).stopConnect();
        PlayedScale.idle();
        LocalBroadcastManager.getInstance(scale.context).unregisterReceiver(receiver);
        QNBleKitchenConfigManager.getInstance().setConfig(null);
    }

    /** The 123 layout: weight in g at [5..6], version [7], flags [10]: unit bits 1-3, peel, negative, overload, steady. */
    private static byte[] weight(int grams, int unit, boolean peel, boolean negative, boolean steady) {
        int flags = unit << 1 | (peel ? 1 << 4 : 0) | (negative ? 1 << 5 : 0) | (steady ? 1 << 7 : 0);
        return new byte[]{0, 0, 0x7A, 0x60, 0, (byte) (grams >> 8), (byte) grams, 2, 0, 0, (byte) flags, 0, 0, 0, 0, 0, 0};
    }

    @Test
    public void kitchenScaleReportsStableNegativeAndPeeledWeightsAndTakesTheAppsUnit() {
        StringBuilder seen = new StringBuilder();
        receiver = new KitchenEventReceiver(new QNBleKitchenDataListener() {
            @Override
            public void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight) {
                seen.append(String.format("%.0f g unit %d%s%s%s|", weight, device.getUnit(), device.isStable() ? " stable" : "",
                        device.isNegative() ? " negative" : "", device.isPeel() ? " peeled" : ""));
            }

            @Override
            public void onBleKitchenConnecting(QNBleKitchenDevice device) {
                seen.append("connecting|");
            }

            @Override
            public void onBleKitchenConnected(QNBleKitchenDevice device) {
                seen.append("connected|");
            }

            @Override
            public void onBleKitchenDisconnected(QNBleKitchenDevice device) {
                seen.append("disconnected|");
            }

            @Override
            public void onBleKitchenError(QNBleKitchenDevice device, int errorCode) {
                seen.append("error|");
            }
        });
        QNBleKitchenDevice device = new QNBleKitchenDevice();
        device.setMac(MAC);
        receiver.setDevice(device);
        IntentFilter filter = new IntentFilter("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        LocalBroadcastManager.getInstance(scale.context).registerReceiver(receiver, filter);
        QNBleKitchenConfig config = new QNBleKitchenConfig();
        config.setUnit(2);
        QNBleKitchenConfigManager.getInstance().setConfig(config);

        BleScale bleScale = new BleScale();
        bleScale.setMac(MAC);
        bleScale.setScaleCategory(101);
        ScaleFoodietManager.getInstance(scale.context).startConnect(bleScale);
        scale.service(BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ, BleConst.UUID_IBT_WRITE);
        scale.connect();
        scale.send(BleConst.UUID_IBT_READ, weight(250, 1, false, false, true));
        assertEquals("the app's unit is sent", "40056502AC", scale.lastWrite());
        scale.send(BleConst.UUID_IBT_READ, weight(40, 2, false, true, false));
        ScaleFoodietManager.getInstance(scale.context).setPeel(true);
        assertEquals(PlayedScale.hex(frame(0x41, 5, 101, 1)), scale.lastWrite());
        scale.send(BleConst.UUID_IBT_READ, weight(0, 2, true, false, true));

        assertEquals("connecting|connected|250 g unit 10 stable|40 g unit 11 negative|0 g unit 11 stable peeled|", seen.toString());
        assertEquals(Arrays.asList("40", "41"), scale.commands());
    }
}
