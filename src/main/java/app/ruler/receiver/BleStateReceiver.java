/*
 * Reports system Bluetooth on and off to an optional QNBleStateListener. When Bluetooth goes off,
 * it also stops the tape, height-scale, scale and broadcast services and managers using the
 * receiving context. Other adapter states, such as turning on or turning off, fall through the
 * switch with no effect.
 */
package app.ruler.receiver;

import com.dravanex.scale.other.medisans.ble.MedisansBleServiceManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.tape.ble.TapeBleService;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

import sdk.core.internal.util.LogUtils;

/**
 * 蓝牙总开关 监听广播
 */
public class   BleStateReceiver extends BroadcastReceiver {
    /**
     * Optional. When it is null, the services are still stopped on power-off.
     */
    private QNBleStateListener stateListener;

    public void setStateListener(QNBleStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1, which matches no case and does nothing.
        int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
        switch (blueState) {
            case BluetoothAdapter.STATE_ON:
                if (stateListener != null)
                    stateListener.onBleSystemState(QNBLEState.PoweredOn);
                break;
            case BluetoothAdapter.STATE_OFF:
                // The listener hears PoweredOff before any service is stopped.
                if (stateListener != null)
                    stateListener.onBleSystemState(QNBLEState.PoweredOff);
                //蓝牙关闭，停止所有可连接服务
                LogUtils.info("蓝牙开关关闭，断开所有连接");
                // The stops run in sequence on the thread that delivered the broadcast.
                ScaleFoodietManager.getInstance(context).stopConnect();
                TapeBleService.stop(context);
                ScaleBroadcastService.stop(context);
                ScaleVAManagerService.getInstance(context).stopConnect();
                ScaleWspBleService.stop(context);
                ScaleNewWspService.stop(context);
                HeightScaleBleService.stop(context);
                ScaleBleService.stop(context);
                MedisansBleServiceManager.getInstance(context).stopConnect();
                ScaleBroadcastService.stop(context);
                ScaleFoodietManager.getInstance(context).stopConnect();

                break;
        }
    }
}
