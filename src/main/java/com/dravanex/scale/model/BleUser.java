/*
 * Holds one user's profile for a body-fat scale and carries it between Android components as a
 * Parcelable. The profile covers height, birthday, gender, ids, optional body values and
 * per-device switches. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order, with IndicateConfig, VaCustomConfig, VaScaleConfig and WspCustomConfig nested as
 * parcelables. calcAge turns the birthday into an age through getAgeToDay, or through
 * calcAgeByYear when the app id check asks for year precision, and then floors the result at 3.
 * getDataByAge goes the other way and builds a birth date from an age. getAlgorithmlibraryMethod
 * maps the stored algorithm code to the library's calculation method.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.qnble.utils.QNBleLogger;
import com.dravanex.scale.model.vaconfig.VaScaleConfig;

import java.util.Calendar;
import java.util.Date;

/**
 * 称的用户参数类
 * <p>
 * {@link Calendar}
 */
public class BleUser implements Parcelable, Cloneable {
    /**
     * 必须
     */
    private int height;//身高（cm）
    /**
     * 必须
     */
    private Date birthday;//出生年月日
    /**
     * 必须
     * 1：男；2：女
     */
    private int gender;
    /***
     * 服务器上的用户id
     */
    private String userId;
    /**
     * 秤方返回的用户id
     */
    private String scaleUserId;

    /**
     * 以下数据可选
     */
    private double fat;//脂肪率
    /**
     * Optional inputs: they keep their default of 0 until a setter is called, and they are
     * parcelled as doubles in this order.
     */
    private double bmi;//BMI
    private double clothesWeight;//衣服重量(默认是0)
    /**
     * 是否同步用户信息，默认是true
     */
    private boolean needSyncUserInfo = true;

    /**
     * 游客模式，不保存数据到体脂秤内置存储
     */
    private boolean visitorMode = false;
    /**
     * 用来记录用户id，0x00~0x07（只支持8个用户） 默认值为：-1
     */
    private int userIndex = -1;
    /**
     * 服务返回的用户key
     */
    private int userKey = -1;
    /**
     * 算法类型
     */
    private int algorithm;
    /**
     * 运动等级
     */
    private int sportLevel;
    /**
     * 专业运动员，多种类型： 比如游泳、跑步等
     */
    private int athleteType;

    /**
     * Null until setIndicateConfig is called. writeParcelable writes a null marker for it, and the
     * Parcel constructor reads it back with IndicateConfig's class loader.
     */
    private IndicateConfig indicateConfig;
    /**
     * 脂肪等级
     * 默认为0，只有对应机型使用
     * 1，标准体型
     * 2，偏瘦体型
     * 3，偏胖体型
     * 4，超重体型
     * 5，轻度隐形肥胖
     * 6，中度隐形肥胖
     * 7，重度隐形肥胖
     * 8，轻度隐形超重
     * 9，中度隐形超重
     * 10，重度隐形超重
     */
    private int fatGrade;

    /**
     * 是否关闭脂肪测量（针对智能体重称：S20等机型）
     */
    private boolean isCloseMeasureBodyFat;

    /**
     * 是否隐藏称重过程中得显示小部件（S20）
     */
    private boolean isHideIndicator;

    /**
     * 是否在机器锁屏过程中隐藏称重数据（如s20等智能称）
     */
    private boolean isHideWeight;

    /**
     * 关闭称的心率检测
     */
    private boolean isCloseHeartRate;

    /**
     * 是否使用体脂秤0x20秤提供传近距离蓝牙接口获取脂肪仪蓝牙数据 默认false
     */
    private boolean isBleTransfer;

    /**
     * Parcelled right after isBleTransfer and before vaScaleConfig, so moving either field means
     * moving both the read and the write.
     */
    private VaCustomConfig vaCustomConfig;  //体脂秤控制皮下脂肪和内脏脂肪的用户自定义配置

    private VaScaleConfig vaScaleConfig;  //体脂秤控制皮下脂肪和内脏脂肪的全局自定义配置

    /**
     * 是否为孕妇模式 专用于孕腹秤
     */
    private boolean isPregnant;

    /**
     * 是否开启采用体脂秤算法计算年龄 专业于孕腹秤
     */
    private boolean changeScaleBodyAge;

    /**
     * 妊娠周数 专业于孕腹秤和妇科盆底秤
     */
    private WspCustomConfig wspCustomConfig;


    /**
     * 只针对8电极的秤才会有效，使用四电极法来计算参数值
     * 默认为false，不使用
     */
    private boolean eightScaleUseQuadMethod;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    /**
     * 计算年龄（精确到年）
     *
     * @param birth
     * @return
     */
    private int calcAgeByYear(Date birth) {
        int age = 0;
        // Both Date.getYear values count from 1900, so the offset cancels. Month and day are
        // ignored, so a user born in year Y gets the plain year difference on every day of the
        // current year, even before the birthday.
        int curYear = (new Date()).getYear();
        int birthYear = birth.getYear();
        age = curYear - birthYear;
        return age;
    }

    /**
     * 根据生日生成年龄（生成粒度：天）
     *
     * @param data
     * @return
     */
    private int getAgeToDay(Date data) {
        // A null birthday gives 0 here, but calcAge already returns before calling with null.
        if (data == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());


        // Both months get the same +1, so only their comparison below matters. The same Calendar
        // is then reused for the birthday by calling setTime again.
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(data);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        // Starts one below the year difference and adds the year back once the birth month and day
        // are reached. With a difference of 30, the result is 29 before the birthday this year and
        // 30 on or after it.
        int age = yearNow - yearBirth - 1;
        if (monthNow > monthBirth || (monthNow == monthBirth
                && dayOfMonthNow >= dayOfMonthBirth)) {
            age++;
        }
        QNBleLogger.d("BleUser", "计算的年龄为:" + age + ";当前时间为:" + System.currentTimeMillis() + ";生日为:" + data.getTime());
        return age;
    }

    /**
     * 将算法类型映射为算法库的计算方式
     */
    int getAlgorithmlibraryMethod() {

        // Each pair of codes picks one method: 3 or 13 gives 2, 1 or 11 gives 3, 2 or 12 gives 4,
        // and 4 or 14 gives 5. Any other code, including the default 0, also falls back to 4.
        return algorithm == 3 || algorithm == 13 ? 2 : algorithm == 1 || algorithm == 11 ? 3 : algorithm == 2 || algorithm == 12 ? 4 : algorithm == 4 || algorithm == 14 ? 5 : 4;
    }

    public BleUser() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * reordered must be changed in both places, or every later read is shifted.
     */
    protected BleUser(Parcel in) {
        this.height = in.readInt();
        long date = in.readLong();
        // -1 is the marker writeToParcel uses for a null birthday.
        if (date == -1) {
            this.birthday = null;
        } else {
            this.birthday = new Date(date);
        }
        this.gender = in.readInt();
        this.userId = in.readString();
        this.scaleUserId = in.readString();
        this.fat = in.readDouble();
        this.bmi = in.readDouble();
        this.clothesWeight = in.readDouble();
        this.needSyncUserInfo = in.readByte() != 0;
        this.visitorMode = in.readByte() != 0;
        this.userIndex = in.readInt();
        this.userKey = in.readInt();
        this.algorithm = in.readInt();
        this.sportLevel = in.readInt();
        this.athleteType = in.readInt();
        // fatGrade is read before indicateConfig, which does not match the declaration order,
        // because this is the order writeToParcel uses.
        this.fatGrade = in.readInt();
        this.indicateConfig = in.readParcelable(IndicateConfig.class.getClassLoader());
        this.isCloseMeasureBodyFat = in.readByte() != 0;
        this.isHideIndicator = in.readByte() != 0;
        this.isHideWeight = in.readByte() != 0;
        this.isCloseHeartRate = in.readByte() != 0;
        this.isBleTransfer = in.readByte() != 0;
        this.vaCustomConfig = in.readParcelable(VaCustomConfig.class.getClassLoader());
        this.vaScaleConfig = in.readParcelable(VaScaleConfig.class.getClassLoader());
        this.isPregnant = in.readByte() != 0;
        this.changeScaleBodyAge = in.readByte() != 0;
        this.wspCustomConfig = in.readParcelable(WspCustomConfig.class.getClassLoader());
        this.eightScaleUseQuadMethod = in.readByte() != 0;
    }

    public int getHeight() {
        return height;
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public boolean isNeedSyncUserInfo() {
        return needSyncUserInfo;
    }

    public void setNeedSyncUserInfo(boolean needSyncUserInfo) {
        this.needSyncUserInfo = needSyncUserInfo;
    }

    public IndicateConfig getIndicateConfig() {
        return indicateConfig;
    }

    public void setIndicateConfig(IndicateConfig indicateConfig) {
        this.indicateConfig = indicateConfig;
    }


    @Override
    public BleUser clone() {
        BleUser bleUser = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares the same birthday Date and
            // config objects with the original. The class implements Cloneable, so the catch is
            // not reached and the method does not return null in practice.
            bleUser = (BleUser) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bleUser;
    }

    /**
     * 计算年龄，最小返回3岁
     */
    public int calcAge() {
        // With no birthday the result is 0, and the floor of 3 below is not applied.
        if (birthday == null) {
            return 0;
        }
        int age = getAgeToDay(birthday);

        boolean isCalcByYear = false;
        // Switches to year precision only when BleScaleData.NOW_APP_ID matches this fixed id.
        // getAgeToDay has still run and logged by then, and its result is replaced.
        if ("YOUR_APP_ID".equals(BleScaleData.NOW_APP_ID)) {
            //这个app使用精确到年的计算方法
            isCalcByYear = true;
            QNBleLogger.d("精确到年计算");
        }
        if (isCalcByYear) {
            age = calcAgeByYear(birthday);
        }
        QNBleLogger.d("计算得到年龄 " + age);
        // Ages below 3 are raised to 3, so a computed age of 1 returns 3.
        return (age < 3) ? 3 : age;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getScaleUserId() {
        return scaleUserId;
    }

    public void setScaleUserId(String scaleUserId) {
        this.scaleUserId = scaleUserId;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }


    /**
     * 通过年龄设置生日：
     * 有生日时精确到天，否则退化到年
     *
     * @param age
     * @return
     */
    public Date getDataByAge(int age) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year. The age is then
        // subtracted: an age of 30 moves the year back 30.
        int calYear = date.getYear() + 1900;
        calendar.set(Calendar.YEAR, calYear - age);
        if (this.birthday != null) {
            //是否赋值月份
            calendar.set(Calendar.MONTH, this.birthday.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, this.birthday.getDate());
        }
        // Hour, minute and second stay at the current time, because Calendar.getInstance started
        // from now and only the date fields were changed.
        return calendar.getTime();
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public void setClothesWeight(double clothesWeight) {
        this.clothesWeight = clothesWeight;
    }

    public int getSportLevel() {
        return sportLevel;
    }

    public void setSportLevel(int sportLevel) {
        this.sportLevel = sportLevel;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public void setAthleteType(int athleteType) {
        this.athleteType = athleteType;
    }

    public boolean isVisitorMode() {
        return visitorMode;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    @Override
    public String toString() {
        return "BleUser{" +
                "height=" + height +
                ", birthday=" + birthday +
                ", gender=" + gender +
                ", userId='" + userId + '\'' +
                ", scaleUserId='" + scaleUserId + '\'' +
                ", fat=" + fat +
                ", bmi=" + bmi +
                ", clothesWeight=" + clothesWeight +
                ", needSyncUserInfo=" + needSyncUserInfo +
                ", visitorMode=" + visitorMode +
                ", userIndex=" + userIndex +
                ", userKey=" + userKey +
                ", algorithm=" + algorithm +
                ", sportLevel=" + sportLevel +
                ", athleteType=" + athleteType +
                ", indicateConfig=" + indicateConfig +
                ", fatGrade=" + fatGrade +
                ", isCloseMeasureBodyFat=" + isCloseMeasureBodyFat +
                ", isHideIndicator=" + isHideIndicator +
                ", isHideWeight=" + isHideWeight +
                ", isCloseHeartRate=" + isCloseHeartRate +
                ", isBleTransfer=" + isBleTransfer +
                ", vaCustomConfig=" + vaCustomConfig +
                ", vaScaleConfig=" + vaScaleConfig +
                ", isPregnant=" + isPregnant +
                ", changeScaleBodyAge=" + changeScaleBodyAge +
                ", wspCustomConfig=" + wspCustomConfig +
                ", eightScaleUseQuadMethod=" + eightScaleUseQuadMethod +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.height);
        // A null birthday is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(this.birthday != null ? this.birthday.getTime() : -1);
        dest.writeInt(this.gender);
        dest.writeString(this.userId);
        dest.writeString(this.scaleUserId);
        dest.writeDouble(this.fat);
        dest.writeDouble(this.bmi);
        dest.writeDouble(this.clothesWeight);
        // Booleans travel as one byte each, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.needSyncUserInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visitorMode ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userIndex);
        dest.writeInt(this.userKey);
        dest.writeInt(this.algorithm);
        dest.writeInt(this.sportLevel);
        dest.writeInt(this.athleteType);
        dest.writeInt(this.fatGrade);
        dest.writeParcelable(this.indicateConfig, flags);
        dest.writeByte(this.isCloseMeasureBodyFat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHideIndicator ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHideWeight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCloseHeartRate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBleTransfer ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.vaCustomConfig, flags);
        dest.writeParcelable(this.vaScaleConfig, flags);
        dest.writeByte(this.isPregnant ? (byte) 1 : (byte) 0);
        dest.writeByte(this.changeScaleBodyAge ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.wspCustomConfig, flags);
        dest.writeByte(this.eightScaleUseQuadMethod ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by Android to rebuild BleUser objects and arrays from a Parcel through the protected
     * Parcel constructor.
     */
    public static final Creator<BleUser> CREATOR = new Creator<BleUser>() {
        @Override
        public BleUser createFromParcel(Parcel source) {
            return new BleUser(source);
        }

        @Override
        public BleUser[] newArray(int size) {
            return new BleUser[size];
        }
    };

    public int getFatGrade() {
        return fatGrade;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }

    public boolean isCloseMeasureBodyFat() {
        return isCloseMeasureBodyFat;
    }

    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) {
        isCloseMeasureBodyFat = closeMeasureBodyFat;
    }

    public boolean isHideIndicator() {
        return isHideIndicator;
    }

    public void setHideIndicator(boolean hideIndicator) {
        isHideIndicator = hideIndicator;
    }

    public boolean isHideWeight() {
        return isHideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        isHideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return isCloseHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        isCloseHeartRate = closeHeartRate;
    }

    public boolean isBleTransfer() {
        return isBleTransfer;
    }

    public void setBleTransfer(boolean bleTransfer) {
        isBleTransfer = bleTransfer;
    }

    public VaCustomConfig getVaCustomConfig() {
        return vaCustomConfig;
    }

    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) {
        this.vaCustomConfig = vaCustomConfig;
    }

    public VaScaleConfig getVaScaleConfig() {
        return vaScaleConfig;
    }

    public void setVaScaleConfig(VaScaleConfig vaScaleConfig) {
        this.vaScaleConfig = vaScaleConfig;
    }

    public boolean isPregnant() {
        return isPregnant;
    }

    public void setPregnant(boolean pregnant) {
        isPregnant = pregnant;
    }

    public boolean isChangeScaleBodyAge() {
        return changeScaleBodyAge;
    }

    public void setChangeScaleBodyAge(boolean changeScaleBodyAge) {
        this.changeScaleBodyAge = changeScaleBodyAge;
    }

    public WspCustomConfig getWspCustomConfig() {
        return wspCustomConfig;
    }

    public void setWspCustomConfig(WspCustomConfig wspCustomConfig) {
        this.wspCustomConfig = wspCustomConfig;
    }

    public boolean isEightScaleUseQuadMethod() {
        return eightScaleUseQuadMethod;
    }

    public void setEightScaleUseQuadMethod(boolean eightScaleUseQuadMethod) {
        this.eightScaleUseQuadMethod = eightScaleUseQuadMethod;
    }
}
