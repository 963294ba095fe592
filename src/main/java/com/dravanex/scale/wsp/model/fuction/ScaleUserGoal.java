/*
 * Carries one scale user's weight and body-fat targets together with the current values, plus
 * flags saying which of the two targets applies. Its only logic is isValid, which checks the user
 * slot index and that at least one target is switched on.
 */
package com.dravanex.scale.wsp.model.fuction;

import com.dravanex.utils.QNWspLogger;

public class ScaleUserGoal {
    private int index;
    private boolean isWeightEffect;
    private boolean isFatEffect;
    private double weightNow;
    private double fatNow;
    private double weightGoal;
    private double fatGoal;

    /**
     * Logs the index and flags, then accepts only indexes 1 to 8 inclusive with at least one flag
     * set. Index 0 or 9 fails, and index 3 with both flags false also fails, while index 3 with
     * only isFatEffect true passes. Goal and current values are not checked.
     */
    public boolean isValid() {
        QNWspLogger.innerD("判断ScaleUserGoal合法性: index " + this.index + " isWeightEffect " + isWeightEffect + " isFatEffect " + isFatEffect);
        if (this.index < 1 || this.index > 8) {
            return false;
        }
        return isWeightEffect || isFatEffect;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isWeightEffect() {
        return isWeightEffect;
    }

    public void setWeightEffect(boolean weightEffect) {
        isWeightEffect = weightEffect;
    }

    public boolean isFatEffect() {
        return isFatEffect;
    }

    public void setFatEffect(boolean fatEffect) {
        isFatEffect = fatEffect;
    }

    public double getWeightNow() {
        return weightNow;
    }

    public void setWeightNow(double weightNow) {
        this.weightNow = weightNow;
    }

    public double getFatNow() {
        return fatNow;
    }

    public void setFatNow(double fatNow) {
        this.fatNow = fatNow;
    }

    public double getWeightGoal() {
        return weightGoal;
    }

    public void setWeightGoal(double weightGoal) {
        this.weightGoal = weightGoal;
    }

    public double getFatGoal() {
        return fatGoal;
    }

    public void setFatGoal(double fatGoal) {
        this.fatGoal = fatGoal;
    }
}
