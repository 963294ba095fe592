package com.dravanex.scale.decoder;

import com.dravanex.qnble.scanner.ScanResult;

import java.util.ArrayList;

/**
 * Describe: FoodMeasureCallback Specialized for FoodietDecoder callback.
 */
public interface FoodMeasureCallback extends MeasureCallback {

    /**
     * Food scale data callback
     */
    void getFoodScaleData(boolean isNewProtocol, boolean isStable, boolean isOverLimit, double weight, int weightUnit,
                          boolean hasImpedance, ScanResult scanResult, double resistance50,
                          boolean isWeightAlert, boolean isImpedance50Alert, boolean isImpedance500Alert,
                          ArrayList<Integer> baseStatus, double bmr, int bmi, boolean hasSpecialFood,
                          boolean hasBodyCalc, int ironType, int adultCaloriesToday);

    /**
     * Scan food scale callback (new scale)
     *
     * @param scanResult scan result
     */
    void onNewScanScale(ScanResult scanResult);

    /**
     * Scan food scale callback (old scale)
     *
     * @param scanResult scan result
     */
    void onScanScale(ScanResult scanResult);

}
