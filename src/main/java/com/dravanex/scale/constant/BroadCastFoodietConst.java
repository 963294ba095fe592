package com.dravanex.scale.constant;

/**
 * Plain enumerated codes, not bits, and milk ml is 5 here, while in the bit-flag set milk is
 * 0b100.
 */
public interface BroadCastFoodietConst {
    int UNIT_G_BROADCAST = 1;// g
    int UNIT_ML_BROADCAST = 2;    // ml 水
    int UNIT_OZ_BROADCAST = 3;  // oz
    int UNIT_LB_OZ_BROADCAST = 4;  //lb oz st
    int UNIT_MILKML_BROADCAST = 5; // ml milk
}
