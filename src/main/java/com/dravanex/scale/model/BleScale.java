/*
 * Holds the properties and capability switches of one scale as plain fields, and moves them
 * between Android components through the Parcel mechanism. Each field has a getter and setter that
 * read or write it directly, with no checks. writeToParcel flattens every field into a fixed
 * sequence. The protected constructor (used by CREATOR) and readFromParcel read that same sequence
 * back, so all three must list the fields in the same order and with matching types. Booleans
 * travel as single bytes, the nullable isOpenMeasureFat as a tagged value, nested objects as
 * parcelables and the two unit enums as ordinals with -1 for null. toString renders the whole
 * state as JSON-like text.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.heightscale.model.HeightScaleWiFIInfo;
import com.dravanex.qnble.constant.LengthEnum;
import com.dravanex.qnble.constant.WeightUnitEnum;
import com.dravanex.scale.wsp.model.fuction.NewWspSupportFunction;

import java.util.Arrays;

/**
 * Silences unused-member warnings across the many accessors, several of which come in pairs that
 * touch the same field.
 */
@SuppressWarnings("unused")
public class BleScale implements Parcelable {

    /**
     * This and algorithm are stored and parceled as raw ints; nothing here checks or interprets
     * their range.
     */
    private int scaleCategory;
    private String mac;
    private int algorithm;
    private String modelId;
    private boolean isResistanceDisrupt;
    private boolean isSupportWSPEight;
    private boolean isSupportWSPReadDeviceInfo;
    private boolean isSupportWSPReadSN;
    /**
     * Raw bytes kept by reference; parceled with writeByteArray and read back with
     * createByteArray, which yields a new array, or null when null was written.
     */
    private byte[] firmwareData;
    private boolean isSupportBow;
    private boolean isQardioScale;
    /**
     * Coordinates are held as strings, not numbers, so no parsing or range check happens here; a
     * null string survives the parcel round trip as null.
     */
    private String longitude;
    private String latitude;
    private String deviceName;
    /**
     * Nested Parcelable objects: each is written with writeParcelable and restored with
     * readParcelable using the class loader of its own declared type, and a null reference comes
     * back as null.
     */
    private WSPWiFIInfo wspWiFIInfo;
    private HeightScaleWiFIInfo heightScaleWiFIInfo;
    private boolean isReadSN;
    private boolean isDelayScreenOff;
    private boolean isStartWifiScan;
    private boolean isSupportVisitorResistanceAdjust;
    private boolean isSupportIdentifyWeight;
    private boolean isSupportOverwriteResistance;
    private boolean tryJapanRouterMode;
    /**
     * Boxed so it can hold three states: true, false, or null for not set. It is the only flag
     * sent with writeValue/readValue rather than as a byte, so null survives the round trip
     * instead of collapsing to false.
     */
    private Boolean isOpenMeasureFat;
    private boolean isSupportUpdateUserInfoWithoutVisit;
    private boolean isCP30A;
    private boolean isSupportChangeScaleBodyAge;
    private boolean isUseResistanceEncrypt;
    private boolean isVaSupportBabyMeasure;
    private boolean isVaSupportBuzzer;
    /**
     * Shared by two accessor pairs, isIs18888Screen/setIs18888Screen and
     * is18888Screen/set18888Screen; either pair reads or writes this same field.
     */
    private boolean is18888Screen;
    private boolean isSupportSwitchMeasureFat;
    private boolean isEightScaleSupportQuadMethod;
    private boolean isVaSupportReadBattery;
    private boolean isVaSupportReadScaleUserInfo;
    private boolean isVaSupportSwitchStripLight;
    private boolean isSupportGravityPrecision;
    /**
     * Plain double that defaults to 0.0; stored and parceled with writeDouble/readDouble whether
     * or not isSupportGravityPrecision is set.
     */
    private double gravityPrecision;

    private WspOTAInfo wspOTAInfo;

    private NewWspSupportFunction newWspSupportFunction;

    /**
     * Both unit fields are parceled by enum ordinal, with -1 standing for null; reordering or
     * inserting constants in WeightUnitEnum or LengthEnum changes which constant a written number
     * maps back to.
     */
    private WeightUnitEnum curShowWeightUnit;
    private LengthEnum curShowLengthUnit;

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public boolean isResistanceDisrupt() {
        return isResistanceDisrupt;
    }

    public void setResistanceDisrupt(boolean resistanceDisrupt) {
        isResistanceDisrupt = resistanceDisrupt;
    }

    public boolean isSupportWSPEight() {
        return isSupportWSPEight;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * object and in what is later parceled.
     */
    public byte[] getFirmwareData() {
        return firmwareData;
    }

    /**
     * Keeps the passed array by reference; later edits to it by the caller change this object's
     * bytes too.
     */
    public void setFirmwareData(byte[] firmwareData) {
        this.firmwareData = firmwareData;
    }

    public void setSupportWSPEight(boolean supportWSPEight) {
        isSupportWSPEight = supportWSPEight;
    }

    public boolean isSupportBow() {
        return isSupportBow;
    }

    public void setSupportBow(boolean supportBow) {
        isSupportBow = supportBow;
    }

    public boolean isQardioScale() {
        return isQardioScale;
    }

    public void setQardioScale(boolean qardioScale) {
        isQardioScale = qardioScale;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public WSPWiFIInfo getWspWiFIInfo() {
        return wspWiFIInfo;
    }

    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) {
        this.wspWiFIInfo = wspWiFIInfo;
    }

    public HeightScaleWiFIInfo getHeightScaleWiFIInfo() {
        return heightScaleWiFIInfo;
    }

    public void setHeightScaleWiFIInfo(HeightScaleWiFIInfo heightScaleWiFIInfo) {
        this.heightScaleWiFIInfo = heightScaleWiFIInfo;
    }

    public boolean isReadSN() {
        return isReadSN;
    }

    public void setReadSN(boolean readSN) {
        isReadSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return isDelayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        isDelayScreenOff = delayScreenOff;
    }

    public boolean isStartWifiScan() {
        return isStartWifiScan;
    }

    public void setStartWifiScan(boolean startWifiScan) {
        isStartWifiScan = startWifiScan;
    }

    public boolean isSupportVisitorResistanceAdjust() {
        return isSupportVisitorResistanceAdjust;
    }

    public void setSupportVisitorResistanceAdjust(boolean supportVisitorResistanceAdjust) {
        isSupportVisitorResistanceAdjust = supportVisitorResistanceAdjust;
    }

    public boolean isSupportIdentifyWeight() {
        return isSupportIdentifyWeight;
    }

    public void setSupportIdentifyWeight(boolean supportIdentifyWeight) {
        isSupportIdentifyWeight = supportIdentifyWeight;
    }

    public NewWspSupportFunction getNewWspSupportFunction() {
        return newWspSupportFunction;
    }

    public void setNewWspSupportFunction(NewWspSupportFunction newWspSupportFunction) {
        this.newWspSupportFunction = newWspSupportFunction;
    }

    public WeightUnitEnum getCurShowWeightUnit() {
        return curShowWeightUnit;
    }

    public void setCurShowWeightUnit(WeightUnitEnum curShowUnit) {
        this.curShowWeightUnit = curShowUnit;
    }

    public LengthEnum getCurShowLengthUnit() {
        return curShowLengthUnit;
    }

    public void setCurShowLengthUnit(LengthEnum curShowLengthUnit) {
        this.curShowLengthUnit = curShowLengthUnit;
    }

    public boolean isSupportOverwriteResistance() {
        return isSupportOverwriteResistance;
    }

    public void setSupportOverwriteResistance(boolean supportOverwriteResistance) {
        isSupportOverwriteResistance = supportOverwriteResistance;
    }

    public boolean isTryJapanRouterMode() {
        return tryJapanRouterMode;
    }

    public void setTryJapanRouterMode(boolean tryJapanRouterMode) {
        this.tryJapanRouterMode = tryJapanRouterMode;
    }

    /**
     * Returns the boxed value, which may be null; assigning a null result to a primitive boolean
     * throws NullPointerException on unboxing.
     */
    public Boolean getOpenMeasureFat() {
        return isOpenMeasureFat;
    }

    /**
     * Accepts null to mark the setting as not chosen; that null is kept through parceling.
     */
    public void setOpenMeasureFat(Boolean openMeasureFat) {
        isOpenMeasureFat = openMeasureFat;
    }

    public boolean isSupportUpdateUserInfoWithoutVisit() {
        return isSupportUpdateUserInfoWithoutVisit;
    }

    public void setSupportUpdateUserInfoWithoutVisit(boolean supportUpdateUserInfoWithoutVisit) {
        isSupportUpdateUserInfoWithoutVisit = supportUpdateUserInfoWithoutVisit;
    }

    public boolean isSupportWSPReadDeviceInfo() {
        return isSupportWSPReadDeviceInfo;
    }

    public boolean isSupportWSPReadSN() {
        return isSupportWSPReadSN;
    }

    public void setSupportWSPReadSN(boolean supportWSPReadSN) {
        isSupportWSPReadSN = supportWSPReadSN;
    }

    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) {
        isSupportWSPReadDeviceInfo = supportWSPReadDeviceInfo;
    }

    public boolean isCP30A() {
        return isCP30A;
    }

    public void setCP30A(boolean CP30A) {
        isCP30A = CP30A;
    }

    public boolean isSupportChangeScaleBodyAge() {
        return isSupportChangeScaleBodyAge;
    }

    public void setSupportChangeScaleBodyAge(boolean supportChangeScaleBodyAge) {
        isSupportChangeScaleBodyAge = supportChangeScaleBodyAge;
    }

    public boolean isUseResistanceEncrypt() {
        return isUseResistanceEncrypt;
    }

    public void setUseResistanceEncrypt(boolean useResistanceEncrypt) {
        isUseResistanceEncrypt = useResistanceEncrypt;
    }

    public boolean isVaSupportBabyMeasure() {
        return isVaSupportBabyMeasure;
    }

    public void setVaSupportBabyMeasure(boolean vaSupportBabyMeasure) {
        isVaSupportBabyMeasure = vaSupportBabyMeasure;
    }

    public boolean isVaSupportBuzzer() {
        return isVaSupportBuzzer;
    }

    public void setVaSupportBuzzer(boolean vaSupportBuzzer) {
        isVaSupportBuzzer = vaSupportBuzzer;
    }

    /**
     * Reads the same field as is18888Screen(), so both getters always return equal results.
     */
    public boolean isIs18888Screen() {
        return is18888Screen;
    }

    public void setIs18888Screen(boolean is18888Screen) {
        this.is18888Screen = is18888Screen;
    }

    public boolean is18888Screen() {
        return is18888Screen;
    }

    /**
     * Writes the same field as setIs18888Screen, so whichever of the two is called last wins.
     */
    public void set18888Screen(boolean is18888Screen) {
        this.is18888Screen = is18888Screen;
    }

    public WspOTAInfo getWspOTAInfo() {
        return wspOTAInfo;
    }

    public void setWspOTAInfo(WspOTAInfo wspOTAInfo) {
        this.wspOTAInfo = wspOTAInfo;
    }

    public boolean isSupportSwitchMeasureFat() {
        return isSupportSwitchMeasureFat;
    }

    public void setSupportSwitchMeasureFat(boolean supportSwitchMeasureFat) {
        isSupportSwitchMeasureFat = supportSwitchMeasureFat;
    }

    public boolean isEightScaleSupportQuadMethod() {
        return isEightScaleSupportQuadMethod;
    }

    public void setEightScaleSupportQuadMethod(boolean eightScaleSupportQuadMethod) {
        isEightScaleSupportQuadMethod = eightScaleSupportQuadMethod;
    }

    public boolean isVaSupportReadBattery() {
        return isVaSupportReadBattery;
    }

    public void setVaSupportReadBattery(boolean vaSupportReadBattery) {
        isVaSupportReadBattery = vaSupportReadBattery;
    }

    public boolean isVaSupportReadScaleUserInfo() {
        return isVaSupportReadScaleUserInfo;
    }

    public void setVaSupportReadScaleUserInfo(boolean vaSupportReadScaleUserInfo) {
        isVaSupportReadScaleUserInfo = vaSupportReadScaleUserInfo;
    }

    public boolean isVaSupportSwitchStripLight() {
        return isVaSupportSwitchStripLight;
    }

    public void setVaSupportSwitchStripLight(boolean vaSupportSwitchStripLight) {
        isVaSupportSwitchStripLight = vaSupportSwitchStripLight;
    }

    public boolean isSupportGravityPrecision() {
        return isSupportGravityPrecision;
    }

    public void setSupportGravityPrecision(boolean supportGravityPrecision) {
        isSupportGravityPrecision = supportGravityPrecision;
    }

    public double getGravityPrecision() {
        return gravityPrecision;
    }

    public void setGravityPrecision(double gravityPrecision) {
        this.gravityPrecision = gravityPrecision;
    }

    @Override
    public String toString() {
        // Builds JSON-like text by concatenation. String fields and the two unit enums are wrapped
        // in double quotes as they are, so a null appears as "null" inside quotes, while booleans
        // and numbers are bare. firmwareData goes through Arrays.toString, so bytes 1 and 2 give
        // [1, 2] and a null array gives null. Nested objects print through their own toString, or
        // as null.
        return "{" + "\"BleScale\": " + "{"
                + "\"scaleCategory\":" + scaleCategory
                + ", \"mac\": " + "\"" + mac + '"'
                + ", \"algorithm\":" + algorithm
                + ", \"modelId\": " + "\"" + modelId + '"'
                + ", \"isResistanceDisrupt\":" + isResistanceDisrupt
                + ", \"isSupportWSPEight\":" + isSupportWSPEight
                + ", \"isSupportWSPReadDeviceInfo\":" + isSupportWSPReadDeviceInfo
                + ", \"isSupportWSPReadSN\":" + isSupportWSPReadSN
                + ", \"firmwareData\":" + Arrays.toString(firmwareData)
                + ", \"isSupportBow\":" + isSupportBow
                + ", \"isQardioScale\":" + isQardioScale
                + ", \"longitude\": " + "\"" + longitude + '"'
                + ", \"latitude\": " + "\"" + latitude + '"'
                + ", \"deviceName\": " + "\"" + deviceName + '"'
                + ", \"wspWiFIInfo\":" + wspWiFIInfo
                + ", \"heightScaleWiFIInfo\":" + heightScaleWiFIInfo
                + ", \"isReadSN\":" + isReadSN
                + ", \"isDelayScreenOff\":" + isDelayScreenOff
                + ", \"isStartWifiScan\":" + isStartWifiScan
                + ", \"isSupportVisitorResistanceAdjust\":" + isSupportVisitorResistanceAdjust
                + ", \"isSupportIdentifyWeight\":" + isSupportIdentifyWeight
                + ", \"isSupportOverwriteResistance\":" + isSupportOverwriteResistance
                + ", \"tryJapanRouterMode\":" + tryJapanRouterMode
                + ", \"isOpenMeasureFat\":" + isOpenMeasureFat
                + ", \"isSupportUpdateUserInfoWithoutVisit\":" + isSupportUpdateUserInfoWithoutVisit
                + ", \"isCP30A\":" + isCP30A
                + ", \"isSupportChangeScaleBodyAge\":" + isSupportChangeScaleBodyAge
                + ", \"isUseResistanceEncrypt\":" + isUseResistanceEncrypt
                + ", \"isVaSupportBabyMeasure\":" + isVaSupportBabyMeasure
                + ", \"isVaSupportBuzzer\":" + isVaSupportBuzzer
                + ", \"is18888Screen\":" + is18888Screen
                + ", \"isSupportSwitchMeasureFat\":" + isSupportSwitchMeasureFat
                + ", \"isEightScaleSupportQuadMethod\":" + isEightScaleSupportQuadMethod
                + ", \"isVaSupportReadBattery\":" + isVaSupportReadBattery
                + ", \"isVaSupportReadScaleUserInfo\":" + isVaSupportReadScaleUserInfo
                + ", \"isVaSupportSwitchStripLight\":" + isVaSupportSwitchStripLight
                + ", \"isSupportGravityPrecision\":" + isSupportGravityPrecision
                + ", \"gravityPrecision\":" + gravityPrecision
                + ", \"wspOTAInfo\":" + wspOTAInfo
                + ", \"newWspSupportFunction\":" + newWspSupportFunction
                + ", \"curShowWeightUnit\": " + "\"" + curShowWeightUnit + '"'
                + ", \"curShowLengthUnit\": " + "\"" + curShowLengthUnit + '"'
                + "}" + "}";
    }

    /**
     * Required by the Parcelable contract; the platform uses it to rebuild instances from a parcel
     * and to allocate typed arrays.
     */
    public static final Creator<BleScale> CREATOR = new Creator<BleScale>() {
        @Override
        public BleScale createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which reads fields in the order
            // writeToParcel wrote them.
            return new BleScale(in);
        }

        @Override
        public BleScale[] newArray(int size) {
            // Creates no instances: every slot of the new array starts as null.
            return new BleScale[size];
        }
    };

    /**
     * Leaves every flag false and every number zero, and sets all references, including
     * isOpenMeasureFat and both units, to null.
     */
    public BleScale() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each read consumes data at the
     * parcel's current position, so reading out of order or skipping a field shifts every later
     * value onto the wrong data.
     */
    protected BleScale(Parcel in) {
        scaleCategory = in.readInt();
        mac = in.readString();
        algorithm = in.readInt();
        modelId = in.readString();
        // A flag is true for any nonzero byte; writeToParcel only writes 1 or 0.
        isResistanceDisrupt = in.readByte() != 0;
        isSupportWSPEight = in.readByte() != 0;
        isSupportWSPReadDeviceInfo = in.readByte() != 0;
        isSupportWSPReadSN = in.readByte() != 0;
        firmwareData = in.createByteArray();
        isSupportBow = in.readByte() != 0;
        isQardioScale = in.readByte() != 0;
        longitude = in.readString();
        latitude = in.readString();
        deviceName = in.readString();
        wspWiFIInfo = in.readParcelable(WSPWiFIInfo.class.getClassLoader());
        heightScaleWiFIInfo = in.readParcelable(HeightScaleWiFIInfo.class.getClassLoader());
        isReadSN = in.readByte() != 0;
        isDelayScreenOff = in.readByte() != 0;
        isStartWifiScan = in.readByte() != 0;
        isSupportVisitorResistanceAdjust = in.readByte() != 0;
        isSupportIdentifyWeight = in.readByte() != 0;
        isSupportOverwriteResistance = in.readByte() != 0;
        tryJapanRouterMode = in.readByte() != 0;
        // readValue returns the tagged object that writeValue stored, a Boolean or null, which is
        // cast back here.
        isOpenMeasureFat = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isSupportUpdateUserInfoWithoutVisit = in.readByte() != 0;
        isCP30A = in.readByte() != 0;
        isSupportChangeScaleBodyAge = in.readByte() != 0;
        isUseResistanceEncrypt = in.readByte() != 0;
        isVaSupportBabyMeasure = in.readByte() != 0;
        isVaSupportBuzzer = in.readByte() != 0;
        is18888Screen = in.readByte() != 0;
        isSupportSwitchMeasureFat = in.readByte() != 0;
        isEightScaleSupportQuadMethod = in.readByte() != 0;
        isVaSupportReadBattery = in.readByte() != 0;
        isVaSupportReadScaleUserInfo = in.readByte() != 0;
        isVaSupportSwitchStripLight = in.readByte() != 0;
        isSupportGravityPrecision = in.readByte() != 0;
        gravityPrecision = in.readDouble();
        wspOTAInfo = in.readParcelable(WspOTAInfo.class.getClassLoader());
        newWspSupportFunction = in.readParcelable(NewWspSupportFunction.class.getClassLoader());
        // Reverses the ordinal encoding: -1 gives null, and any other number indexes values(), so
        // 2 gives the third declared constant. A number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        int tmpCurShowUnit = in.readInt();
        curShowWeightUnit = tmpCurShowUnit == -1 ? null : WeightUnitEnum.values()[tmpCurShowUnit];
        int tmpCurShowLengthUnit = in.readInt();
        curShowLengthUnit = tmpCurShowLengthUnit == -1 ? null : LengthEnum.values()[tmpCurShowLengthUnit];
    }

    /**
     * Fills an existing instance from a parcel using the same sequence as the protected
     * constructor, overwriting every field. The parcel must be positioned at the start of data
     * written by writeToParcel. Any change to the field order must be made here, in the
     * constructor and in writeToParcel together.
     */
    public void readFromParcel(Parcel in) {
        scaleCategory = in.readInt();
        mac = in.readString();
        algorithm = in.readInt();
        modelId = in.readString();
        isResistanceDisrupt = in.readByte() != 0;
        isSupportWSPEight = in.readByte() != 0;
        isSupportWSPReadDeviceInfo = in.readByte() != 0;
        isSupportWSPReadSN = in.readByte() != 0;
        firmwareData = in.createByteArray();
        isSupportBow = in.readByte() != 0;
        isQardioScale = in.readByte() != 0;
        longitude = in.readString();
        latitude = in.readString();
        deviceName = in.readString();
        wspWiFIInfo = in.readParcelable(WSPWiFIInfo.class.getClassLoader());
        heightScaleWiFIInfo = in.readParcelable(HeightScaleWiFIInfo.class.getClassLoader());
        isReadSN = in.readByte() != 0;
        isDelayScreenOff = in.readByte() != 0;
        isStartWifiScan = in.readByte() != 0;
        isSupportVisitorResistanceAdjust = in.readByte() != 0;
        isSupportIdentifyWeight = in.readByte() != 0;
        isSupportOverwriteResistance = in.readByte() != 0;
        tryJapanRouterMode = in.readByte() != 0;
        isOpenMeasureFat = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isSupportUpdateUserInfoWithoutVisit = in.readByte() != 0;
        isCP30A = in.readByte() != 0;
        isSupportChangeScaleBodyAge = in.readByte() != 0;
        isUseResistanceEncrypt = in.readByte() != 0;
        isVaSupportBabyMeasure = in.readByte() != 0;
        isVaSupportBuzzer = in.readByte() != 0;
        is18888Screen = in.readByte() != 0;
        isSupportSwitchMeasureFat = in.readByte() != 0;
        isEightScaleSupportQuadMethod = in.readByte() != 0;
        isVaSupportReadBattery = in.readByte() != 0;
        isVaSupportReadScaleUserInfo = in.readByte() != 0;
        isVaSupportSwitchStripLight = in.readByte() != 0;
        isSupportGravityPrecision = in.readByte() != 0;
        gravityPrecision = in.readDouble();
        wspOTAInfo = in.readParcelable(WspOTAInfo.class.getClassLoader());
        newWspSupportFunction = in.readParcelable(NewWspSupportFunction.class.getClassLoader());
        // Same decoding as the constructor: -1 becomes null, and any other number is an index into
        // values().
        int tmpCurShowUnit = in.readInt();
        curShowWeightUnit = tmpCurShowUnit == -1 ? null : WeightUnitEnum.values()[tmpCurShowUnit];
        int tmpCurShowLengthUnit = in.readInt();
        curShowLengthUnit = tmpCurShowLengthUnit == -1 ? null : LengthEnum.values()[tmpCurShowLengthUnit];
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors in the marshalled data.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Defines the layout both readers expect, one entry per field. Adding, removing or moving a
     * line here without the same change in the constructor and readFromParcel misaligns every
     * value read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scaleCategory);
        // writeString accepts null, and the matching readString returns null for it.
        dest.writeString(mac);
        dest.writeInt(algorithm);
        dest.writeString(modelId);
        // Each boolean becomes one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isResistanceDisrupt ? 1 : 0));
        dest.writeByte((byte) (isSupportWSPEight ? 1 : 0));
        dest.writeByte((byte) (isSupportWSPReadDeviceInfo ? 1 : 0));
        dest.writeByte((byte) (isSupportWSPReadSN ? 1 : 0));
        // Writes the length followed by the content; a null array is written as a marker that
        // createByteArray turns back into null.
        dest.writeByteArray(firmwareData);
        dest.writeByte((byte) (isSupportBow ? 1 : 0));
        dest.writeByte((byte) (isQardioScale ? 1 : 0));
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(deviceName);
        // The caller's flags are passed through so nested objects are written under the same
        // context.
        dest.writeParcelable(wspWiFIInfo, flags);
        dest.writeParcelable(heightScaleWiFIInfo, flags);
        dest.writeByte((byte) (isReadSN ? 1 : 0));
        dest.writeByte((byte) (isDelayScreenOff ? 1 : 0));
        dest.writeByte((byte) (isStartWifiScan ? 1 : 0));
        dest.writeByte((byte) (isSupportVisitorResistanceAdjust ? 1 : 0));
        dest.writeByte((byte) (isSupportIdentifyWeight ? 1 : 0));
        dest.writeByte((byte) (isSupportOverwriteResistance ? 1 : 0));
        dest.writeByte((byte) (tryJapanRouterMode ? 1 : 0));
        // writeValue tags the value with its type, which lets a null Boolean be written and read
        // back as null.
        dest.writeValue(isOpenMeasureFat);
        dest.writeByte((byte) (isSupportUpdateUserInfoWithoutVisit ? 1 : 0));
        dest.writeByte((byte) (isCP30A ? 1 : 0));
        dest.writeByte((byte) (isSupportChangeScaleBodyAge ? 1 : 0));
        dest.writeByte((byte) (isUseResistanceEncrypt ? 1 : 0));
        dest.writeByte((byte) (isVaSupportBabyMeasure ? 1 : 0));
        dest.writeByte((byte) (isVaSupportBuzzer ? 1 : 0));
        dest.writeByte((byte) (is18888Screen ? 1 : 0));
        dest.writeByte((byte) (isSupportSwitchMeasureFat ? 1 : 0));
        dest.writeByte((byte) (isEightScaleSupportQuadMethod ? 1 : 0));
        dest.writeByte((byte) (isVaSupportReadBattery ? 1 : 0));
        dest.writeByte((byte) (isVaSupportReadScaleUserInfo ? 1 : 0));
        dest.writeByte((byte) (isVaSupportSwitchStripLight ? 1 : 0));
        dest.writeByte((byte) (isSupportGravityPrecision ? 1 : 0));
        // Written as a full double, so the value comes back bit for bit.
        dest.writeDouble(gravityPrecision);
        dest.writeParcelable(wspOTAInfo, flags);
        dest.writeParcelable(newWspSupportFunction, flags);
        // Encodes each unit enum by ordinal, or -1 for null. A null weight unit writes -1, and a
        // unit that is the first declared constant writes 0. The readers turn these numbers back
        // into constants with values().
        dest.writeInt(curShowWeightUnit == null ? -1 : curShowWeightUnit.ordinal());
        dest.writeInt(curShowLengthUnit == null ? -1 : curShowLengthUnit.ordinal());
    }
}
