/*
 * Turns Bluetooth broadcasts about one kitchen scale into listener callbacks. setDevice must be
 * called first, because every broadcast is dropped while no device with a MAC is set.
 * Connection-state and weight broadcasts are also checked against that MAC, so events from other
 * scales are ignored. The display unit comes from a separate scale-info callback registered in the
 * constructor and is stored in a field that later weight readings read. On disconnect or error the
 * device is cleared, and the receiver goes quiet until setDevice is called again.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.utils.NumberUtils;
import com.qn.device.listener.QNBleKitchenDataListener;

import sdk.core.internal.util.LogUtils;

public class KitchenEventReceiver extends BroadcastReceiver {

    /**
     * The scale this receiver reports on; its MAC filters incoming broadcasts, and its RSSI, MAC,
     * mode id and name are copied into each weight reading.
     */
    private QNBleKitchenDevice device;

    private QNBleKitchenDataListener listener;
    // 当前单位
    private int unit;


    /**
     * Registration happens at construction, so the unit is tracked even before a device is set.
     */
    public KitchenEventReceiver(QNBleKitchenDataListener listener) {
        this.listener = listener;
        registerScaleInfoListener();
    }

    /**
     * 监听包含当前单位
     */
    private void registerScaleInfoListener() {
        RealScaleInfoManager.getInstance().setRealScaleInfoListener(new RealScaleInfoListener() {
            @Override
            public void onScaleInfo(ScaleInfo info) {
                // 仅处理厨房秤
                if (info.getScaleCategory() != 101) {
                    return;
                }
                // Maps scale units 1–5 to 10–14, so for example 3 becomes 12. Any other value
                // leaves the previous unit in place, which is 0 until a kitchen-scale info first
                // arrives.
                switch (info.getScaleUnit()) {
                    case 1:
                        unit = 10;
                        break;
                    case 2:
                        unit = 11;
                        break;
                    case 3:
                        unit = 12;
                        break;
                    case 4:
                        unit = 13;
                        break;
                    case 5:
                        unit = 14;
                        break;
                }
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (device == null) {
            LogUtils.log("KitchenEventReceiver", "当前device为null");
            return;
        }
        String curMac = device.getMac();
        if (TextUtils.isEmpty(curMac)) {
            LogUtils.log("KitchenEventReceiver", "当前curMac为null");
            return;
        }

        String action = intent.getAction();
        switch (action) {
            // 连接状态
            case BleProfileService.BROADCAST_CONNECTION_STATE:
                int connectState = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, 0);
                // Another scale's connection is not the kitchen scale's
                if (!curMac.equals(intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS))) {
                    return;
                }
                // 1 means connected, 2 connecting, and -1 or 0 disconnected; any other state is
                // ignored.
                switch (connectState) {
                    case 1:
                        if (listener != null) {
                            listener.onBleKitchenConnected(device);
                        } else {
                            LogUtils.log("KitchenEventReceiver", "当前listener为null");
                        }
                        LogUtils.info("KitchenEventReceiver", "蓝牙厨房秤已连接");
                        break;
                    case 2:
                        if (listener != null) {
                            listener.onBleKitchenConnecting(device);
                        } else {
                            LogUtils.log("KitchenEventReceiver", "当前listener为null");
                        }
                        LogUtils.info("KitchenEventReceiver", "蓝牙厨房秤正在连接");
                        break;
                    case -1:
                    case 0:
                        if (listener != null) {
                            listener.onBleKitchenDisconnected(device);
                            // Clearing the device makes later broadcasts return early until
                            // setDevice is called again; this happens only when a listener exists.
                            device = null;
                        } else {
                            LogUtils.log("KitchenEventReceiver", "当前listener为null");
                        }
                        LogUtils.info("KitchenEventReceiver", "蓝牙厨房秤已断开连接");
                        break;
                    default:
                        break;
                }
                break;
            // 上称
            case DecoderConst.BROADCAST_GET_FOOD_SCALE_DATA:
                String curAddress = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // Weight data needs a non-empty address that exactly matches the current device's
                // MAC.
                if (TextUtils.isEmpty(curAddress) || !curAddress.equals(curMac)) {
                    LogUtils.log("KitchenEventReceiver", "当前address与curMac匹配不上  address: " + curAddress + "  curMac: " + curMac);
                    return;
                }
                boolean isPeel =  intent.getBooleanExtra(DecoderConst.EXTRA_IS_WEIGHT_PEEL, false);
                double curWeight = intent.getDoubleExtra(DecoderConst.EXTRA_WEIGHT, 0);
                boolean isNegative = intent.getBooleanExtra(DecoderConst.EXTRA_IS_WEIGHT_NEGATIVE, false);
                boolean isOverload = intent.getBooleanExtra(DecoderConst.EXTRA_IS_WEIGHT_OVERLOAD, false);
                intent.getIntExtra(DecoderConst.EXTRA_SCALE_VERSION, 0);
                boolean isStable = intent.getBooleanExtra(DecoderConst.EXTRA_IS_STEADY, false);
                double ratio = Double.valueOf(NumberUtils.format((float) intent.getDoubleExtra(DecoderConst.EXTRA_WEIGHTRADIO, 1)));
                if (ratio != 1) {
                    if (ratio <= 0.1) {
                        ratio = 0.1;
                    }
                }
                // A new object is built for each reading; this local shadows the field, so the
                // identity fields are copied from this.device, and the unit is the last one
                // received from scale info.
                QNBleKitchenDevice device = new QNBleKitchenDevice();
                device.setBluetooth(true);
                device.setNegative(isNegative);
                device.setOverload(isOverload);
                device.setPeel(isPeel);
                device.setUnit(unit);
                device.setWeight(curWeight);
                device.setStable(isStable);
                device.setRSSI(this.device.getRSSI());
                device.setMac(this.device.getMac());
                device.setModeId(this.device.getModeId());
                device.setName(this.device.getName());

                if (listener != null) {
                    listener.onGetBleKitchenWeight(device, curWeight);
                } else {
                    LogUtils.log("KitchenEventReceiver", "当前listener为null");
                }
                break;
            // 错误信息
            case BleProfileService.BROADCAST_ERROR:
                int errorCode = intent.getIntExtra(BleProfileService.EXTRA_ERROR_CODE, 0);
                if (listener != null) {
                    // Reports the error against the current device, then clears it, as a
                    // disconnect does.
                    listener.onBleKitchenError(this.device, errorCode);
                    this.device = null;
                } else {
                    LogUtils.log("KitchenEventReceiver", "当前listener为null");
                }
                break;
            default:
                break;
        }

    }

    public void setDevice(QNBleKitchenDevice device) {
        this.device = device;
    }
}
