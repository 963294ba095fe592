/*
 * Screen states, each paired with a fixed int code from 0 to 3, read through getCode.
 */
package com.qn.device.constant;

public enum QNScreenState {
    OPEN(0),
    CLOSE(1),
    NEW_MODE_OPEN(2),
    NEW_MODE_CLOSE(3),

    ;

    private final int code;

    QNScreenState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
