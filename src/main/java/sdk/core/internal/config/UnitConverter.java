package sdk.core.internal.config;

import com.dravanex.qnble.constant.WeightUnitEnum;

/**
 * The weight unit under its three codes: the app's QNUnit code (0 kg, 1 lb, 2 jin, 3 st:lb,
 * 4 st), the BLE flag a scale takes (1, 2, 4, 8, 16) and a broadcast scale's code (1 kg, 2 lb,
 * 3 jin, 0 st).
 */
public class UnitConverter {

    public static int toScaleUnit(int qnUnit) {
        // Example: 3 (st:lb) gives 1 << 3 = 8. Codes outside 0-4 give the kg flag 1.
        return qnUnit >= 0 && qnUnit <= 4 ? 1 << qnUnit : 0x01;
    }

    public static int toInternalUnit(int broadcastUnit) {
        switch (broadcastUnit) {
            case 2:
                return 1;
            case 3:
                return 2;
            case 0:
                return 3;
            default:
                // Broadcast 1 (kg) and any unknown code give 0, kg.
                return 0;
        }
    }

    public static WeightUnitEnum fromCode(int qnUnit) {
        return qnUnit >= 0 && qnUnit < WeightUnitEnum.values().length ? WeightUnitEnum.values()[qnUnit] : WeightUnitEnum.UNIT_KG;
    }
}
