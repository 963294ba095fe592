/*
 * Default rating rule that gives level 1 for values below 10 and level 2 otherwise, for both
 * bodyfat and BMI.
 */
package com.dravanex.scale.adapter;

import com.dravanex.scale.model.BleScaleData;

/**
 * 默认的，Bodyfat 和 Bmi的评级
 */
public class DefaultFatAndBmiLevelAdapter extends FatAndBmiLevelAdapter {


    @Override
    public int getBodyfatLevel(BleScaleData data) {
        // The test is strict, so a bodyfat of exactly 10 gives level 2.
        return data.getBodyfat() < 10 ? 1 : 2;
    }

    @Override
    public int getBmiLevel(BleScaleData data) {
        return data.getBmi() < 10.0 ? 1 : 2;
    }
}
