package com.qn.device.constant;

/**
 * SIMPLE is the segment ("18888") screen that shows the weight only.
 */
public enum QNDisplayModuleType {
    /**
     * DEFAULT covers every screen type other than SIMPLE.
     */
    DEFAULT,
    SIMPLE
}
