/*
 * Records which optional features a connected scale reports, as plain boolean flags set one by one
 * through setters. Every flag starts false because the constructor assigns nothing. Unlike the
 * other models here it is not Parcelable, and it also holds three static ints that name router
 * modes 0, 1 and 2.
 */
package com.dravanex.scale.model;

public class WspSupportFuction {

    private boolean isSupportST;
    private boolean isSupportReset;
    private boolean isSupportDisSwitch;
    private boolean isSupportHideWeight;
    private boolean isSupportCloseHeartRate;
    private boolean isSupportJapanRouter;
    private boolean isSupportMeasureFatControl;
    private boolean isSupportBleTransfer;

    /**
     * These mode numbers are static but not final, so any code can reassign them, and every reader
     * then sees the new value.
     */
    public static int ROUTER_MODE_DEFAULT = 0;
    public static int ROUTER_MODE_CHINA = 1;
    public static int ROUTER_MODE_JAPAN = 2;

    public WspSupportFuction() {
    }

    public boolean isSupportST() {
        return isSupportST;
    }

    /**
     * Setter names drop the "is" prefix of the field they write; for example, setSupportST writes
     * isSupportST.
     */
    public void setSupportST(boolean supportST) {
        isSupportST = supportST;
    }

    public boolean isSupportReset() {
        return isSupportReset;
    }

    public void setSupportReset(boolean supportReset) {
        isSupportReset = supportReset;
    }

    public boolean isSupportDisSwitch() {
        return isSupportDisSwitch;
    }

    public void setSupportDisSwitch(boolean supportDisSwitch) {
        isSupportDisSwitch = supportDisSwitch;
    }

    public boolean isSupportHideWeight() {
        return isSupportHideWeight;
    }

    public void setSupportHideWeight(boolean supportHideWeight) {
        isSupportHideWeight = supportHideWeight;
    }

    public boolean isSupportCloseHeartRate() {
        return isSupportCloseHeartRate;
    }

    public void setSupportCloseHeartRate(boolean supportCloseHeartRate) {
        isSupportCloseHeartRate = supportCloseHeartRate;
    }

    public boolean isSupportJapanRouter() {
        return isSupportJapanRouter;
    }

    public void setSupportJapanRouter(boolean supportJapanRouter) {
        isSupportJapanRouter = supportJapanRouter;
    }

    public boolean isSupportMeasureFatControl() {
        return isSupportMeasureFatControl;
    }

    public void setSupportMeasureFatControl(boolean supportMeasureFatControl) {
        isSupportMeasureFatControl = supportMeasureFatControl;
    }

    public boolean isSupportBleTransfer() {
        return isSupportBleTransfer;
    }

    public void setSupportBleTransfer(boolean supportBleTransfer) {
        isSupportBleTransfer = supportBleTransfer;
    }
}
