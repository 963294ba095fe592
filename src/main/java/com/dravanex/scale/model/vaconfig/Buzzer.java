/*
 * Lists the buzzer choices, each with a two-bit code that VaScaleConfig places in bits 0 and 1 of
 * its settings byte.
 */
package com.dravanex.scale.model.vaconfig;

public enum Buzzer {
    /**
     * 不设置
     */
    NO_SET(0b00),
    /**
     * 关蜂鸣器
     */
    DISABLE(0b10),
    /**
     * 开蜂鸣器
     */
    ENABLE(0b11);

    private final int code;

    Buzzer(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
