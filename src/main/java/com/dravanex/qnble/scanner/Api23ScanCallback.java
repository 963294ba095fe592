/*
 * Receives platform scan results for an Api23ScanManager, parses each advertisement's raw bytes
 * into a ScanRecord, and posts both to the manager's handler.
 */
package com.dravanex.qnble.scanner;

import android.annotation.TargetApi;
import android.os.Build;

class Api23ScanCallback extends android.bluetooth.le.ScanCallback {
    final Api23ScanManager manager;

    Api23ScanCallback(Api23ScanManager scanManager) {
        super();
        manager = scanManager;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
        ScanRecord record = ScanRecord.parseFromBytes(result.getScanRecord().getBytes());

        // The callback lookup and delivery happen later, inside the posted dispatcher.
        manager.mHandler.post(new Api23ResultDispatcher(this, result, record));
    }
}
