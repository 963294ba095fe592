/*
 * Turns one device-appear broadcast into a ruler discovery callback. run reads the scan result
 * from the intent and keeps only tape-named adverts. It builds a QNBleRulerDevice and posts a
 * DeviceAppearRunnable through the receiver's mainHandler, so the listener is called on the main
 * looper thread.
 */
package app.ruler.receiver;

import android.content.Intent;
import android.text.TextUtils;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.tape.constant.TapeConst;
import com.qn.device.out.QNBleRulerDevice;

class DeviceAppearTask implements Runnable{
    final RulerReceiver receiver;
    final Intent intent;
    DeviceAppearTask(RulerReceiver receiver, Intent intent){
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // A missing extra ends the task without any callback.
        ScanResult result = intent.getParcelableExtra(BleScanService.EXTRA_DEVICE_APPEAR);
        if(result==null){
            return;
        }
        // Only adverts named exactly TapeConst.TAPE_NAME are treated as rulers; a null name is
        // rejected safely by this equals order.
        if (TapeConst.TAPE_NAME.equals(result.getTruthLocalName())) {
            QNBleRulerDevice device = new QNBleRulerDevice();
            device.buildData(result);
            // A device whose buildData left the mode id empty is dropped, and nothing is posted
            // while no listener is set.
            if (!TextUtils.isEmpty(device.getModeId()) && receiver.listener != null) {
                receiver.mainHandler.post(new DeviceAppearRunnable(this,device));
            }
        }
    }
}
