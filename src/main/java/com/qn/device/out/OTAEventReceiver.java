/*
 * Forwards OTA broadcasts to a QNBleOTAListener for the device given to setDevice. Broadcasts are
 * ignored until a device with a non-empty MAC is set, but intents are not compared against that
 * MAC. The listener is called without a null check, so the constructor needs a non-null one.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.constant.OTAConst;
import com.qn.device.listener.QNBleOTAListener;

import sdk.core.internal.util.LogUtils;

public class OTAEventReceiver extends BroadcastReceiver  {

    private QNBleDevice device;

    private QNBleOTAListener listener;

    public OTAEventReceiver(QNBleOTAListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (device == null) {
            LogUtils.log("QNBleOTAEventReceiver", "当前device为null");
            return;
        }
        String curMac = device.getMac();
        if (TextUtils.isEmpty(curMac)) {
            LogUtils.log("QNBleOTAEventReceiver", "当前curMac为null");
            return;
        }
        String action = intent.getAction();
        // Start, upgrading, progress, failure and completion each map to one callback; any other
        // action is ignored.
        switch (action) {
            case OTAConst.ACTION_OTA_START:
                listener.onOTAStart(device);
                break;
            case OTAConst.ACTION_OTA_UPGRADING:
                listener.onOTAUpgrading(device);
                break;
            case OTAConst.ACTION_OTA_PROGRESS:
                // Progress defaults to 0 when the extra is absent.
                int ota_progress = intent.getIntExtra(OTAConst.EXTRA_OTA_PROGRESS, 0);
                listener.onOTAProgress(device, ota_progress);
                break;
            case OTAConst.ACTION_OTA_FAILED:
            // A general Bluetooth error is reported as an OTA failure, using the same error-code
            // extra, which defaults to 0.
            case BleProfileService.BROADCAST_ERROR:
                int errorCode = intent.getIntExtra(BleProfileService.EXTRA_ERROR_CODE, 0);
                listener.onOTAFailed(device, errorCode);
                break;
            case OTAConst.ACTION_OTA_COMPLETED:
                listener.onOTACompleted(device);
                break;
        }
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }
}
