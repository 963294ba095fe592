/*
 * Runs on the manager's handler to wrap one platform scan result and its parsed record into a
 * library ScanResult for the manager's current callback.
 */
package com.dravanex.qnble.scanner;

class ModernResultDispatcher implements Runnable {
    final android.bluetooth.le.ScanResult platformResult;
    final ScanRecord scanRecord;
    final ModernScanCallback callback;

    ModernResultDispatcher(ModernScanCallback scanCallback, android.bluetooth.le.ScanResult result, ScanRecord record) {
        callback = scanCallback;
        platformResult = result;
        scanRecord = record;
    }

    @Override
    public void run() {
        // The callback is read when the task runs, so results still queued after a stop are
        // dropped once it has been cleared.
        if (callback.manager.callback != null) {
            callback.manager.callback.onScan(new ScanResult(platformResult.getDevice(), scanRecord, platformResult.getRssi(), platformResult));
        }
    }

}
