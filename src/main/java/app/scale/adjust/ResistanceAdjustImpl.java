/*
 * Implements the scale library's ResistanceAdjust. adjustResistance clamps the measured 50 and 500
 * resistances to a fixed range around the base values given to the constructor.
 * eightElectrodesAdjustResistance runs the eight-electrode calculation with a weight and ten limb
 * resistances stored earlier through the setters. Those setters must be called first, since any
 * value never set is 0.0. shouldOfferEightResData answers false for every input.
 */
package app.scale.adjust;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.EightResistanceData;
import com.dravanex.scale.model.ScaleMeasuredBean;

import app.util.NumberUtils;

/**
 * 按基础阻抗限制测量阻抗的偏差，并计算八电极数据
 */
public class ResistanceAdjustImpl implements ResistanceAdjust {

    private int baseResistance50;
    private int baseResistance500;

    /**
     * The first argument becomes the 50 base resistance. offsetRatio must not be null, because
     * adjustResistance unboxes it when computing the range.
     */
    public ResistanceAdjustImpl(int resistance20, int baseResistance500, Double offsetRatio) {
        this.baseResistance50 = resistance20;
        this.baseResistance500 = baseResistance500;
        this.tolerance = offsetRatio;
    }

    private Double tolerance;

    private double resistanceRH20;
    private double resistanceLH20;
    private double resistanceT20;
    private double resistanceRF20;
    private double resistanceLF20;

    private double  resistanceRH100;
    private double  resistanceLH100;
    private double  resistanceT100;
    private double  resistanceRF100;
    private double  resistanceLF100;

    private double weight;

    private long timestamp;

    public void setResistanceLH20(double resistanceLH20) {
        this.resistanceLH20 = resistanceLH20;
    }

    public void setResistanceLF20(double resistanceLF20) {
        this.resistanceLF20 = resistanceLF20;
    }

    public void setResistanceRH20(double resistanceRH20) {
        this.resistanceRH20 = resistanceRH20;
    }

    public void setResistanceRF20(double resistanceRF20) {
        this.resistanceRF20 = resistanceRF20;
    }

    public void setResistanceLH100(double resistanceLH100) {
        this.resistanceLH100 = resistanceLH100;
    }

    public void setResistanceLF100(double resistanceLF100) {
        this.resistanceLF100 = resistanceLF100;
    }

    public void setResistanceT20(double resistanceT20) {
        this.resistanceT20 = resistanceT20;
    }

    public void setResistanceRH100(double resistanceRH100) {
        this.resistanceRH100 = resistanceRH100;
    }

    public void setResistanceRF100(double resistanceRF100) {
        this.resistanceRF100 = resistanceRF100;
    }

    public void setResistanceT100(double resistanceT100) {
        this.resistanceT100 = resistanceT100;
    }


    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public ScaleMeasuredBean adjustResistance(ScaleMeasuredBean scaleMeasuredBean) {
        BleScaleData data = scaleMeasuredBean.getData();
        int resistance50 = data.getResistance50();
        int resistance500 = data.getResistance500();

        // 阻抗为 0，不调整
        if (resistance50 == 0) {
            // Only resistance50 is tested; when it is nonzero, resistance500 is still clamped
            // below, even if it is 0.
            return  scaleMeasuredBean;
        }

        // One range applies to both frequencies in both directions; for example, tolerance 0.5
        // gives a range of 10.
        double toleranceRange = tolerance * 20;
        int diff50 = resistance50 - baseResistance50;
        int diff500 = resistance500 - baseResistance500;

        // 阻抗 50
        if (Math.abs(diff50) > toleranceRange) {
            // With base 500 and range 10, a reading of 520 (diff 20) becomes 510 and 485 (diff
            // -15) becomes 490. A reading of 505, or exactly 510, is kept because the test is
            // strictly greater; clamped values pass through NumberUtils.toInt.
            if (diff50 > 0) { // 当前阻抗50 比 基础阻抗50 大
                data.setResistance50(NumberUtils.toInt(baseResistance50 + toleranceRange));
            } else {
                data.setResistance50(NumberUtils.toInt(baseResistance50 - toleranceRange));
            }
        }

        // 阻抗 500
        if (Math.abs(diff500) > toleranceRange) {
            // Same clamp for the 500 value against baseResistance500, using the single range
            // computed above.
            if (diff500 > 0) { // 当前阻抗500 比 基础阻抗500 大
                data.setResistance500(NumberUtils.toInt(baseResistance500 + toleranceRange));
            } else {
                data.setResistance500(NumberUtils.toInt(baseResistance500 - toleranceRange));
            }
        }

        // The clamps write into the object returned by getData, and the same bean is handed back.
        return scaleMeasuredBean;
    }

    /**
     * Returns false whatever mac, scene, user id or scale category is passed.
     */
    @Override
    public boolean shouldOfferEightResData(String mac, String scene, String userId, int scaleCategory) {
        //默认实现
        return false;
    }

    @Override
    public ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean machineScaleBeanNoCalc, boolean isRemote, BleUser user) {
        // Copies the stored weight and resistances; any the caller never set pass through as 0.0.
        EightResistanceData data = new EightResistanceData();
        data.setWeight(weight);

        data.setResistanceRH20(resistanceRH20);// 右手20阻抗
        data.setResistanceLH20(resistanceLH20);
        data.setResistanceT20(resistanceT20);
        data.setResistanceRF20(resistanceRF20);
        data.setResistanceLF20(resistanceLF20);

        data.setResistanceRH100(resistanceRH100);
        data.setResistanceLH100(resistanceLH100);
        data.setResistanceT100(resistanceT100);
        data.setResistanceRF100(resistanceRF100);
        data.setResistanceLF100( resistanceLF100);


        // calcEightData runs first, then calcEightDataNotChangeRes receives the stored
        // resistances. Both use the bean's own user and the isRemote flag, and the same bean is
        // returned.
        machineScaleBeanNoCalc.getData().calcEightData(machineScaleBeanNoCalc.getUser(),isRemote);
        machineScaleBeanNoCalc.getData().calcEightDataNotChangeRes(machineScaleBeanNoCalc.getUser(),data,isRemote);
        return machineScaleBeanNoCalc;

    }
}
