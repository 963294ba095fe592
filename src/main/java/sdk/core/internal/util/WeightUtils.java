package sdk.core.internal.util;

import com.dravanex.qnble.constant.WeightUnitEnum;

import java.util.Locale;

/**
 * A weight in kg shown in another unit: 1 kg = 2.20462 lb = 2 jin, 1 st = 14 lb.
 */
public class WeightUtils {

    private static final double LB_PER_KG = 2.20462;

    public static double convertWeight(double kg, WeightUnitEnum unit) {
        switch (unit) {
            case UNIT_LB:
                return kg * LB_PER_KG;
            case UNIT_JIN:
                return kg * 2;
            case UNIT_ST_LB:
            case UNIT_ST:
                // st and st:lb share the stone value, e.g. 70 kg = 154.32 lb = 11.02 st.
                return kg * LB_PER_KG / 14;
            default:
                return kg;
        }
    }

    /**
     * One decimal; st:lb as whole stones and the pounds left, e.g. "11:4.3".
     */
    public static String formatWeight(double kg, WeightUnitEnum unit) {
        if (unit == WeightUnitEnum.UNIT_ST_LB) {
            double lb = kg * LB_PER_KG;
            // The cast drops the fraction. For 72 kg: 158.73 lb, 11 st, and 158.73 - 154 = 4.73
            // lb, which gives "11:4.7".
            int st = (int) (lb / 14);
            // Locale.US keeps '.' as the decimal mark whatever the device locale.
            return String.format(Locale.US, "%d:%.1f", st, lb - st * 14);
        }
        return String.format(Locale.US, "%.1f", convertWeight(kg, unit));
    }
}
