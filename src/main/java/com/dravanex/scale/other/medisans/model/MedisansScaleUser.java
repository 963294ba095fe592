/*
 * Holds the scale user's profile as the raw codes read from the user packet, with derived
 * accessors that turn the sex, algorithm and two setting codes into app enums. The sex and setting
 * codes have no plain getters, so callers see them only through getGender, getUserWeightUnit and
 * getUserLengthUnit. The object is Parcelable, and writeToParcel, the Parcel constructor and
 * readFromParcel handle the seven ints in the same order.
 */
package com.dravanex.scale.other.medisans.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.qnble.constant.Gender;
import com.dravanex.qnble.constant.LengthEnum;
import com.dravanex.qnble.constant.WeightUnitEnum;

public class MedisansScaleUser implements Parcelable {

    private int userIndex;
    private int setValue1;
    private int setValue2;
    private int sex;
    private int age;
    /**
     * Whole units, since the decoder divides the raw value by 10 with integer division.
     */
    private int height;
    private int algorithm;

    /**
     * Only code 1 maps to MALE; 0, 2 or any other code gives FEMALE.
     */
    public Gender getGender() {
        return sex == 1 ? Gender.MALE : Gender.FEMALE;
    }

    /**
     * True only for code 1; any other algorithm code counts as non-athlete.
     */
    public boolean isAthleteMode() {
        return algorithm == 1;
    }

    public WeightUnitEnum getUserWeightUnit() {
        // Code 0x4 is st:lb and 0x1 lb; every other code falls back to UNIT_KG.
        if (setValue1 == 0x4) {
            return WeightUnitEnum.UNIT_ST_LB;
        } else if (setValue1 == 0x1) {
            return WeightUnitEnum.UNIT_LB;
        }
        return WeightUnitEnum.UNIT_KG;
    }

    public LengthEnum getUserLengthUnit() {
        // Only code 1 gives FT_IN; every other code, 0 included, gives CM.
        return setValue2 == 0x1 ? LengthEnum.UNIT_FT_IN : LengthEnum.UNIT_CM;
    }

    public MedisansScaleUser() {
    }

    /**
     * Reads in the order writeToParcel writes; changing one without the other mixes up the fields.
     */
    protected MedisansScaleUser(Parcel in) {
        this.userIndex = in.readInt();
        this.setValue1 = in.readInt();
        this.setValue2 = in.readInt();
        this.sex = in.readInt();
        this.age = in.readInt();
        this.height = in.readInt();
        this.algorithm = in.readInt();
    }

    /**
     * Required by Parcelable so the user can be rebuilt from an Intent extra.
     */
    public static final Creator<MedisansScaleUser> CREATOR = new Creator<MedisansScaleUser>() {
        @Override
        public MedisansScaleUser createFromParcel(Parcel source) {
            return new MedisansScaleUser(source);
        }

        @Override
        public MedisansScaleUser[] newArray(int size) {
            return new MedisansScaleUser[size];
        }
    };

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public void setSetValue1(int setValue1) {
        this.setValue1 = setValue1;
    }

    public void setSetValue2(int setValue2) {
        this.setValue2 = setValue2;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract both readers depend on.
        dest.writeInt(this.userIndex);
        dest.writeInt(this.setValue1);
        dest.writeInt(this.setValue2);
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        dest.writeInt(this.height);
        dest.writeInt(this.algorithm);
    }

    /**
     * Overwrites this object in place, in the same order as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.userIndex = source.readInt();
        this.setValue1 = source.readInt();
        this.setValue2 = source.readInt();
        this.sex = source.readInt();
        this.age = source.readInt();
        this.height = source.readInt();
        this.algorithm = source.readInt();
    }

    /**
     * Prints the raw codes, not the derived enums, for log output.
     */
    @Override
    public String toString() {
        return "MedisansScaleUser{" +
                "userIndex=" + userIndex +
                ", setValue1=" + setValue1 +
                ", setValue2=" + setValue2 +
                ", sex=" + sex +
                ", age=" + age +
                ", height=" + height +
                ", algorithm=" + algorithm +
                '}';
    }
}
