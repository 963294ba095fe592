/*
 * Delivers one parsed ruler device to the receiver's listener; DeviceAppearTask posts it to the
 * main looper handler.
 */
package app.ruler.receiver;

import com.qn.device.out.QNBleRulerDevice;

class DeviceAppearRunnable implements Runnable {

    final QNBleRulerDevice device;
    final DeviceAppearTask task;

    DeviceAppearRunnable(DeviceAppearTask task, QNBleRulerDevice device) {
        this.task = task;
        this.device = device;
    }

    @Override
    public void run() {
        task.receiver.listener.onRulerDeviceDiscover(device);
    }
}
