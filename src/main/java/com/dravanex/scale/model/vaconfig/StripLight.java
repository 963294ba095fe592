/*
 * Lists the light strip choices; VaScaleConfig shifts each two-bit code left by two into bits 2
 * and 3 of its settings byte.
 */
package com.dravanex.scale.model.vaconfig;

public enum StripLight {
    /**
     * 不设置
     */
    NO_CHANGE(0b00),
    /**
     * 关闭
     */
    OFF(0b01),
    /**
     * 低亮度
     */
    LOW(0b10),
    /**
     * 高亮度
     */
    HIGH(0b11);

    private final int code;

    StripLight(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
