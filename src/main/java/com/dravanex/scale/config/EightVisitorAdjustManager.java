/*
 * Process-wide holder for one EightVisitorAdjust implementation, built lazily through a nested
 * holder class and filled in by the caller with setEightVisitorAdjustor.
 */
package com.dravanex.scale.config;

public class EightVisitorAdjustManager {

    private EightVisitorAdjustManager() {
    }

    /**
     * Null until a caller sets it, so any reader must allow for a missing implementation.
     */
    private EightVisitorAdjust eightVisitorAdjustor;

    public static EightVisitorAdjustManager getInstance() {
        return SingletonHolder.instance;
    }

    public EightVisitorAdjust getEightVisitorAdjustor() {
        return eightVisitorAdjustor;
    }

    public void setEightVisitorAdjustor(EightVisitorAdjust eightVisitorAdjustor) {
        this.eightVisitorAdjustor = eightVisitorAdjustor;
    }

    private static class SingletonHolder {
        private static EightVisitorAdjustManager instance = new EightVisitorAdjustManager();
    }
}
