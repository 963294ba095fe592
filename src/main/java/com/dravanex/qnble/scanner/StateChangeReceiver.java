/*
 * Watches adapter state broadcasts for a ScanController. When Bluetooth is enabled and ids are
 * still registered, it schedules a restart; otherwise it marks the controller as not scanning.
 */
package com.dravanex.qnble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.BleUtils;

class StateChangeReceiver extends BroadcastReceiver {

    final ScanController controller;

    StateChangeReceiver(ScanController scanController) {
        super();
        controller = scanController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                if (BleUtils.isEnable(controller.context) && !controller.listeners.isEmpty()) {
                    // startScan runs 1500 ms later on the controller's handler, where its own
                    // guards still apply.
                    controller.handler.postDelayed(new StateChangeRunnable(this), 1500);
                    return;
                }
                // Cleared so the next startScan is not blocked by the scanning guard.
                controller.scanning = false;

                return;
        }
    }
}
