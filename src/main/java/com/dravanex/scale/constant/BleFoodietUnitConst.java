package com.dravanex.scale.constant;

/**
 * These are bit flags that can be combined with OR, while BroadCastFoodietConst uses plain numbers
 * 1 to 5 for one unit at a time.
 */
public interface BleFoodietUnitConst {
    int UNIT_G_BROADCAST = 0b1;// g
    int UNIT_ML_BROADCAST = 0b10;    // ml 水
    int UNIT_ML_MILK_BROADCAST = 0b100;    // ml 牛奶
    int UNIT_FL_OZ_BROADCAST = 0b1000;  // fl_oz
    int UNIT_LB_OZ_BROADCAST = 0b10000;  //lb oz st
}
