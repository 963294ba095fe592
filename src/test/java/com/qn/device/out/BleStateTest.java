/*
 * Checks how QNBleApi reports the phone's Bluetooth state, using Robolectric's Bluetooth shadows
 * and PlayedScale. The test starts a scale connection through ScaleBleService, then turns the
 * adapter off and on by broadcasting ACTION_STATE_CHANGED. It checks that the listener saw exactly
 * those two states and that the scale's GATT link was closed. Denying the Bluetooth permissions
 * then changes what getCurSystemBleState returns.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import com.dravanex.scale.PlayedScale;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.StandardScaleTest;
import com.dravanex.scale.model.BleScale;
import com.qn.device.constant.QNBLEState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's Bluetooth as the app sees it: the state now, its changes, and every connection
 * stopped when it goes off.
 */
@RunWith(RobolectricTestRunner.class)
public class BleStateTest {

    @After
    public void tearDown() {
        Licensed.end();
    }

    private static void adapterTurns(int state) {
        // Idles first so earlier posted work runs before the broadcast, and again after so the
        // receivers handle it before the caller asserts.
        PlayedScale.idle();
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        PlayedScale.idle();
    }

    @Test
    public void stateChangesReachTheAppAndBluetoothOffEndsConnections() {
        QNBleApi api = Licensed.begin();
        List<QNBLEState> states = new ArrayList<>();
        api.setBleStateListener(states::add);
        // getCurSystemBleState returns an int, so it is compared with the enum's ordinal.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());

        PlayedScale scale = new PlayedScale("C4:12:34:56:78:09");
        BleScale bleScale = new BleScale();
        bleScale.setMac("C4:12:34:56:78:09");
        bleScale.setScaleCategory(100);
        ScaleBleService.start(scale.context, bleScale, StandardScaleTest.user());
        scale.service(BleConst.UUID_IBT_SERVICES, BleConst.UUID_IBT_READ, BleConst.UUID_IBT_WRITE);
        scale.connect();
        // The connection's GATT objects are taken now, while the adapter is on, so the last one
        // can be checked after it turns off.
        List<BluetoothGatt> gatts = shadowOf(scale.device).getBluetoothGatts();

        adapterTurns(BluetoothAdapter.STATE_OFF);
        adapterTurns(BluetoothAdapter.STATE_ON);
        // Exactly two entries: registering the listener added none, and each broadcast added one.
        assertEquals(Arrays.asList(QNBLEState.PoweredOff, QNBLEState.PoweredOn), states);
        assertTrue("the scale's link is closed", shadowOf(gatts.get(gatts.size() - 1)).isClosed());

        // Denying both permissions covers the newer connect permission and the older Bluetooth
        // one.
        shadowOf(scale.context).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
    }
}
