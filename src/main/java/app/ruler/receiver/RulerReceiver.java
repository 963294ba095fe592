/*
 * Receives local broadcasts from the BLE scan and profile services and turns them into
 * QNBleRulerListener callbacks. Device-appear intents are parsed on ExecutorHolder.EXECUTOR and
 * reported back through mainHandler; every other action is handled directly in onReceive. The
 * listener and the current device are shared state. setListener must come before register. Error,
 * timeout and connection callbacks fire only for broadcasts whose address matches the device given
 * to setDevice.
 */
package app.ruler.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.tape.constant.TapeConst;
import com.dravanex.tape.model.TapeMeasureResult;
import com.qn.device.constant.QNBleRulerUnit;
import com.qn.device.listener.QNBleRulerListener;
import com.qn.device.out.QNBleRulerData;
import com.qn.device.out.QNBleRulerDevice;

/**
 * 卷尺广播接收者
 */
public class RulerReceiver extends BroadcastReceiver {
    /**
     * Null until setDevice is called; while it is null, every branch except device-appear returns
     * without a callback.
     */
    private QNBleRulerDevice device;

    /**
     * DeviceAppearTask posts through this main-looper handler, so discovery callbacks reach the
     * listener on the main thread although parsing ran on the executor.
     */
    Handler mainHandler;
    public RulerReceiver(){
        mainHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * 注册广播
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BleScanService.ACTION_DEVICE_APPEAR);
        filter.addAction(TapeConst.ACTION_GET_TAPE_MEASURE_DATA);
        filter.addAction(BleProfileService.BROADCAST_CONNECTION_STATE);
        filter.addAction(BleProfileService.BROADCAST_ERROR);
        filter.addAction(BleProfileService.BROADCAST_CONNECT_OUTTIME);

        // Dropping any earlier registration first keeps a repeated register call from delivering
        // each broadcast twice.
        unregister(context);
        // With no listener set the receiver stays unregistered, and any exception from
        // registerReceiver is swallowed.
        if(listener!=null) {
            try {
                LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
            }catch (Exception e){}
        }
    }

    /**
     * 停止广播接收
     *
     * @param context
     */
    public void unregister(Context context) {
        // Exceptions are swallowed, so register can call this before the first registration has
        // happened.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }catch (Exception e){}
    }

    public void setListener(QNBleRulerListener listener) {
        this.listener = listener;
    }

    public void setDevice(QNBleRulerDevice device) {
        this.device = device;
    }

    QNBleRulerListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            case BleScanService.ACTION_DEVICE_APPEAR:
                // Parsing of the scan result is moved off onReceive onto the executor; the
                // listener is reached later through mainHandler.
                ExecutorHolder.EXECUTOR.execute(new DeviceAppearTask(this, intent));
                break;
            case BleProfileService.BROADCAST_ERROR:
                int errCode = intent.getIntExtra(BleProfileService.EXTRA_ERROR_CODE, 0);
                String errMsg = intent.getStringExtra(BleProfileService.EXTRA_ERROR_MESSAGE);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // A matching error is reported as a connect failure, the same callback a
                // connection timeout produces.
                if (listener == null || device == null || !device.getMac().equals(mac)) {
                    return;
                }
                listener.onRulerConnectFail(device);
                break;
            case BleProfileService.BROADCAST_CONNECTION_STATE:
                int connectionState = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, 0);
                String mac2 = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (listener == null || device == null || !device.getMac().equals(mac2)) {
                    return;
                }
                // State 1 means connected, 2 connecting, 0 disconnected and -1 link loss; any
                // other value is dropped silently.
                switch (connectionState) {
                    case 1:
                        listener.onRulerConnected(device);
                        break;
                    case 2:
                        listener.onRulerConnecting(device);
                        break;
                    case 0:
                    case -1:
                        listener.onRulerDisconnected(device);
                        break;
                }
                break;
            case TapeConst.ACTION_GET_TAPE_MEASURE_DATA: {
                TapeMeasureResult result = intent.getParcelableExtra(TapeConst.EXTRA_TAPE_MEASURE_DATA);
                if (result == null) {
                    return;
                }
                // Measurement data is not filtered by address: any tape reading is attributed to
                // the device set with setDevice.
                if (listener == null || device == null) {
                    return;
                }
                QNBleRulerData data = new QNBleRulerData();
                data.setValue(result.getValue());
                // Unit code 0 maps to centimetres and every other code to inches, so unit 1 gives
                // QNBleRulerUnitIN.
                data.setUnit(result.getUnit() == 0?QNBleRulerUnit.QNBleRulerUnitCM: QNBleRulerUnit.QNBleRulerUnitIN);
                // Saved readings go to onGetReceiveResultData and unsaved ones to
                // onGetReceiveRealTimeData, with the same value and unit.
                if (result.isSave()) {
                    listener.onGetReceiveResultData(data, device);
                } else {
                    listener.onGetReceiveRealTimeData(data, device);
                }
                break;
            }
            case BleProfileService.BROADCAST_CONNECT_OUTTIME: {
                String timeoutMac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (listener == null || device == null || !device.getMac().equals(timeoutMac)) {
                    return;
                }
                listener.onRulerConnectFail(device);
                break;
            }
        }
    }
}
