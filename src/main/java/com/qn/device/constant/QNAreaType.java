package com.qn.device.constant;

/**
 * The area whose population tables the body-fat grading uses; Asia is code 0, the default of
 * QNUserScaleConfig.
 */
public enum QNAreaType {
    AreaTypeAsia(0),
    /**
     * Every area outside Asia shares code 1.
     */
    AreaTypeOther(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
