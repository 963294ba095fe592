/*
 * Holds a scale user's profile and converts it to and from the BleUser model used by the scale
 * layer, and across Android process boundaries as a Parcelable. A package-private constructor
 * creates an empty instance that initFields then fills, clamping height to 40–240 cm and moving
 * the birth date so the computed age falls between 3 and 80. toBleUser reads a given user and
 * builds a BleUser with the same clamps, a numeric gender and a derived athlete flag. fromBleUser
 * writes a BleUser's values back into this instance. writeToParcel and both parcel readers must
 * keep the same field order, with -1 standing for a null date or enum.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.IndicateConfig;
import com.qn.device.constant.HeightDecision;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

import sdk.core.internal.util.HsDateUtil;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.LogUtils;
import sdk.core.internal.util.DeviceConfigStore;

public class QNUser implements Parcelable, Cloneable {
    private String userId;  // 用户Id
    private int height;
    private String gender;  // male为男性 ,female 为女性
    private Date birthDay;
    // 0　非运动员，1　为运动员模式
    private int athleteType;

    /**
     * Starts at the none values; initFields and the parcel readers can replace them, the readers
     * with null when -1 was stored.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;

    private double clothesWeight;
    /**
     * Passed to BleUser as the user index; setIndex is package-private, so only code in this
     * package can renumber a user.
     */
    private int index;

    // 1000为默认值
    private int secret;
    /**
     * Kept in the public QNIndicateConfig form and converted to IndicateConfig only when a BleUser
     * is built.
     */
    private QNIndicateConfig indicateConfig;
    private boolean measureFat;
    private boolean indicateDis;

    private int selfhood;
    private boolean adjustBodyAge;

    /**
     * Defaults to ScaleDataHeight; it is parceled by ordinal, so reordering HeightDecision
     * constants changes what stored parcels decode to.
     */
    private HeightDecision heightDecision = HeightDecision.ScaleDataHeight;


    /**
     * Package-private, so instances are created inside this package and then filled by initFields
     * or fromBleUser; until then numbers are zero, strings null and the enums at their defaults.
     */
    QNUser() {
        // 空实现 -- 用于构造无参QNUser 对象
    }

    /**
     * Copies the ten display and sound flags one by one into the scale model; a null input gives
     * null, which toBleUser hands straight to the BleUser.
     */
    private IndicateConfig toIndicateConfig(QNIndicateConfig qnIndicateConfig) {
        if (qnIndicateConfig != null) {
            IndicateConfig indicateConfig = new IndicateConfig();
            indicateConfig.setShowUserName(qnIndicateConfig.isShowUserName());
            indicateConfig.setShowBmi(qnIndicateConfig.isShowBmi());
            indicateConfig.setShowBone(qnIndicateConfig.isShowBone());
            indicateConfig.setShowFat(qnIndicateConfig.isShowFat());
            indicateConfig.setShowMuscle(qnIndicateConfig.isShowMuscle());
            indicateConfig.setShowWater(qnIndicateConfig.isShowWater());
            indicateConfig.setShowHeartRate(qnIndicateConfig.isShowHeartRate());
            indicateConfig.setShowWeather(qnIndicateConfig.isShowWeather());
            indicateConfig.setWeightExtend(qnIndicateConfig.isWeightExtend());
            indicateConfig.setSound(qnIndicateConfig.isSound());
            return indicateConfig;
        } else {
            return null;
        }
    }

    /**
     * Mirror of toIndicateConfig used by fromBleUser; a flag added to one method must be added to
     * the other, or a round trip drops it.
     */
    private QNIndicateConfig toQNIndicateConfig(IndicateConfig indicateConfig) {
        if (indicateConfig != null) {
            QNIndicateConfig qnIndicateConfig = new QNIndicateConfig();
            qnIndicateConfig.setShowUserName(indicateConfig.isShowUserName());
            qnIndicateConfig.setShowBmi(indicateConfig.isShowBmi());
            qnIndicateConfig.setShowBone(indicateConfig.isShowBone());
            qnIndicateConfig.setShowFat(indicateConfig.isShowFat());
            qnIndicateConfig.setShowMuscle(indicateConfig.isShowMuscle());
            qnIndicateConfig.setShowWater(indicateConfig.isShowWater());
            qnIndicateConfig.setShowHeartRate(indicateConfig.isShowHeartRate());
            qnIndicateConfig.setShowWeather(indicateConfig.isShowWeather());
            qnIndicateConfig.setWeightExtend(indicateConfig.isWeightExtend());
            qnIndicateConfig.setSound(indicateConfig.isSound());
            return qnIndicateConfig;
        } else {
            return null;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; -1 becomes a null date or enum,
     * and any other int is used as an enum ordinal, so an out-of-range value throws
     * ArrayIndexOutOfBoundsException.
     */
    protected QNUser(Parcel in) {
        userId = in.readString();
        height = in.readInt();
        gender = in.readString();
        long tmpBirthDay = in.readLong();
        birthDay = tmpBirthDay == -1 ? null : new Date(tmpBirthDay);
        athleteType = in.readInt();
        int tmpUserShape = in.readInt();
        userShape = tmpUserShape == -1 ? null : UserShape.values()[tmpUserShape];
        int tmpUserGoal = in.readInt();
        userGoal = tmpUserGoal == -1 ? null : UserGoal.values()[tmpUserGoal];
        clothesWeight = in.readDouble();
        index = in.readInt();
        secret = in.readInt();
        indicateConfig = in.readParcelable(QNIndicateConfig.class.getClassLoader());
        measureFat = in.readByte() != 0;
        indicateDis = in.readByte() != 0;
        selfhood = in.readInt();
        adjustBodyAge = in.readByte() != 0;
        int tmpHeightDecision = in.readInt();
        heightDecision = tmpHeightDecision == -1 ? null : HeightDecision.values()[tmpHeightDecision];
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same Date and QNIndicateConfig
     * objects with this one; if cloning throws, the same instance is returned instead of a copy.
     */
    protected QNUser copy() {
        try {
            return (QNUser) super.clone();
        } catch (Exception e) {
        }
        return this;
    }

    QNUser initFields(String userId, int height, String gender, Date birthDay,
                      int athleteType, UserShape userShape, UserGoal userGoal,
                      double clothesWeight, int index, int secret,
                      QNIndicateConfig indicateConfig) {
        // Clamps height to 40–240 cm; for example 250 becomes 240 and 35 becomes 40.
        if (height < 40) {
            height = 40;
        } else if (height > 240) {
            height = 240;
        }
        // Age limits are enforced by replacing the birth date: under 3 it becomes the date
        // HsDateUtil gives for age 3, over 80 the date for age 80.
        int age = HsDateUtil.getAge(birthDay);
        if (age < 3) {
            age = 3;
            birthDay = HsDateUtil.toBirthDate(3);
        }
        if (age > 80) {
            birthDay = HsDateUtil.toBirthDate(80);
        }

        // Only the profile fields are overwritten; measureFat, indicateDis, selfhood,
        // adjustBodyAge and heightDecision keep their current values. Returning this lets
        // fromBleUser return the filled instance.
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * Builds the BleUser from the user passed in, not from this instance, which only supplies the
     * indicate-config conversion. Returns null when that user is null or its gender is neither
     * male nor female.
     */
    BleUser toBleUser(@Nullable QNUser qnUser, boolean ignoreAgeLimit) {
        if (qnUser == null) {
            LogUtils.log("QNUser", "getBleUser--传递的用户为null");
            return null;
        }


        BleUser bleUser = new BleUser();
        int sex;

        // Gender strings map to 1 for male and 0 for female; String.equals is case-sensitive, so
        // "Male" yields -1 and the method returns null.
        if (qnUser.getGender().equals("male")) {
            sex = 1;
        } else if (qnUser.getGender().equals("female")) {
            sex = 0;
        } else {
            sex = -1;
        }

        if (sex == -1) {
            LogUtils.log("QNUser", "设置的性别异常");
            return null;
        }

        // Same clamps as initFields, applied to local copies so the source user is left unchanged.
        int height = qnUser.getHeight();
        if (height < 40) {
            height = 40;
        } else if (height > 240) {
            height = 240;
        }

        Date birthday = qnUser.getBirthDay();
        int age = HsDateUtil.getAge(birthday);
        if (age < 3) {
            age = 3;
            birthday = HsDateUtil.toBirthDate(3);
        }
        if (age > 80) {
            birthday = HsDateUtil.toBirthDate(80);
        }


        bleUser.setBirthday(birthday);
        bleUser.setGender(sex);
        bleUser.setHeight(height);
        bleUser.setUserId(qnUser.getUserId());
        bleUser.setClothesWeight(qnUser.getClothesWeight());
        bleUser.setUserIndex(qnUser.getIndex());
        // getSecret turns a stored 0 into 1000 before it reaches the BleUser.
        bleUser.setUserKey(qnUser.getSecret());
        bleUser.setIndicateConfig(toIndicateConfig(qnUser.indicateConfig));

        // ignoreAgeLimit only takes effect when BleScaleData.NOW_APP_ID equals the literal app id
        // written here.
        boolean ignoreAge = ignoreAgeLimit && BleScaleData.NOW_APP_ID.equals("EXAMPLE_APP_ID");
        // Java precedence groups this as (age check) OR (no shape/goal match AND athleteType not
        // 1), with age taken from the unclamped birth date. Example: age 16 with ignoreAge false
        // gives 0; age 30 whose shape and goal match gives 1 whatever athleteType is; age 30
        // without a match gives 1 only when athleteType is 1.
        if ((HsDateUtil.getAge(qnUser.getBirthDay()) <= 17 && !ignoreAge)
                || (!(AlgorithmMatcher.matches(qnUser.getUserShape(), qnUser.getUserGoal())))
                && qnUser.getAthleteType() != 1) {
            bleUser.setAthleteType(0);
        } else {
            bleUser.setAthleteType(1);
        }
        LogUtils.info("是否忽略运动员年龄限制: " + ignoreAge);

        return bleUser;
    }

    /**
     * Writes into this instance through initFields: gender 1 becomes male and any other value
     * female, shape and goal reset to the none values, and height and birth date are clamped
     * again.
     */
    QNUser fromBleUser(@Nullable BleUser bleUser) {
        return initFields(bleUser.getUserId(),bleUser.getHeight(), (bleUser.getGender() == 1 ? "male" : "female"),
                bleUser.getBirthday(), bleUser.getAthleteType(), UserShape.SHAPE_NONE,
                UserGoal.GOAL_NONE, bleUser.getClothesWeight(), bleUser.getUserIndex(), bleUser.getUserKey(), toQNIndicateConfig(bleUser.getIndicateConfig()));
    }

    @Override
    public String toString() {
        // Prints every field, secret included, in a JSON-like layout for logging; birthDay and
        // indicateConfig appear in their own toString form.
        return "{"
                + "\"QNUser\": {"
                + "\"userId\": \"" + userId + '"'
                + ", \"height\":" + height
                + ", \"gender\": \"" + gender + '"'
                + ", \"birthDay\":" + birthDay
                + ", \"athleteType\":" + athleteType
                + ", \"userShape\": \"" + userShape + '"'
                + ", \"userGoal\": \"" + userGoal + '"'
                + ", \"clothesWeight\":" + clothesWeight
                + ", \"index\":" + index
                + ", \"secret\":" + secret
                + ", \"indicateConfig\":" + indicateConfig
                + ", \"measureFat\":" + measureFat
                + ", \"indicateDis\":" + indicateDis
                + ", \"selfhood\":" + selfhood
                + ", \"isAdjustBodyAge\":" + adjustBodyAge
                + ", \"heightDecision\": \"" + heightDecision + '"'
                + "}" + "}";
    }

    /**
     * 获取用户 ID
     *
     * @return userId
     */
    public String getUserId() {
        return userId;
    }


    /**
     * 获取用户身高(单位cm)
     *
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取用户的性别
     *
     * @return gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * 获取用户的出生日期
     *
     * @return birthDay
     */
    public Date getBirthDay() {
        return birthDay;
    }

    /**
     * 获取用户的操作模式
     *
     * @return athleteType
     */
    public int getAthleteType() {
        return athleteType;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    /**
     * 获取用户的衣服重量
     *
     * @return clothesWeight
     */
    public double getClothesWeight() {
        return clothesWeight;
    }

    /**
     * 获取用户的编号
     *
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * A stored 0 is treated as unset: the getter replaces it with 1000 and writes that back into
     * the field, so once it has been called, later parcel writes store 1000.
     */
    public int getSecret() {
        if (this.secret == 0) {
            this.secret = 1000;
        }
        return this.secret;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /** 是否测量体脂， 默认为false
     * @return boolean
     */
    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    public boolean isIndicateDis() {
        return indicateDis;
    }

    public void setIndicateDis(boolean indicateDis) {
        this.indicateDis = indicateDis;
    }

    /**
     * True only when DeviceConfigStore.selfhoodSupport is 1 and selfhood is positive; any
     * exception while reading the support flag yields false.
     */
    public boolean isSelfhoodValid() {
        try {
            if (DeviceConfigStore.selfhoodSupport != 1){
                return false;
            }
            return selfhood > 0;
        } catch (Exception ignore) {
            return false;
        }
    }

    public int getSelfhood() {
        return selfhood;
    }

    public void setSelfhood(int selfhood) {
        this.selfhood = selfhood;
    }

    public boolean isAdjustBodyAge() {
        return adjustBodyAge;
    }

    public void setAdjustBodyAge(boolean adjustBodyAge) {
        this.adjustBodyAge = adjustBodyAge;
    }

    public HeightDecision getHeightDecision() {
        return heightDecision;
    }

    public void setHeightDecision(HeightDecision heightDecision) {
        this.heightDecision = heightDecision;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(height);
        dest.writeString(gender);
        // -1 marks a null birth date; both readers turn it back into null.
        dest.writeLong(birthDay != null ? birthDay.getTime() : -1);
        dest.writeInt(athleteType);
        // Enums are stored as ordinals, so adding or reordering constants in UserShape, UserGoal
        // or HeightDecision changes what existing parcels decode to.
        dest.writeInt(userShape == null ? -1 : userShape.ordinal());
        dest.writeInt(userGoal == null ? -1 : userGoal.ordinal());
        dest.writeDouble(clothesWeight);
        dest.writeInt(index);
        dest.writeInt(secret);
        // writeParcelable records the nested object's class name, which is why the readers pass
        // QNIndicateConfig's class loader to rebuild it.
        dest.writeParcelable(indicateConfig, flags);
        dest.writeByte((byte) (measureFat ? 1 : 0));
        dest.writeByte((byte) (indicateDis ? 1 : 0));
        dest.writeInt(selfhood);
        dest.writeByte((byte) (adjustBodyAge ? 1 : 0));
        dest.writeInt(heightDecision == null ? -1 : heightDecision.ordinal());
    }

    /**
     * Same decoding as the Parcel constructor, but into an existing instance; both must change
     * together with writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        userId = in.readString();
        height = in.readInt();
        gender = in.readString();
        long tmpBirthDay = in.readLong();
        birthDay = tmpBirthDay == -1 ? null : new Date(tmpBirthDay);
        athleteType = in.readInt();
        int tmpUserShape = in.readInt();
        userShape = tmpUserShape == -1 ? null : UserShape.values()[tmpUserShape];
        int tmpUserGoal = in.readInt();
        userGoal = tmpUserGoal == -1 ? null : UserGoal.values()[tmpUserGoal];
        clothesWeight = in.readDouble();
        index = in.readInt();
        secret = in.readInt();
        indicateConfig = in.readParcelable(QNIndicateConfig.class.getClassLoader());
        measureFat = in.readByte() != 0;
        indicateDis= in.readByte() != 0;
        selfhood = in.readInt();
        adjustBodyAge = in.readByte() != 0;
        int tmpHeightDecision = in.readInt();
        heightDecision = tmpHeightDecision == -1 ? null : HeightDecision.values()[tmpHeightDecision];
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected Parcel
     * constructor.
     */
    public static final Creator<QNUser> CREATOR = new Creator<QNUser>() {
        @Override
        public QNUser createFromParcel(Parcel in) {
            return new QNUser(in);
        }

        @Override
        public QNUser[] newArray(int size) {
            return new QNUser[size];
        }
    };

    /**
     * Delegates to copy, so clone is shallow and falls back to returning this.
     */
    @Override
    protected Object clone() {
        return copy();
    }


}
