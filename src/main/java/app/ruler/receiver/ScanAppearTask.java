/*
 * Parses one device-appear broadcast on the executor thread and, if it passes the checks, posts a
 * DiscoverRunnable to the receiver's main handler. It returns with no callback when no scan is
 * running, the intent has no scan result, the result is a one-to-one broadcast scale that is
 * already connected, no device can be built from the result, or the receiver has no config.
 */
package app.ruler.receiver;

import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleDeviceFactory;

import sdk.core.internal.util.LogUtils;

/**
 * @desc:搜索设备任务
 */
class ScanAppearTask implements Runnable {

    final DeviceReceiver receiver;
    final  Intent intent;
    final Context context;

    ScanAppearTask(DeviceReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void run() {
        if (!receiver.scanning) {
            return;
        }
        ScanResult scanResult = intent.getParcelableExtra(BleScanService.EXTRA_DEVICE_APPEAR);
        if (null == scanResult) {
            LogUtils.warn("DeviceReceiver","mDeviceReceiver--scanResult==null");
            return;
        }
        // The factory device only serves to call getBleDevice; the device that call returns
        // replaces it.
        QNBleDevice device = QNBleDeviceFactory.getInstance().createDevice();
        if (ScaleBleUtils.checkoutBroadCastConnected(scanResult, context)) {
            //一对一广播被连接
            LogUtils.warn("DeviceReceiver","mDeviceReceiver一对一广播秤已被连接，不回调当前连接设备");
            return;
        }

        device = device.getBleDevice(scanResult);
        if (null == device) {
            return;
        }
        // Looked up here, off the main thread, and carried to the runnable.
        // DeviceReceiver.storeDevice handles the case where the index is out of range by then.
        int index = receiver.indexOfDevice(device);
        LogUtils.debug("DeviceReceiver","mDeviceReceiver--index " + index);
        if (receiver.config == null){
            LogUtils.debug("DeviceReceiver","mDeviceReceiver--mQNConfig==null");
            return;
        }
        final QNBleDevice finalDevice = device;
        receiver.mainHandler.post(new DiscoverRunnable(this,finalDevice,scanResult,index));
    }
}
