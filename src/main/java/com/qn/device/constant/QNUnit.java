/*
 * Weight unit codes 0 to 4, with display strings for the first four; code 4 has no string.
 */
package com.qn.device.constant;

public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;//千克
    String WEIGHT_UNIT_KG_STR = "kg";
    int WEIGHT_UNIT_LB = 1;//磅
    String WEIGHT_UNIT_LB_STR = "lb";
    int WEIGHT_UNIT_JIN = 2;//斤
    String WEIGHT_UNIT_JIN_STR = "斤";
    int WEIGHT_UNIT_ST = 3;//英石
    String WEIGHT_UNIT_ST_STR = "st";
    int WEIGHT_UNIT_ST_ONLY = 4;
}
