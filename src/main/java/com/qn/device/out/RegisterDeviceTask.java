package com.qn.device.out;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import java.io.IOException;
import java.util.List;

import sdk.core.internal.util.AsyncTaskBase;
import sdk.core.internal.util.DeviceRegistrar;
import sdk.core.internal.util.LogUtils;

/**
 * Registers a Wi-Fi scale (app id, mac, model id) with the server off the main thread; a
 * registered mac joins the list, so it is not asked again.
 */
class RegisterDeviceTask extends AsyncTaskBase<QNBleApi, String, CheckStatus> {

    private final QNResultCallback callback;
    private final List<String> registeredMacs;

    RegisterDeviceTask(QNBleApi api, QNResultCallback callback, List<String> registeredMacs) {
        super(api);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected void onPreExecute(QNBleApi api) {
    }

    @Override
    protected CheckStatus doInBackground(QNBleApi api, String... args) {
        try {
            // args are the app id, mac and model id, in that order.
            DeviceRegistrar.register(args[0], args[1], args[2]);
            // The list is shared with the caller, so the add takes its lock. Readers need the same
            // lock.
            synchronized (registeredMacs) {
                // Added only after register returns, so a failed attempt leaves the mac free to be
                // tried again.
                registeredMacs.add(args[1]);
            }
            return CheckStatus.OK;
        } catch (IOException e) {
            LogUtils.error("RegisterDeviceTask", "注册失败：" + e.getMessage());
            return CheckStatus.ERROR_REGISTER_DEVICE;
        }
    }

    @Override
    protected void onPostExecute(QNBleApi api, CheckStatus status) {
        // Skipped when the api has been collected, because AsyncTaskBase drops callbacks for a
        // lost target.
        callback.onResult(status.getCode(), status.getMsg());
    }
}
