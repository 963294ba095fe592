/*
 * Weight unit constants, with a decoder that turns a one-byte unit code into a constant.
 */
package com.dravanex.qnble.constant;

public enum WeightUnitEnum {
    UNIT_KG,
    UNIT_LB,
    UNIT_JIN,
    UNIT_ST_LB,
    UNIT_ST;

    /**
     * Each code is a single bit: 0x01, 0x02, 0x04, 0x08 and 0x10 pick the five constants in
     * declared order. Any other byte, such as 0x06 with two bits set, keeps the UNIT_KG default,
     * and a null argument fails when the switch unboxes it.
     */
    public static WeightUnitEnum createByByte(Byte value) {
        WeightUnitEnum wue = WeightUnitEnum.UNIT_KG;
        switch (value) {
            case 0X01:
                wue = WeightUnitEnum.UNIT_KG;
                break;
            case 0x02:
                wue = WeightUnitEnum.UNIT_LB;
                break;
            case 0x04:
                wue = WeightUnitEnum.UNIT_JIN;
                break;
            case 0x08:
                wue = WeightUnitEnum.UNIT_ST_LB;
                break;
            case 0x10:
                wue = WeightUnitEnum.UNIT_ST;
                break;
        }
        return wue;
    }
}
