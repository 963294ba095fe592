package com.dravanex.qnble.scanner;

/**
 * 外部扫描调度器，由接入方实现，统一管理扫描调度。
 */
public interface ExternalScanScheduler {

    /**
     * 开始扫描
     *
     * @param scanId                  扫描的id
     * @param notCheckGpsPermission   不检测GPS和权限，为true时不检测，为false时依旧进行检测
     */
    void startScan(String scanId, boolean notCheckGpsPermission);

    /**
     * 停止扫描
     *
     * @param scanId   扫描的id
     */
    void stopScan(String scanId);

    /**
     * 当轮到这次扫描并执行real start scan时调用。
     */
    void onRealStartScan();
}
