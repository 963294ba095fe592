/*
 * Length unit constants, with a decoder that turns a one-byte unit code into a constant.
 */
package com.dravanex.qnble.constant;

public enum LengthEnum {
    UNIT_CM,
    UNIT_FT_IN,
    UNIT_IN,
    UNIT_FT;

    /**
     * Codes 0x01, 0x02, 0x04 and 0x08 pick the constants in declared order. Any other byte, such
     * as 0x03, falls back to UNIT_CM, and a null argument fails when the switch unboxes it.
     */
    public static LengthEnum createByByte(Byte value) {
        LengthEnum wue = LengthEnum.UNIT_CM;
        switch (value) {
            case 0X01:
                wue = LengthEnum.UNIT_CM;
                break;
            case 0x02:
                wue = LengthEnum.UNIT_FT_IN;
                break;
            case 0x04:
                wue = LengthEnum.UNIT_IN;
                break;
            case 0x08:
                wue = LengthEnum.UNIT_FT;
                break;
        }
        return wue;
    }
}
