package com.dravanex.scale.config;

/**
 * Keeps the one listener for scale info; it stays null until set, and the last call wins.
 */
public class RealScaleInfoManager {

    private RealScaleInfoManager() {
    }

    /**
     * Volatile so a listener set on one thread is seen by decoders reading it on another. Readers
     * must null-check it.
     */
    private volatile RealScaleInfoListener realScaleInfoListener;

    public static RealScaleInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    public RealScaleInfoListener getRealScaleInfoListener() {
        return realScaleInfoListener;
    }

    public void setRealScaleInfoListener(RealScaleInfoListener realScaleInfoListener) {
        this.realScaleInfoListener = realScaleInfoListener;
    }

    private static class SingletonHolder {
        private static final RealScaleInfoManager instance = new RealScaleInfoManager();
    }
}
