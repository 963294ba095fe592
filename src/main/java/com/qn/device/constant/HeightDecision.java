package com.qn.device.constant;

/**
 * Which height the indicators are computed with when the scale measures one too.
 */
public enum HeightDecision {
    /**
     * Computes with the height the scale measured, not the one in the user's info.
     */
    ScaleDataHeight,
    UserInfoHeight
}
