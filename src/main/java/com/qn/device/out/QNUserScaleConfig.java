/*
 * Holds the settings for a scale session and lets Android pass them between components as a
 * Parcelable. Those settings are the users to sync or delete, the current user, behaviour flags,
 * Wi-Fi and OTA sub-configs, area type, buzzer mode, OTA URL and data encryption key.
 * writeToParcel writes the fields in one fixed order, and readFromParcel and the Parcel
 * constructor read them back in that same order. A new field must therefore be added at the same
 * position in all three, or every later field is read from the wrong bytes. Booleans travel as one
 * byte each and the buzzer mode as its enum ordinal.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.qn.device.constant.QNBuzzerMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A new instance starts with an empty deleteUsers list, buzzerMode DEFAULT and the preset otaUrl
 * and encryption values. wifiConfig, userlist, curUser and otaConfig stay null until set, and
 * every boolean and qnAreaType start as false and 0.
 */
public class QNUserScaleConfig implements Parcelable {

    /**
     * 默认的wifi联网配网的秘钥  Default wifi networking key
     */
    private static final String DEFAULT_WIFI_ENCRYPTION = "REPLACE_WITH_KEY";


    /**
     * wifi　联网配网信息 wifi Networking with Network Information
     */
    private QNWiFiConfig wifiConfig;

    /**
     * 需要删除的用户 Users to delete
     */
    private List<Integer> deleteUsers = new ArrayList<>();

    /**
     * 需要同步到秤上的用户集合 Users to sync to the scale
     */
    private List<QNUser> userlist;

    /**
     * 当前用户 Current user
     */
    private QNUser curUser;

    /**
     * 是否是注册新用户 Whether to register a new user
     */
    private boolean isRegist;

    /**
     * 是否发生了变化 Whether a change occurred
     */
    private boolean isChange;

    /**
     * 是否是访客模式 Is the visitor mode
     */
    private boolean isVisitor;

    /**
     * 测量数据后是否延时息屏 After measuring the data, whether to turn off the screen with a delay
     */
    private boolean isDelayScreenOff;

    /**
     * May stay null: writeParcelable records a null marker and readParcelable turns it back into
     * null, so the receiver must handle a missing OTA config.
     */
    private QNBleOTAConfig otaConfig;

    /**
     * 是否读取体脂秤SN  Whether to read the fat scale SN
     */
    private boolean isReadSN;

    /**
     * 是否关闭体脂测量  Whether to shut down fat measurement
     */
    private boolean isCloseMeasureFat;

    /**
     * 是否长时间有效 Whether long-time validity is enabled
     */
    private boolean isLongTimeValid;

    /**
     * SDK地区类型  SDK area type
     */
    private int qnAreaType;

    /**
     * 是否是抱婴秤 Is the baby holding scale
     */
    private boolean isBabyCarryingModel;

    /**
     * 品牌蜂鸣器模式
     */
    private QNBuzzerMode buzzerMode = QNBuzzerMode.DEFAULT;

    /**
     * 固件升级地址 Firmware upgrade address
     */
    private String otaUrl = "https://ota.vendor.example";
    /**
     * 数据加密秘钥 Data encryption key
     */
    private String encryption = DEFAULT_WIFI_ENCRYPTION;

    /**
     * Leaves all fields at their initializer defaults; the protected Parcel constructor is the
     * other way to build an instance.
     */
    public QNUserScaleConfig() {
    }

    @Override
    public String toString() {
        // Builds a JSON-shaped string by plain concatenation. Nested objects and lists appear
        // through their own toString, String values are placed between quotes without escaping,
        // and a null otaUrl or encryption prints as the text null inside quotes.
        return "{" +
                "\"QNUserScaleConfig\": {" +
                "\"wifiConfig\":" + wifiConfig +
                ", \"deleteUsers\":" + deleteUsers +
                ", \"userlist\":" + userlist +
                ", \"curUser\":" + curUser +
                ", \"isRegist\":" + isRegist +
                ", \"isChange\":" + isChange +
                ", \"otaUrl\": \"" + otaUrl + '\"' +
                ", \"encryption\": \"" + encryption + '\"' +
                ", \"isVisitor\":" + isVisitor +
                ", \"isDelayScreenOff\":" + isDelayScreenOff +
                ", \"otaConfig\":" + otaConfig +
                ", \"isReadSN\":" + isReadSN +
                ", \"isCloseMeasureFat\":" + isCloseMeasureFat +
                ", \"isLongTimeValid\":" + isLongTimeValid +
                ", \"qnAreaType\":" + qnAreaType +
                ", \"isBabyCarryingModel\":" + isBabyCarryingModel +
                ", \"buzzerMode\": \"" + buzzerMode + '\"' +
                '}' +
                '}';
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference show up
     * here; getDeleteUsers hands out the same live list.
     */
    public void setDeleteUsers(List<Integer> deleteUsers) {
        this.deleteUsers = deleteUsers;
    }

    public List<QNUser> getUserlist() {
        return userlist;
    }

    /**
     * Kept by reference like deleteUsers; it is parceled with writeTypedList and rebuilt with
     * QNUser.CREATOR, so its elements must be QNUser instances.
     */
    public void setUserlist(List<QNUser> userlist) {
        this.userlist = userlist;
    }

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isRegist() {
        return isRegist;
    }

    public void setRegist(boolean regist) {
        isRegist = regist;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    public boolean isDelayScreenOff() {
        return isDelayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        isDelayScreenOff = delayScreenOff;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public boolean isReadSN() {
        return isReadSN;
    }

    public void setReadSN(boolean readSN) {
        isReadSN = readSN;
    }

    public boolean isCloseMeasureFat() {
        return isCloseMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        isCloseMeasureFat = closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return isLongTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        isLongTimeValid = longTimeValid;
    }

    public int getQnAreaType() {
        return qnAreaType;
    }

    public void setQnAreaType(int qnAreaType) {
        this.qnAreaType = qnAreaType;
    }

    public boolean isBabyCarryingModel() {
        return isBabyCarryingModel;
    }

    public void setBabyCarryingModel(boolean babyCarryingModel) {
        isBabyCarryingModel = babyCarryingModel;
    }

    public QNBuzzerMode getBuzzerMode() {
        return buzzerMode;
    }

    public void setBuzzerMode(QNBuzzerMode buzzerMode) {
        this.buzzerMode = buzzerMode;
    }

    /**
     * Returns 0 because none of the written fields are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with readFromParcel and the Parcel constructor:
        // nested Parcelables, the delete list, the typed user list and the current user come
        // first, then flags, strings and ints interleaved exactly as below.
        dest.writeParcelable(this.wifiConfig, flags);
        dest.writeList(this.deleteUsers);
        dest.writeTypedList(this.userlist);
        dest.writeParcelable(this.curUser, flags);
        // Each boolean becomes one byte, 1 for true and 0 for false; the readers turn any non-zero
        // byte back into true.
        dest.writeByte(this.isRegist ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChange ? (byte) 1 : (byte) 0);
        dest.writeString(this.otaUrl);
        dest.writeString(this.encryption);
        dest.writeByte(this.isVisitor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDelayScreenOff ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.otaConfig, flags);
        dest.writeByte(this.isReadSN ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCloseMeasureFat ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLongTimeValid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.qnAreaType);
        dest.writeByte(this.isBabyCarryingModel ? (byte) 1 : (byte) 0);
        // Stores the enum ordinal, or -1 for a null mode, so the parceled number depends on the
        // declaration order of the QNBuzzerMode constants on both sides.
        dest.writeInt(this.buzzerMode == null ? -1 : this.buzzerMode.ordinal());
    }

    /**
     * Refills this existing instance from a parcel written by writeToParcel, overwriting every
     * field with the same sequence of reads the Parcel constructor uses; the two must be kept
     * identical.
     */
    public void readFromParcel(Parcel source) {
        this.wifiConfig = source.readParcelable(QNWiFiConfig.class.getClassLoader());
        // A fresh list is needed because readList adds into the list it is given; reusing the old
        // one would keep its previous entries in front of the parceled ones.
        this.deleteUsers = new ArrayList<Integer>();
        source.readList(this.deleteUsers, Integer.class.getClassLoader());
        this.userlist = source.createTypedArrayList(QNUser.CREATOR);
        this.curUser = source.readParcelable(QNUser.class.getClassLoader());
        this.isRegist = source.readByte() != 0;
        this.isChange = source.readByte() != 0;
        this.otaUrl = source.readString();
        this.encryption = source.readString();
        this.isVisitor = source.readByte() != 0;
        this.isDelayScreenOff = source.readByte() != 0;
        this.otaConfig = source.readParcelable(QNBleOTAConfig.class.getClassLoader());
        this.isReadSN = source.readByte() != 0;
        this.isCloseMeasureFat = source.readByte() != 0;
        this.isLongTimeValid = source.readByte() != 0;
        this.qnAreaType = source.readInt();
        this.isBabyCarryingModel = source.readByte() != 0;
        int tmpBuzzerMode = source.readInt();
        // -1 restores null; any other value indexes QNBuzzerMode.values(), so a number outside
        // that array throws ArrayIndexOutOfBoundsException.
        this.buzzerMode = tmpBuzzerMode == -1 ? null : QNBuzzerMode.values()[tmpBuzzerMode];
    }

    /**
     * Used by CREATOR to build a new instance: field initializers run first, then every field is
     * overwritten in the writeToParcel order.
     */
    protected QNUserScaleConfig(Parcel in) {
        this.wifiConfig = in.readParcelable(QNWiFiConfig.class.getClassLoader());
        this.deleteUsers = new ArrayList<Integer>();
        in.readList(this.deleteUsers, Integer.class.getClassLoader());
        this.userlist = in.createTypedArrayList(QNUser.CREATOR);
        this.curUser = in.readParcelable(QNUser.class.getClassLoader());
        this.isRegist = in.readByte() != 0;
        this.isChange = in.readByte() != 0;
        this.otaUrl = in.readString();
        this.encryption = in.readString();
        this.isVisitor = in.readByte() != 0;
        this.isDelayScreenOff = in.readByte() != 0;
        this.otaConfig = in.readParcelable(QNBleOTAConfig.class.getClassLoader());
        this.isReadSN = in.readByte() != 0;
        this.isCloseMeasureFat = in.readByte() != 0;
        this.isLongTimeValid = in.readByte() != 0;
        this.qnAreaType = in.readInt();
        this.isBabyCarryingModel = in.readByte() != 0;
        int tmpBuzzerMode = in.readInt();
        this.buzzerMode = tmpBuzzerMode == -1 ? null : QNBuzzerMode.values()[tmpBuzzerMode];
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a parcel.
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * empty typed array.
     */
    public static final Parcelable.Creator<QNUserScaleConfig> CREATOR = new Parcelable.Creator<QNUserScaleConfig>() {
        @Override
        public QNUserScaleConfig createFromParcel(Parcel source) {
            return new QNUserScaleConfig(source);
        }

        @Override
        public QNUserScaleConfig[] newArray(int size) {
            return new QNUserScaleConfig[size];
        }
    };
}
