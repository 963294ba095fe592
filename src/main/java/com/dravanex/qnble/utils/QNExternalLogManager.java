package com.dravanex.qnble.utils;

import com.qn.device.listener.QNLogListener;

/**
 * Hands every SDK log line to the app's listener; loggers run on worker threads, hence volatile.
 */
public class QNExternalLogManager {

    private volatile QNLogListener qnExternalLogListener;

    private static class SingletonHolder {
        private static final QNExternalLogManager INSTANCE = new QNExternalLogManager();
    }

    public static QNExternalLogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setQnExternalLogListener(QNLogListener listener) {
        this.qnExternalLogListener = listener;
    }

    public void onLog(String line) {
        // Read once into a local, so a listener cleared from another thread between the check and
        // the call can't cause a NullPointerException.
        QNLogListener listener = qnExternalLogListener;
        if (listener != null) {
            listener.onLog(line);
        }
    }
}
