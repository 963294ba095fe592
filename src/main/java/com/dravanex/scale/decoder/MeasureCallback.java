package com.dravanex.scale.decoder;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * Describe:  Main thread callback, executed by default
 */
public interface MeasureCallback {

    /**
     * The state is only reported when it changes; see changeMeasureState.
     */
    void onMeasureStateChange(int state);

    void onGetRealTimeWeight(double weight, double imp50);

    void onGetData(final ScaleMeasuredBean data, final BleScale device);

    void onGetStoreData(final List<ScaleMeasuredBean> results);

    void onGetSupportUnitList(final byte[] unitList);

    /**
     * Weight in kilograms together with the lock number.
     */
    void getStableWeightData(double weightKg, int lockNo);

    /**
     * Get the historical data of locks and raw fat measurement data in history.
     *
     * @param data
     * @param device
     */
    void onGetOriginData(ScaleMeasuredBean data, BleScale device);




}
