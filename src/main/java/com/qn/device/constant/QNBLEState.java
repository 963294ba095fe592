package com.qn.device.constant;

/**
 * The phone's Bluetooth state; getCurSystemBleState returns the ordinal, so the order is public.
 */
public enum QNBLEState {
    /**
     * Reordering changes the values apps get from getCurSystemBleState.
     */
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOff,
    PoweredOn
}
