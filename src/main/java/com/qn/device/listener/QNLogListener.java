/*
 * Receives log output as single strings through one callback.
 */
package com.qn.device.listener;

public interface QNLogListener {
    void onLog(String data);
}
