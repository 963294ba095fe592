/*
 * Builds one QNScaleItemData for a requested type code from a BleScaleData measurement and the
 * user's height. The four-argument createItem first works out the values several codes share (fat
 * mass, height in metres squared, arm and leg muscle), then a switch picks the formula for the
 * code, and item() packages the result rounded to one decimal. The three-argument form takes the
 * eight-electrode choice from the measurement itself. No state is kept between calls.
 */
package app.scale.core.store;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNUser;

/**
 * The items beyond the inline ones of QNScaleData.convertData, each derived from the quantities a
 * measurement already holds (masses in kg, rates in %). Without eight-electrode data, a limb or
 * trunk value is the whole-body value times Dempster's mass share of that part (arms 0.10, legs
 * 0.322, trunk 0.578).
 */
public class ScaleItemFactory {

    public static QNScaleItemData createItem(QNUser user, BleScaleData data, int type) {
        // Passes on the measurement's own eight-electrode flag. A caller that wants the whole-body
        // split on eight-electrode data calls the other overload with false.
        return createItem(user, data, type, data.isEightData());
    }

    public static QNScaleItemData createItem(QNUser user, BleScaleData data, int type, boolean isEightData) {
        double weight = data.getWeight();
        // Body fat is a percentage, so 70 kg at 25 % gives 17.5 kg of fat mass.
        double fatMass = weight * data.getBodyfat() / 100;
        // Height is in cm, so 170 cm gives 1.7² = 2.89 m². A zero height gives 0 here, and the
        // index cases below check for that.
        double height2 = Math.pow(user.getHeight() / 100.0, 2);
        // With eight-electrode data this is the sum of both arms; otherwise it is a share of
        // whole-body muscle, e.g. 50 kg of muscle gives 5.0 kg.
        double arms = isEightData ? data.getMuscleLH() + data.getMuscleRH() : data.getMuscleMass() * 0.10;
        double legs = isEightData ? data.getMuscleLF() + data.getMuscleRF() : data.getMuscleMass() * 0.322;
        switch (type) {
            case 21:
                return item(type, "fat mass", fatMass, 0);
            case 22:
                return item(type, "arm muscle mass", arms, 0);
            case 23:
                return item(type, "body water mass", weight * data.getWater() / 100, 0);
            case 24:
                return item(type, "protein mass", weight * data.getProtein() / 100, 0);
            case 25:
                // The weight of BMI 22 at the user's height
                return item(type, "standard weight", 22 * height2, 0);
            case 26:
                // Positive when the user is below the BMI-22 weight: at 2.89 m² the target is
                // 63.58 kg, so a weight of 70 kg gives -6.42, stored as -6.4.
                return item(type, "weight control", 22 * height2 - weight, 0);
            case 27:
                return item(type, "leg muscle mass", legs, 0);
            case 28:
                return item(type, "trunk muscle mass", isEightData ? data.getMuscleT() : data.getMuscleMass() * 0.578, 0);
            case 29:
                return item(type, "arm fat mass", isEightData ? data.getFatLH() + data.getFatRH() : fatMass * 0.10, 0);
            case 30:
                return item(type, "leg fat mass", isEightData ? data.getFatLF() + data.getFatRF() : fatMass * 0.322, 0);
            case 31:
                // Returns 0 instead of dividing by a zero height.
                return item(type, "fat free mass index", height2 > 0 ? data.getLbm() / height2 : 0, 0);
            case 32:
                // Limb lean mass over height squared
                return item(type, "skeletal muscle index", height2 > 0 ? (arms + legs) / height2 : 0, 0);
            case 33:
                // The two resistances carry value type 1, while every other code here uses 0.
                return item(type, "resistance 50khz", data.getResistance50(), 1);
            case 34:
                return item(type, "resistance 500khz", data.getResistance500(), 1);
            case 111:
                // Codes 111 to 117 read the segment fields directly, whatever isEightData says.
                return item(type, "right arm fat rate", fatRate(data.getFatRH(), data.getMuscleRH()), 0);
            case 112:
                return item(type, "left arm fat rate", fatRate(data.getFatLH(), data.getMuscleLH()), 0);
            case 113:
                return item(type, "trunk fat rate", fatRate(data.getFatT(), data.getMuscleT()), 0);
            case 114:
                return item(type, "right leg fat rate", fatRate(data.getFatRF(), data.getMuscleRF()), 0);
            case 115:
                return item(type, "left leg fat rate", fatRate(data.getFatLF(), data.getMuscleLF()), 0);
            case 116:
                // Right against left, in % of their mean
                return item(type, "arm muscle balance", balance(data.getMuscleRH(), data.getMuscleLH()), 0);
            case 117:
                return item(type, "leg muscle balance", balance(data.getMuscleRF(), data.getMuscleLF()), 0);
            default:
                // An unrecognised code still yields an item, named unknown with value 0, rather
                // than null.
                return item(type, "unknown", 0, 0);
        }
    }

    private static double fatRate(double fat, double muscle) {
        // Gives the fat share of the segment's fat plus muscle, in %: 2 kg of fat and 6 kg of
        // muscle give 25. A sum of zero or less gives 0.
        return fat + muscle > 0 ? fat / (fat + muscle) * 100 : 0;
    }

    private static double balance(double right, double left) {
        // Divides the difference by the mean: right 3.2 and left 2.8 give 0.4 / 3.0 * 100 ≈ 13.3.
        // The result is negative when the left side is larger, and a sum of zero or less gives 0.
        return right + left > 0 ? (right - left) / ((right + left) / 2) * 100 : 0;
    }

    private static QNScaleItemData item(int type, String name, double value, int valueType) {
        QNScaleItemData item = new QNScaleItemData();
        item.setType(type);
        item.setName(name);
        // Rounds half up to one decimal: 13.333 becomes 13.3, and -6.42 becomes -6.4.
        item.setValue(Math.round(value * 10) / 10.0);
        item.setValueType(valueType);
        return item;
    }
}
