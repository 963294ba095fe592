package com.dravanex.qnble.scanner;

/**
 * Receives the scan's results and its failure. Failure types: 1 adapter off, 5 no permission,
 * 6 nothing found in time, 7 location off.
 */
public interface ScanCallback {

    void onScan(ScanResult result);

    /**
     * startScan here sends 5 and 7; the other types come from the scan itself.
     */
    void onFail(int type);
}
