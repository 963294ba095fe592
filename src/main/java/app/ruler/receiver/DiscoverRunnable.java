/*
 * Runs on the main looper for one parsed scan result. It routes broadcast-type and kitchen devices
 * to their own listener callbacks. It then uses the config's duplicate and screen-on options to
 * decide whether the device enters the receiver's cache and goes to onDeviceDiscover. The index
 * was looked up on the executor thread before posting, so the cache may have changed since then.
 */
package app.ruler.receiver;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.QNScreenState;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

import sdk.core.internal.util.LogUtils;

/**
 * @desc: 在主线程回调扫描到的设备
 */
class DiscoverRunnable implements Runnable {

     final QNBleDevice device;
     final ScanResult scanResult;
     final int index;
     final ScanAppearTask task;

  DiscoverRunnable(ScanAppearTask task,QNBleDevice device, ScanResult scanResult, int index){
        this.task = task;
        this.device = device;
        this.scanResult = scanResult;
        this.index = index;
    }

    @Override
    public void run() {
        // Logs the identity of the listener instance that will receive the callbacks.
        if (task.receiver.listener != null) {
            LogUtils.warn("DeviceReceiver","mDeviceReceiver hashcode " + System.identityHashCode(task.receiver.listener));
        }

        // Type 120 without one-to-one goes to the broadcast callback and then still passes through
        // the normal filtering below; type 130 returns after the kitchen callback. The 145 has no
        // broadcast-device layout: the app only connects it.
        if (device.getDeviceType() == 120 && !device.getOneToOne() && ScaleBleUtils.checkScaleType(scanResult) != 145) {//非一对一的广播设备
            QNBleBroadcastDevice broadcastDevice = new QNBleBroadcastDevice();
            broadcastDevice.buildData(task.context, scanResult);
            task.receiver.listener.onBroadcastDeviceDiscover(broadcastDevice);
        } else if(device.getDeviceType() == 130){
            boolean bluetooth = device.isBleKitchen();
            QNBleKitchenDevice kitchenDevice = new QNBleKitchenDevice();
            kitchenDevice.setBluetooth(bluetooth);
            kitchenDevice.buildData(scanResult, bluetooth);
            task.receiver.listener.onKitchenDeviceDiscover(kitchenDevice);
            return;
        }


              // With duplicates allowed, every report is passed on, replacing the cached entry
              // when its MAC is known. The screen-on option then drops only reports whose state is
              // neither OPEN nor NEW_MODE_OPEN.
              if(task.receiver.config.isAllowDuplicates())//允许重复上抛
              {

                      if(!task.receiver.config.isOnlyScreenOn())//允许重复上抛，并上抛熄屏数据
                        {   storeDevice();
                        }else {                                     //允许重复上传，只上传亮屏数据
                             QNScreenState mQNScreenState = device.getScreenState();
                             if (mQNScreenState == QNScreenState.OPEN || mQNScreenState == QNScreenState.NEW_MODE_OPEN) {
                                        storeDevice();
                             }
                     }
             }
              else{//不允许重复上抛
                        // Without duplicates, a new MAC is passed on once, subject to the screen
                        // filter. A known MAC is passed on only when its screen state differs from
                        // the cached one, and that path applies no screen filter. If a cleared
                        // cache left the index out of range, the report is dropped.
                        if(index == -1)//不允许重复上抛，本地无数据
                      {
                          if(!task.receiver.config.isOnlyScreenOn()){//不允许重复上抛，本地无数据 并上抛熄屏数据
                             storeDevice();
                          }else{//不允许重复上抛，本地无数据，只上传亮屏和新模式亮屏的数据
                              QNScreenState mQNScreenState = device.getScreenState();
                              if (mQNScreenState == QNScreenState.OPEN || mQNScreenState == QNScreenState.NEW_MODE_OPEN) {
                                 storeDevice();
                              }
                          }

                      }else if(index >= 0 && index < task.receiver.devices.size())
                      {//不允许重复上抛，本地已有数据
                              if (task.receiver.devices.get(index).getScreenState() != device.getScreenState()) {
                                 storeDevice();
                              }

                      }

              }
        LogUtils.debug("DeviceReceiver", "扫描到的设备：" + device.getMac() + "--" + device.getBluetoothName());
    }

    final void storeDevice() {
        // The cache is updated before the listener is called, so the listener already sees the
        // stored device.
        task.receiver.storeDevice(device,index);
        task.receiver.listener.onDeviceDiscover(device);

    }
}
