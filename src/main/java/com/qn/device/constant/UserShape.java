package com.qn.device.constant;

/**
 * Body shapes with their display text and code, in the form of UserGoal.
 */
public enum UserShape {
    /**
     * AlgorithmMatcher treats SHAPE_NONE the same as a null shape, as no shape chosen.
     */
    SHAPE_NONE("未选择", 0),
    SHAPE_SLIM("纤细型", 1),
    SHAPE_NORMAL("普通型", 2),
    SHAPE_STRONG("强壮型", 3),
    SHAPE_PLIM("偏胖型", 4);

    private final String msg;
    private final int code;

    UserShape(String msg, int code) {
        this.msg = msg;
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
