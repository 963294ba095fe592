package com.qn.device.constant;

/**
 * DEFAULT leaves the scale's buzzer setting as it is.
 */
public enum QNBuzzerMode {
    DEFAULT,
    /**
     * OPEN and CLOSE switch the buzzer on or off explicitly.
     */
    OPEN,
    CLOSE
}
