/*
 * Single callback reporting an operation's outcome as an int code and a message.
 */
package com.qn.device.listener;

public interface QNResultCallback {
    void onResult(int code, String msg);
}
