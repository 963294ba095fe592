/*
 * Usage mode with a byte code; createUserMode maps 0x00 to 0x02 and 0xff, and falls back to FAMILY
 * for any other byte.
 */
package com.dravanex.heightscale.constant;

public enum UserMode {
    FAMILY(0x00),
    BUSINESS(0x01),
    BAR_CODE(0x02),
    //不改变即保持原来的状态
    NO_CHANGE(0xff);

    private final int code;

    UserMode(int code) {
        this.code = code;
    }

    public static UserMode createUserMode(byte b) {
        switch (b) {
            case 0x00:
                return FAMILY;
            case 0x01:
                return BUSINESS;
            case 0x02:
                return BAR_CODE;
            // The cast is needed because 0xff as a signed Java byte is -1, which the int literal
            // 255 would never match.
            case (byte) 0xff:
                return NO_CHANGE;
        }
        return FAMILY;
    }

    public int getCode() {
        return this.code;
    }
}
