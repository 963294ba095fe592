package com.dravanex.scale.config;

/**
 * Keeps the app-supplied resistance adjuster; null until set, and the last call wins.
 */
public class ResistanceAdjustManager {

    private ResistanceAdjustManager() {
    }

    /**
     * Volatile so that a set on one thread is seen by getAdjustAdapter on another; readers must
     * handle null.
     */
    private volatile ResistanceAdjust resistanceAdapter;

    public static ResistanceAdjustManager getInstance() {
        return SingletonHolder.instance;
    }

    public ResistanceAdjust getAdjustAdapter() {
        return resistanceAdapter;
    }

    public void setResistanceAdapter(ResistanceAdjust resistanceAdapter) {
        this.resistanceAdapter = resistanceAdapter;
    }

    private static class SingletonHolder {
        /**
         * The holder class is loaded, and the instance built, only on the first getInstance call.
         */
        private static final ResistanceAdjustManager instance = new ResistanceAdjustManager();
    }
}
