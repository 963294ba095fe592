package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * One measurement: what the scale sent (weight, impedances, heart rate, height) and the body
 * composition computed from it for a user. Weights are kg, impedances ohm, rates %.
 * <p>
 * Equations: fat-free mass and total body water, Sun et al. 2003 (Am J Clin Nutr 77:331);
 * skeletal muscle, Janssen et al. 2000 (J Appl Physiol 89:465); mineral and protein as shares of
 * fat-free mass, Wang et al. 1992 (Am J Clin Nutr 56:19); BMR, Katch-McArdle; body age, the age at
 * which Mifflin-St Jeor (Am J Clin Nutr 1990;51:241) gives that BMR; body fat without impedance,
 * Deurenberg et al. 1991 (Br J Nutr 65:105); body surface, Mosteller 1987; segment shares,
 * Dempster 1955. Visceral fat, subcutaneous fat, body type and score have no published equation
 * from these inputs; each is derived from the quantities above as its comment says.
 * <p>
 * The method (BleConst) decides the indicators: 1 weight and BMI only; 2, 5, 6 single frequency
 * (water from the 50 kHz impedance); 3, 4, 10 dual frequency (water from the 500 kHz one);
 * 7 eight electrodes (calcEightData).
 */
@Getter
@Setter
public class BleScaleData implements Parcelable, Cloneable {

    /** The app id initSdk was given; never null. */
    public static String NOW_APP_ID = "";

    /** The app whose scale clocks count from 2000-01-01 UTC (DecoderConst). */
    public static final String RENPHO_APP_ID = "UTC_TIME_APP_ID";

    /**
     * Only gender 1 counts as male; every other value takes the female terms of the equations.
     */
    private static final int MALE = 1;

    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int trueResistance50;
    private int trueResistance500;
    private boolean hasMeasured;
    private String mac;
    private int method;
    private double resistanceLH20, resistanceRH20, resistanceLF20, resistanceRF20, resistanceT20;
    private double resistanceLH100, resistanceRH100, resistanceLF100, resistanceRF100, resistanceT100;
    private String originResistances;
    private double height;
    private int heightMode;
    private int heartRate;
    private int lbPrecision;
    private double bmi, bodyfat, water, muscleMass, protein, bone, lbm, subfat, muscle, score, heartIndex;
    private int visfat, bodyAge, bmr, bodyShape;
    private double fatLH, fatRH, fatLF, fatRF, fatT, muscleLH, muscleRH, muscleLF, muscleRF, muscleT;

    public BleScaleData() {
    }

    /**
     * The protein correction, in percentage points, of the impedance-free calculation.
     */
    public static double getAdjustProtein() {
        // Always 0, so passing it to initWithSecAthlete changes nothing.
        return 0;
    }

    public boolean isEightData() {
        // Only three 20 kHz values are tested; the left side and the 100 kHz values are used as
        // they come.
        return resistanceT20 > 0 && resistanceRH20 > 0 && resistanceRF20 > 0;
    }

    public void init(int method, BleUser user, int scaleProtocolType) {
        this.method = method;
        calcBody(user.getHeight(), user.calcAge(), user.getGender(), resistance50, resistance500);
    }

    /**
     * As init, with the height the scale measured; height and BMI follow it.
     */
    public void initHeightScale(int method, BleUser user, double height) {
        this.method = method;
        this.height = height;
        calcBody(height, user.calcAge(), user.getGender(), resistance50, resistance500);
    }

    /**
     * Without impedance: body fat from BMI, age and sex (Deurenberg 1991), the rest from it.
     */
    public void initWithSecAthlete(int method, int height, int age, int gender, int athleteType, double adjustProtein) {
        this.method = method;
        clearBody();
        // Dividing by 100.0 avoids integer division of the int height. Example: 70 kg at 170 cm
        // gives 70 / 2.89 = 24.2.
        bmi = round1(weight / Math.pow(height / 100.0, 2));
        // Example: a man of 30 with BMI 24.2 gives 29.04 + 6.9 - 10.8 - 5.4 = 19.7 %, kept within
        // 5-60.
        bodyfat = round1(clamp(1.2 * bmi + 0.23 * age - 10.8 * (gender == MALE ? 1 : 0) - 5.4, 5, 60));
        lbm = round1(weight * (1 - bodyfat / 100));
        // Water is 73.2 % of lean mass, as a share of weight. Example: 70 kg at 19.7 % fat gives
        // lbm 56.2 and water 58.8 %.
        water = round1(73.2 * lbm / weight);
        bone = round1(0.068 * lbm);
        muscleMass = round1(lbm - bone);
        protein = round1(Math.max(0, 19.4 * lbm / weight + adjustProtein));
    }

    /**
     * The whole-body impedance of wrist to ankle is arm + trunk + leg; both sides averaged.
     * Without segment impedances, from the whole-body pair as init. A body fat the data already
     * holds (the scale's own) is the fat mass the segments share.
     */
    public void calcEightData(BleUser user, boolean isRemote) {
        if (!isEightData()) {
            calcBody(user.getHeight(), user.calcAge(), user.getGender(), resistance50, resistance500);
            return;
        }
        // bodyfat is read here, before calcBody clears it, so the scale's own value reaches
        // calcEight as givenFat.
        calcEight(user.getHeight(), user.calcAge(), user.getGender(), resistanceRH20, resistanceLH20, resistanceT20,
                resistanceRF20, resistanceLF20, resistanceRH100, resistanceLH100, resistanceT100, resistanceRF100, resistanceLF100, bodyfat);
    }

    /**
     * As calcEightData, from other impedances, leaving this data's own as they are.
     */
    public void calcEightDataNotChangeRes(BleUser user, EightResistanceData data, boolean isRemote) {
        calcEight(user.getHeight(), user.calcAge(), user.getGender(), data.getResistanceRH20(), data.getResistanceLH20(),
                data.getResistanceT20(), data.getResistanceRF20(), data.getResistanceLF20(), data.getResistanceRH100(),
                data.getResistanceLH100(), data.getResistanceT100(), data.getResistanceRF100(), data.getResistanceLF100(), 0);
    }

    /**
     * Eight-electrode data fitted with the previous measurement: when that one is within a day and
     * 1 kg, each impedance is the mean of the two, which halves the contact noise.
     */
    public void calcSpecialtyBodyDataFit(int isRemoteCalc, int height, int gender, int age, double weight,
                                         double rh20, double lh20, double t20, double rf20, double lf20,
                                         double rh100, double lh100, double t100, double rf100, double lf100,
                                         double lastWeight, double lastRh20, double lastLh20, double lastT20, double lastRf20,
                                         double lastLf20, double lastRh100, double lastLh100, double lastT100, double lastRf100,
                                         double lastLf100, int reserved, long timestamp, long lastTimestamp) {
        double[] res = {rh20, lh20, t20, rf20, lf20, rh100, lh100, t100, rf100, lf100};
        double[] last = {lastRh20, lastLh20, lastT20, lastRf20, lastLf20, lastRh100, lastLh100, lastT100, lastRf100, lastLf100};
        // Fitting needs a previous weight, within 1 kg of this one, taken within 86,400,000 ms.
        // Both timestamps are in milliseconds.
        boolean fit = lastWeight > 0 && Math.abs(weight - lastWeight) <= 1 && Math.abs(timestamp - lastTimestamp) <= 24 * 3600 * 1000L;
        for (int i = 0; fit && i < res.length; i++) {
            // A previous impedance of 0 leaves the current one as it is.
            res[i] = last[i] > 0 ? (res[i] + last[i]) / 2 : res[i];
        }
        // Weight and impedances are stored first because calcBody reads the weight field.
        this.weight = weight;
        resistanceRH20 = res[0]; resistanceLH20 = res[1]; resistanceT20 = res[2]; resistanceRF20 = res[3]; resistanceLF20 = res[4];
        resistanceRH100 = res[5]; resistanceLH100 = res[6]; resistanceT100 = res[7]; resistanceRF100 = res[8]; resistanceLF100 = res[9];
        calcEight(height, age, gender, res[0], res[1], res[2], res[3], res[4], res[5], res[6], res[7], res[8], res[9], 0);
    }

    private void calcEight(double height, int age, int gender, double rh20, double lh20, double t20, double rf20, double lf20,
                           double rh100, double lh100, double t100, double rf100, double lf100, double givenFat) {
        // Example: arms 340, trunk 25, legs 280 give 340 + 25 + 280 = 645 ohm. The value is
        // rounded because calcBody takes ints.
        int r20 = (int) Math.round((rh20 + lh20) / 2 + t20 + (rf20 + lf20) / 2);
        int r100 = (int) Math.round((rh100 + lh100) / 2 + t100 + (rf100 + lf100) / 2);
        calcBody(height, age, gender, r20, r100);
        // 0 means calcBody stopped early (no height, weight or impedance, or method 1), and the
        // segments stay 0 from clearBody.
        if (bodyfat == 0) {
            return;
        }
        // Dempster's mass shares of an arm, the trunk (with head) and a leg; lean tissue goes
        // with conductance (share / impedance), fat with share x impedance, each impedance taken
        // against a typical one for its segment so that typical impedances give the shares: the
        // 20 kHz segment impedances an eight-electrode scale reads on an adult, as the scales'
        // segment frames give them (arms 330-360, trunk 25-27, legs 270-290 ohm)
        double[] share = {0.050, 0.050, 0.578, 0.161, 0.161};
        // Order is right arm, left arm, trunk, right leg, left leg, the same order as res and the
        // assignments below.
        double[] typical = {340, 340, 25, 280, 280};
        double[] res = {rh20, lh20, t20, rf20, lf20};
        double[] lean = new double[5];
        double[] fat = new double[5];
        double leanSum = 0;
        double fatSum = 0;
        for (int i = 0; i < 5; i++) {
            // At its typical impedance a segment gets exactly its share for both lean and fat. A
            // higher impedance moves mass from lean to fat.
            lean[i] = share[i] * typical[i] / res[i];
            fat[i] = share[i] * res[i] / typical[i];
            leanSum += lean[i];
            fatSum += fat[i];
        }
        // Example: 70 kg at 20 % fat gives 14 kg to divide among the segments.
        double fatMass = weight * (givenFat > 0 ? givenFat : bodyfat) / 100;
        for (int i = 0; i < 5; i++) {
            // Each segment is rounded separately, so the segment sums can differ from the totals
            // by a few tenths.
            lean[i] = round1(muscleMass * lean[i] / leanSum);
            fat[i] = round1(fatMass * fat[i] / fatSum);
        }
        muscleRH = lean[0]; muscleLH = lean[1]; muscleT = lean[2]; muscleRF = lean[3]; muscleLF = lean[4];
        fatRH = fat[0]; fatLH = fat[1]; fatT = fat[2]; fatRF = fat[3]; fatLF = fat[4];
    }

    private void calcBody(double height, int age, int gender, int r50, int r500) {
        clearBody();
        // With no height or weight every indicator stays 0, which also avoids dividing by zero
        // below.
        if (height <= 0 || weight <= 0) {
            return;
        }
        bmi = round1(weight / Math.pow(height / 100, 2));
        if (method == 1 || r50 <= 0) {
            return;
        }
        boolean male = gender == MALE;
        // Method 7 counts as dual here, and its second impedance is calcEight's 100 kHz sum.
        // Without a 500 kHz value, water falls back to the 50 kHz index.
        boolean dual = (method == 3 || method == 4 || method == 10 || method == 7) && r500 > 0;
        // Height squared over impedance, cm2/ohm. Example: 170 cm at 500 ohm gives 57.8.
        double index50 = height * height / r50;
        double waterIndex = dual ? height * height / r500 : index50;
        // Example: a man of 70 kg with index 57.8 at 500 ohm gives -10.68 + 37.57 + 18.2 + 10 =
        // 55.1 kg, then kept within 25-95 % of weight.
        double ffm = male ? -10.68 + 0.65 * index50 + 0.26 * weight + 0.02 * r50
                : -9.53 + 0.69 * index50 + 0.17 * weight + 0.02 * r50;
        ffm = clamp(ffm, weight * 0.25, weight * 0.95);
        // Water is capped at 80 % of fat-free mass. Example: 1.20 + 26.0 + 12.6 = 39.8 kg, below
        // the cap of 44.1.
        double tbw = Math.min(ffm * 0.8, male ? 1.20 + 0.45 * waterIndex + 0.18 * weight : 3.75 + 0.45 * waterIndex + 0.11 * weight);
        double mineral = 0.068 * ffm;
        double skeletal = clamp(0.401 * index50 + (male ? 3.825 : 0) - 0.071 * age + 5.102, 0, ffm);
        lbm = round1(ffm);
        bodyfat = round1((weight - ffm) / weight * 100);
        water = round1(tbw / weight * 100);
        bone = round1(mineral);
        muscleMass = round1(ffm - mineral);
        protein = round1(Math.max(0, (ffm - tbw - mineral) / weight * 100));
        muscle = round1(skeletal / weight * 100);
        // Example: 370 + 21.6 x 55.1 = 1560 kcal.
        bmr = (int) Math.round(370 + 21.6 * ffm);
        // Mifflin-St Jeor solved for age. Example: (700 + 1062.5 + 5 - 1560) / 5 = 41.5, which
        // rounds to 42; the result is kept within 18-80.
        bodyAge = (int) Math.round(clamp((10 * weight + 6.25 * height + (male ? 5 : -161) - bmr) / 5, 18, 80));
        // Derived: the healthy fat range is 10-20 % for men and 20-30 % for women
        double fatLow = male ? 10 : 20;
        double fatHigh = fatLow + 10;
        // Derived visceral level (1-30): one level per 1.5 points of fat above the middle of the
        // healthy range, plus one per decade past 30
        visfat = (int) Math.round(clamp((bodyfat - (fatLow + 5)) / 1.5 + (age - 30) / 10.0 + 5, 1, 30));
        // Derived: the visceral share of body fat grows by one point a level
        subfat = round1(bodyfat * (1 - visfat / 100.0));
        // Derived body type, a 3 x 3 grid: fat below / in / above the healthy range against
        // skeletal muscle below / in / above 33-39 % (men) or 24-30 % (women)
        int fatBand = bodyfat < fatLow ? 0 : bodyfat <= fatHigh ? 1 : 2;
        double muscleLow = male ? 33 : 24;
        int muscleBand = muscle < muscleLow ? 0 : muscle <= muscleLow + 6 ? 1 : 2;
        // Yields 1-9. High fat with low muscle gives 1, and low fat with high muscle gives 9.
        bodyShape = (2 - fatBand) * 3 + muscleBand + 1;
        // Derived score: 100 less 4 a BMI point off 22 and 2 a fat point outside the healthy range
        double fatOff = Math.max(0, bodyfat - fatHigh) + Math.max(0, fatLow - bodyfat);
        // Example: BMI 24.2 and 21.3 % fat for a man gives 100 - 8.8 - 2.6 = 88.6, kept within
        // 30-100.
        score = round1(clamp(100 - 4 * Math.abs(bmi - 22) - 2 * fatOff, 30, 100));
    }

    private void clearBody() {
        bmi = bodyfat = water = muscleMass = protein = bone = lbm = subfat = muscle = score = 0;
        visfat = bodyAge = bmr = bodyShape = 0;
        fatLH = fatRH = fatLF = fatRF = fatT = muscleLH = muscleRH = muscleLF = muscleRF = muscleT = 0;
    }

    /**
     * Cardiac index, L/min/m2: heart rate x a resting stroke volume of 70 ml over the body
     * surface (Mosteller).
     */
    public double calcHeartIndex(int height, int age, int gender, double weight, int heartRate) {
        // Example: 170 cm and 70 kg give a surface of 1.82 m2, and a rate of 70 gives 2.7. A zero
        // height or weight returns 0.
        double surface = Math.sqrt(height * weight / 3600.0);
        return surface <= 0 ? 0 : round1(heartRate * 0.070 / surface);
    }

    /**
     * The resistances handed to an app, "r50,r500": each moved by a weight-keyed offset so that
     * only the hmac carries the true ones. 0 (not measured) stays 0.
     */
    public String encryptResistance(double weight, int r50, int r500) {
        // Example: at 70.0 kg the key is 2 x 200 = 400, so r50 500 is sent as 900.
        int key = 2 * weightKey(weight);
        return (r50 > 0 ? r50 + key : 0) + "," + (r500 > 0 ? r500 + key : 0);
    }

    /**
     * The public encryption: 3 x r plus the weight key; 0 stays 0.
     */
    public int calcEncryptPublicResistance(double weight, int r) {
        return r > 0 ? 3 * r + weightKey(weight) : 0;
    }

    public double calcDecryptPublicResistance(double weight, int value) {
        // Inverse of calcEncryptPublicResistance. The result is a double because a value not built
        // that way leaves a fraction.
        return (value - weightKey(weight)) / 3.0;
    }

    /**
     * The resistance a publicly encrypted value stands for, or 0 when it can't be one.
     */
    public int calcCalibrationPublicResistance(double weight, int value) {
        int plain = value - weightKey(weight);
        // Example at 70.0 kg: 1700 gives 500, and 1701 gives 0.
        return plain > 0 && plain % 3 == 0 ? plain / 3 : 0;
    }

    private static int weightKey(double weight) {
        // Ranges over 100-299 and depends on weight to 0.1 kg, so both directions need the same
        // weight. Example: 70.0 kg gives 700 % 200 + 100 = 200.
        return (int) (Math.round(weight * 10) % 200) + 100;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    @Override
    public BleScaleData clone() {
        try {
            // Shallow copy: the mutable measureTime Date is shared with the clone.
            return (BleScaleData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "BleScaleData{weight=" + weight + ", method=" + method + ", r50=" + resistance50 + ", r500=" + resistance500
                + ", height=" + height + ", bmi=" + bmi + ", bodyfat=" + bodyfat + ", heartRate=" + heartRate + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the fields back in this order; a null date is -1.
        dest.writeDouble(weight);
        dest.writeLong(measureTime == null ? -1 : measureTime.getTime());
        dest.writeIntArray(new int[]{resistance50, resistance500, trueResistance50, trueResistance500, hasMeasured ? 1 : 0,
                method, heightMode, heartRate, lbPrecision, visfat, bodyAge, bmr, bodyShape});
        dest.writeString(mac);
        dest.writeString(originResistances);
        dest.writeDoubleArray(new double[]{resistanceLH20, resistanceRH20, resistanceLF20, resistanceRF20, resistanceT20,
                resistanceLH100, resistanceRH100, resistanceLF100, resistanceRF100, resistanceT100, height, bmi, bodyfat,
                water, muscleMass, protein, bone, lbm, subfat, muscle, score, heartIndex, fatLH, fatRH, fatLF, fatRF, fatT,
                muscleLH, muscleRH, muscleLF, muscleRF, muscleT});
    }

    protected BleScaleData(Parcel in) {
        weight = in.readDouble();
        long time = in.readLong();
        // -1 is the null marker that writeToParcel writes.
        measureTime = time == -1 ? null : new Date(time);
        // The indices must mirror the arrays in writeToParcel; a new field needs both sides
        // changed.
        int[] ints = in.createIntArray();
        resistance50 = ints[0]; resistance500 = ints[1]; trueResistance50 = ints[2]; trueResistance500 = ints[3];
        hasMeasured = ints[4] == 1; method = ints[5]; heightMode = ints[6]; heartRate = ints[7]; lbPrecision = ints[8];
        visfat = ints[9]; bodyAge = ints[10]; bmr = ints[11]; bodyShape = ints[12];
        mac = in.readString();
        originResistances = in.readString();
        double[] d = in.createDoubleArray();
        resistanceLH20 = d[0]; resistanceRH20 = d[1]; resistanceLF20 = d[2]; resistanceRF20 = d[3]; resistanceT20 = d[4];
        resistanceLH100 = d[5]; resistanceRH100 = d[6]; resistanceLF100 = d[7]; resistanceRF100 = d[8]; resistanceT100 = d[9];
        height = d[10]; bmi = d[11]; bodyfat = d[12]; water = d[13]; muscleMass = d[14]; protein = d[15]; bone = d[16];
        lbm = d[17]; subfat = d[18]; muscle = d[19]; score = d[20]; heartIndex = d[21];
        fatLH = d[22]; fatRH = d[23]; fatLF = d[24]; fatRF = d[25]; fatT = d[26];
        muscleLH = d[27]; muscleRH = d[28]; muscleLF = d[29]; muscleRF = d[30]; muscleT = d[31];
    }

    public static final Creator<BleScaleData> CREATOR = new Creator<BleScaleData>() {
        @Override
        public BleScaleData createFromParcel(Parcel source) {
            return new BleScaleData(source);
        }

        @Override
        public BleScaleData[] newArray(int size) {
            return new BleScaleData[size];
        }
    };
}
