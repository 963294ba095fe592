/*
 * Builds a scale description from a Bluetooth LE scan and passes it between Android components as
 * a Parcelable. An instance is filled in place in one of three ways: getBleDevice works from a
 * ScanResult, buildDevice parses raw advertisement bytes and then hands off to getBleDevice, and
 * initFromModel works from a model id and a MAC alone. getBleDevice first rejects devices that
 * don't match or are filtered out. It then looks up the name and protocol method in
 * DeviceConfigStore by model id, and maps the scale type from ScaleBleUtils onto a device type and
 * capability flags. writeToParcel, readFromParcel and the Parcel constructor share one fixed field
 * order.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.utils.ConvertUtils;
import com.dravanex.scale.constant.ScaleType;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.QNDisplayModuleType;
import com.qn.device.constant.QNScreenState;

import java.util.List;

import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.ScaleMatcher;
import sdk.core.internal.util.LogUtils;

public class QNBleDevice implements Parcelable {
    private String mac;  //mac地址
    /**
     * Stays "Scale" until getBleDevice or initFromModel replaces it with the model name that
     * DeviceConfigStore holds for modeId.
     */
    private String name = "Scale";  //设备名称
    /**
     * Key for the DeviceConfigStore lookups in getBleDevice and initFromModel; "0000" survives
     * only on an instance that neither method has filled.
     */
    private String modeId = "0000";
    private String bluetoothName;  //蓝牙名
    private int rssi;   //信号值
    private boolean supportWifi;  //是否支持接入Wi-Fi
    private boolean oneToOne; //是否一对一
    private boolean supportAdvancedMode;    //是否支持高级模式
    private int maxUserNum; //最大用户数量
    private int registeredUserNum; //已用用户数量
    private boolean supportEightElectrodes; //是否支持八电极
    private boolean supportBleOTA;      // ble升级
    private int firmwareVer;  // 固件版本
    private int hardwareVer;
    private int softwareVer;
    private boolean supportHttps; // 是否支持https
    private boolean supportReadDeviceInfo; //是否支持读取设备信息
    private boolean supportReadSN;        // 是否可以读取SN
    private boolean supportUpdateIdentifyWeight; //是否支持修改识别磅重
    private boolean supportControlFatMeasurement; //是否支持控制脂肪测量
    private boolean supportVisitorResistanceAdjust; //是否支持访客模式体脂校准
    /**
     * getBleDevice only ever switches this to SIMPLE; it never sets it back to DEFAULT.
     */
    private QNDisplayModuleType displayModuleType = QNDisplayModuleType.DEFAULT;
    private QNScreenState screenState = QNScreenState.OPEN;
    private boolean supportAdjustBodyAge;//是否支持调整体年龄
    private boolean supportBabyCarryingModel; //是否支持婴儿称量模式
    private boolean supportEncryptRes;   //是否支持电阻加密
    private boolean supportBuzzer;       //是否支持蜂鸣器
    /**
     * Copied from the DeviceConfigStore entry for modeId, not read from the advertisement.
     */
    private int protocolMethod;      //协议处理器方式
    /**
     * Raw type code from ScaleBleUtils.checkScaleType; it picks the getBleDevice branch and feeds
     * every is...Scale helper except isUserScale.
     */
    private int scaleType;
    private boolean supportPregnantMode; //是否支持孕妇称
    private boolean supportBow;
    /**
     * Default 100 matches the fallback branch of getBleDevice; isUserScale is true only when this
     * is 140.
     */
    private int deviceType = 100;


    /**
     * Package-private, so callers inside the package create an empty instance and then fill it
     * through getBleDevice, buildDevice or initFromModel.
     */
    QNBleDevice() {
    }

    /**
     * Reads the screen state from byte index 3 of the first manufacturer-specific data entry; any
     * missing data, short array or unknown value yields OPEN.
     */
    private QNScreenState parseScreenState(ScanRecord scanRecord) {
        SparseArray<byte[]> manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
        if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
            // valueAt(0) takes the first entry whatever its manufacturer id, so any other entries
            // are ignored.
            byte[] manufacturerData = manufacturerSpecificData.valueAt(0);
            // Length must be at least 4 so that index 3 exists; for example a payload ending in
            // byte 2 at index 3 yields NEW_MODE_OPEN.
            if (manufacturerData != null && manufacturerData.length > 3) {
                byte screenStatus = manufacturerData[3];
                if (screenStatus == 0) {
                    return QNScreenState.OPEN;
                } else if (screenStatus == 1) {
                    return QNScreenState.CLOSE;
                } else if (screenStatus == 2) {
                    return QNScreenState.NEW_MODE_OPEN;
                } else if (screenStatus == 3) {
                    return QNScreenState.NEW_MODE_CLOSE;
                }
            }
        }
        // Fallback for absent data, payloads of three bytes or fewer, and status bytes other than
        // 0 to 3.
        return QNScreenState.OPEN;
    }

    /**
     * 判断是否为需要过滤的SEB设备
     */
    private boolean shouldFilterDevice(ScanResult scanResult) {
        // The local name "SEB-Scale" is filtered without any model check.
        if ("SEB-Scale".equals(scanResult.getLocalName())) {
            return true;
        }
        String internalModel = ScaleBleUtils.decodeInternalModel(scanResult);
        boolean isSEB = false;
        for (String sebModel : BleConst.SEB_INTERNAL_MODEL_LIST) {
            if (sebModel.equals(internalModel)) {
                isSEB = true;
                break;
            }
        }
        // Otherwise the device is filtered only when both conditions hold: its decoded internal
        // model is in SEB_INTERNAL_MODEL_LIST and it advertises the default scale name. A listed
        // model with any other name passes.
        if (!isSEB) return false;
        return BleConst.DEFAULT_BLE_SCALE_NAME.equals(scanResult.getLocalName());
    }


    /**
     * 根据扫描结果填充设备信息，不匹配时返回null
     */
    public QNBleDevice getBleDevice(ScanResult scanResult) {
        // Same match test as in buildDevice: the device must be a recognised scale of one of the
        // three kinds and must also pass isAllowedDevice.
        if ((ScaleBleUtils.isQNScale(scanResult) || ScaleMatcher.isFixedModelScale(scanResult) || ScaleMatcher.isCompatScale(scanResult)) && ScaleMatcher.isAllowedDevice(scanResult)) {
            // Every rejection below returns before any field is written, so a rejected scan leaves
            // this instance as it was.
            if (shouldFilterDevice(scanResult)) {
                LogUtils.warn("QNBleDevice", "SEB设备，需要过滤");
                return null;
            }

            if ("Homedics-Scale".equals(scanResult.getTruthLocalName())) {
                LogUtils.warn("QNBleDevice", "Homedics-Scale，需要过滤");
                return null;
            }

            List<String> deviceNameFilter = DeviceConfigStore.bleNameFilter;
            // An empty name filter accepts every name. For a list ["A"], a device advertising "B"
            // is rejected. The match is exact, against getLocalName rather than the true local
            // name.
            if (deviceNameFilter.size() > 0 && !deviceNameFilter.contains(scanResult.getLocalName())) {
                LogUtils.warn("QNBleDevice", "设备不在可连接的蓝牙名列表中 " + scanResult.getMac());
                return null;
            }

            mac = scanResult.getMac();

            if (ScaleMatcher.isFixedModelScale(scanResult)) {
                modeId = ScaleMatcher.FIXED_MODEL_ID;
            } else {
                // A compatible scale's model is the one its compat service data names
                modeId = ScaleMatcher.decodeCompatModelId(scanResult);
            }
            // name and protocolMethod come from the config for the modeId as set here; branches
            // 138, 139 and 144 decode the same modeId again.
            name = DeviceConfigStore.getConfig(modeId).getModel();
            String btName = scanResult.getDevice().getName();
            // Prefers the name the Android BluetoothDevice reports and falls back to the
            // advertised true local name when that is null.
            bluetoothName = btName == null ? scanResult.getTruthLocalName() : btName;
            rssi = scanResult.getRssi();
            screenState = parseScreenState(scanResult.getScanRecord());
            protocolMethod = DeviceConfigStore.getConfig(modeId).getMethod();
            int scaleType = ScaleBleUtils.checkScaleType(scanResult);
            // The field must be set before the branch chain, because isNormalPregnantScale in the
            // fallback branch reads this.scaleType, not the local variable.
            this.scaleType = scaleType;
            supportEncryptRes = ScaleBleUtils.isUseResistanceEncrypt(scanResult);
            // Only sets SIMPLE. An instance reused for another scan keeps SIMPLE even if the new
            // device lacks that screen.
            if (ScaleBleUtils.is18888Screen(scanResult)) {
                displayModuleType = QNDisplayModuleType.SIMPLE;
            }

            // Branches assign only some flags. Anything a branch leaves alone keeps its earlier
            // value: oneToOne, for example, is set true only for type 124 and is never cleared.
            if (scaleType == 120 || scaleType == 145) {
                deviceType = 120;
                supportWifi = false;
                supportAdvancedMode = false;
            } else if (scaleType == 121) {
                deviceType = 120;
                supportWifi = false;
                supportAdvancedMode = true;
            } else if (scaleType == 123) {
                deviceType = 130;
                supportWifi = false;
                supportAdvancedMode = false;
            } else if (scaleType == 101) {
                deviceType = 130;
                supportWifi = false;
                supportAdvancedMode = true;
            } else if (scaleType == 124) {
                deviceType = 120;
                oneToOne = true;
                supportWifi = false;
                supportAdvancedMode = true;
            } else if (scaleType == 131
                    || scaleType == 132
                    || scaleType == 133) {
                //wsp 为用户称
                deviceType = 140;
                supportWifi = true;
                supportAdvancedMode = true;
                int num = ScaleBleUtils.getWSPToTalNumber(scanResult);
                // A reported total of 0 becomes 8; any other value is used as is, so 5 stays 5.
                maxUserNum = num == 0 ? 8 : num;//为0时默认8个用户
                registeredUserNum = ScaleBleUtils.getWSPRegisterNumber(scanResult);
                supportBow = ScaleBleUtils.getWspSupportBow(scanResult);
                supportEightElectrodes = ScaleBleUtils.isWspSupportEight(scanResult);
                supportHttps = ScaleBleUtils.isWspsupportHttps(scanResult);
                supportReadDeviceInfo = ScaleBleUtils.isWspSupportReadDeviceInfo(scanResult);
                supportReadSN = ScaleBleUtils.isWspSupportReadSN(scanResult);
                supportUpdateIdentifyWeight = ScaleBleUtils.isWspSupportIdentifyWeight(scanResult);
                supportVisitorResistanceAdjust = ScaleBleUtils.isWspSupportVisitorResistanceAdjust(scanResult);
                String supportBleOTAValue = ScaleBleUtils.isWspSupportBleOTA(scanResult);
                // Any non-null value turns OTA support on; a null leaves the flag as it was rather
                // than clearing it.
                if (supportBleOTAValue != null) supportBleOTA = true;

                WspOTAInfo wspOTAInfo = ScaleBleUtils.getWspOTAInfo(scanResult);
                // The versions are only overwritten when OTA info decodes; otherwise they keep
                // their earlier values, which start at 0.
                if (wspOTAInfo != null) {
                    firmwareVer = wspOTAInfo.getCurrent_firmware_version();
                    hardwareVer = wspOTAInfo.getHardware_model();
                    softwareVer = wspOTAInfo.getScaleVersion();
                }
            } else if (scaleType == 138) {
                deviceType = 160;
                // Compatible scales decode their modeId as above.
                modeId = ScaleMatcher.decodeCompatModelId(scanResult);
                supportWifi = true;
            } else if (scaleType == ScaleType.SCALE_HEIGHT_CP30A) {
                deviceType = 160;
                supportWifi = false;
            } else if (scaleType == 139) {
                deviceType = 160;
                modeId = ScaleMatcher.decodeCompatModelId(scanResult);
                supportWifi = false;
            } else if (scaleType == 144) {
                deviceType = 160;
                modeId = ScaleMatcher.decodeCompatModelId(scanResult);
                // Wi-Fi support is read from the advertisement here, unlike the fixed values in
                // the neighbouring height-scale branches.
                supportWifi = ScaleBleUtils.isCompatHeightScaleSupportWifi(scanResult);
            } else if (scaleType == 127) {
                deviceType = 100;
                supportWifi = false;
                supportAdvancedMode = true;
                supportEightElectrodes = true;
            } else if (scaleType == 128 || scaleType == 143
                    || scaleType == 129) {
                deviceType = 140;
                supportWifi = false;
                supportAdvancedMode = true;
                supportAdjustBodyAge = ScaleBleUtils.isSupportChangeScaleBodyAge(scanResult);
                supportBabyCarryingModel = ScaleBleUtils.isVaSupportBabyMeasure(scanResult);
                supportBuzzer = ScaleBleUtils.isVaSupportBuzzer(scanResult);
            } else if (scaleType == 134) {
                deviceType = 140;
                supportWifi = false;
                supportAdvancedMode = true;
                supportEightElectrodes = true;
                supportVisitorResistanceAdjust = true;
                supportAdjustBodyAge = ScaleBleUtils.isSupportChangeScaleBodyAge(scanResult);
                supportBabyCarryingModel = ScaleBleUtils.isVaSupportBabyMeasure(scanResult);
                supportBuzzer = ScaleBleUtils.isVaSupportBuzzer(scanResult);
            } else {
                // Fallback for every unlisted type: device type 100 and advanced mode on. Wi-Fi is
                // on only for type 130, so type 130 gives true and type 135 gives false.
                deviceType = 100;
                supportWifi = scaleType == 130;
                supportAdvancedMode = true;
                // Pregnant mode depends on the scale being a fixed-model scale, not on the scale
                // type.
                supportPregnantMode = ScaleMatcher.isFixedModelScale(scanResult);
                // True only for types 135 and 142 among those that reach this branch.
                supportControlFatMeasurement = isNormalPregnantScale();
            }

        } else {
            return null;
        }
        // Returns this same mutated instance, not a copy, so callers holding an earlier reference
        // see the new values.
        return this;
    }

    /**
     * Fills the fields without scan data. name and bluetoothName both take the config's model
     * name. rssi, scaleType and the capability flags keep their current values, which are 0 and
     * false on a fresh instance, and deviceType stays 100 unless already changed.
     */
    protected QNBleDevice initFromModel(String modelId, String mac) {
        this.mac = mac;
        modeId = modelId;
        name = DeviceConfigStore.getConfig(modeId).getModel();
        bluetoothName = DeviceConfigStore.getConfig(modeId).getModel();
        protocolMethod = DeviceConfigStore.getConfig(modeId).getMethod();
        return this;
    }

    QNBleDevice buildDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Parses the raw advertisement bytes; a null result means nothing usable was decoded, and
        // null is returned before any field changes.
        ScanRecord record = ScanRecord.parseFromBytes(scanRecord);
        if (record == null) {
            LogUtils.error("QNBleDevice", "buildDevice--scanRecord为null");
            return null;
        }
        LogUtils.info("QNBleDevice", "buildDevice--广播数据：" + ConvertUtils.bytes2HexString(scanRecord));
        // The last ScanResult argument is passed as null; only the device, parsed record and rssi
        // are supplied.
        ScanResult scanResult = new ScanResult(device, record, rssi, null);
        // Repeats getBleDevice's match test so that non-matching scans are logged here.
        // getBleDevice still applies its own filters and may also return null.
        if ((ScaleBleUtils.isQNScale(scanResult) || ScaleMatcher.isFixedModelScale(scanResult) || ScaleMatcher.isCompatScale(scanResult)) && ScaleMatcher.isAllowedDevice(scanResult)) {
            LogUtils.info("QNBleDevice", "buildDevice 传入scanResult" + scanResult);
            return getBleDevice(scanResult);
        }
        LogUtils.info("QNBleDevice", "buildDevice--scanRecord不是SDK匹配的设备");
        return null;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isSupportWifi() {
        return supportWifi;
    }

    public void setSupportWifi(boolean supportWifi) {
        this.supportWifi = supportWifi;
    }

    public int getMaxUserNum() {
        return maxUserNum;
    }

    /**
     * Overrides the value getBleDevice derived from the advertisement; it is not written back to
     * the scale.
     */
    public void setMaxUserNum(int maxUserNum) {
        this.maxUserNum = maxUserNum;
    }

    public int getRegisteredUserNum() {
        return registeredUserNum;
    }

    public void setRegisteredUserNum(int registeredUserNum) {
        this.registeredUserNum = registeredUserNum;
    }

    public String getModeId() {
        return modeId;
    }


    public boolean isSupportEightElectrodes() {
        return supportEightElectrodes;
    }

    public void setSupportEightElectrodes(boolean supportEightElectrodes) {
        this.supportEightElectrodes = supportEightElectrodes;
    }

    int getProtocolMethod() {
        return protocolMethod;
    }

    public boolean getOneToOne() {
        return oneToOne;
    }

    boolean isSupportAdvancedMode() {
        return supportAdvancedMode;
    }

    protected int getScaleType() {
        return scaleType;
    }

    protected boolean isSupportVisitorResistanceAdjust() {
        return supportVisitorResistanceAdjust;
    }

    boolean isSupportPregnantMode() {
        return supportPregnantMode;
    }

    boolean isSupportBow() {
        return supportBow;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Changing this changes isUserScale, which tests only for 140.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isSupportHttps() {
        return supportHttps;
    }

    public boolean isSupportReadDeviceInfo() {
        return supportReadDeviceInfo;
    }

    public void setSupportReadDeviceInfo(boolean supportReadDeviceInfo) {
        this.supportReadDeviceInfo = supportReadDeviceInfo;
    }

    public boolean isSupportBleOTA() {
        return supportBleOTA;
    }

    public int getFirmwareVer() {
        return firmwareVer;
    }

    public int getHardwareVer() {
        return hardwareVer;
    }

    public int getSoftwareVer() {
        return softwareVer;
    }

    public boolean isSupportReadSN() {
        return supportReadSN;
    }

    public boolean isSupportUpdateIdentifyWeight() {
        return supportUpdateIdentifyWeight;
    }

    public void setSupportUpdateIdentifyWeight(boolean supportUpdateIdentifyWeight) {
        this.supportUpdateIdentifyWeight = supportUpdateIdentifyWeight;
    }

    public boolean isSupportControlFatMeasurement() {
        return supportControlFatMeasurement;
    }

    public void setSupportControlFatMeasurement(boolean supportControlFatMeasurement) {
        this.supportControlFatMeasurement = supportControlFatMeasurement;
    }

    public QNDisplayModuleType getDisplayModuleType() {
        return displayModuleType;
    }

    public QNScreenState getScreenState() {
        return screenState;
    }

    public boolean isSupportAdjustBodyAge() {
        return supportAdjustBodyAge;
    }

    public boolean isSupportBabyCarryingModel() {
        return supportBabyCarryingModel;
    }

    public boolean isSupportBuzzer() {
        return supportBuzzer;
    }

    public boolean isSupportEncryptRes() {
        return supportEncryptRes;
    }

    /**
     * Both types reach the fallback branch of getBleDevice, where this result sets
     * supportControlFatMeasurement.
     */
    public boolean isNormalPregnantScale() {
        return scaleType == 135
                || scaleType == 142;
    }

    /**
     * The same four types whose getBleDevice branches read body-age, baby and buzzer support.
     */
    public boolean isVaScale() {
        return scaleType == 128
                || scaleType == 129
                || scaleType == 134
                || scaleType == 143;
    }

    /**
     * 131 is one of three types that getBleDevice treats alike in its 140 branch; only this helper
     * tells it apart from 132 and 133.
     */
    public boolean isOldWspScale() {
        return scaleType == 131;
    }

    public boolean isNewWspScale() {
        return scaleType == 132 ||
                scaleType == 133;
    }

    /**
     * 判断是否是厨房称
     */
    public boolean isBleKitchen() {
        // Reads scaleType, not deviceType; type 101 gets device type 130 and advanced mode in
        // getBleDevice.
        return scaleType == 101;
    }

    /**
     * 判断是否是用户称
     */
    public boolean isUserScale() {
        // Depends only on deviceType, so it reflects setDeviceType and any value restored from a
        // Parcel.
        return deviceType == 140;
    }


    @Override
    public int describeContents() {
        // 0 marks that the parcel carries no file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mac);
        dest.writeString(this.name);
        dest.writeString(this.modeId);
        dest.writeString(this.bluetoothName);
        dest.writeInt(this.rssi);
        // Booleans travel as one byte each, 1 for true and 0 for false; readers treat any non-zero
        // byte as true.
        dest.writeByte(this.supportWifi ? (byte) 1 : (byte) 0);
        dest.writeByte(this.oneToOne ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportAdvancedMode ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxUserNum);
        dest.writeInt(this.registeredUserNum);
        dest.writeByte(this.supportEightElectrodes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBleOTA ? (byte) 1 : (byte) 0);
        dest.writeInt(this.firmwareVer);
        dest.writeInt(this.hardwareVer);
        dest.writeInt(this.softwareVer);
        dest.writeByte(this.supportHttps ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportReadDeviceInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportReadSN ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportUpdateIdentifyWeight ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportControlFatMeasurement ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportVisitorResistanceAdjust ? (byte) 1 : (byte) 0);
        // Enums travel as their ordinal, with -1 standing for null, so reordering the constants of
        // QNDisplayModuleType or QNScreenState changes how stored parcels decode.
        dest.writeInt(this.displayModuleType == null ? -1 : this.displayModuleType.ordinal());
        dest.writeInt(this.screenState == null ? -1 : this.screenState.ordinal());
        dest.writeByte(this.supportAdjustBodyAge ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBabyCarryingModel ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportEncryptRes ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBuzzer ? (byte) 1 : (byte) 0);
        dest.writeInt(protocolMethod);
        dest.writeInt(this.scaleType);
        dest.writeByte(this.supportPregnantMode ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportBow ? (byte) 1 : (byte) 0);

        // deviceType is written last and must stay last in both readers.
        dest.writeInt(this.deviceType);

    }

    /**
     * Refills an existing instance in the same order writeToParcel writes; it overwrites every
     * field written there.
     */
    public void readFromParcel(Parcel source) {
        this.mac = source.readString();
        this.name = source.readString();
        this.modeId = source.readString();
        this.bluetoothName = source.readString();
        this.rssi = source.readInt();
        this.supportWifi = source.readByte() != 0;
        this.oneToOne = source.readByte() != 0;
        this.supportAdvancedMode = source.readByte() != 0;
        this.maxUserNum = source.readInt();
        this.registeredUserNum = source.readInt();
        this.supportEightElectrodes = source.readByte() != 0;
        this.supportBleOTA = source.readByte() != 0;
        this.firmwareVer = source.readInt();
        this.hardwareVer = source.readInt();
        this.softwareVer = source.readInt();
        this.supportHttps = source.readByte() != 0;
        this.supportReadDeviceInfo = source.readByte() != 0;
        this.supportReadSN = source.readByte() != 0;
        this.supportUpdateIdentifyWeight = source.readByte() != 0;
        this.supportControlFatMeasurement = source.readByte() != 0;
        this.supportVisitorResistanceAdjust = source.readByte() != 0;
        int tmpDisplayModuleType = source.readInt();
        // The ordinal read back indexes values() directly, so writer and reader must share the
        // same enum definition.
        this.displayModuleType = tmpDisplayModuleType == -1 ? null : QNDisplayModuleType.values()[tmpDisplayModuleType];
        int tmpScreenState = source.readInt();
        this.screenState = tmpScreenState == -1 ? null : QNScreenState.values()[tmpScreenState];
        this.supportAdjustBodyAge = source.readByte() != 0;
        this.supportBabyCarryingModel = source.readByte() != 0;
        this.supportEncryptRes = source.readByte() != 0;
        this.supportBuzzer = source.readByte() != 0;
        this.protocolMethod = source.readInt();
        this.scaleType = source.readInt();
        this.supportPregnantMode = source.readByte() != 0;
        this.supportBow = source.readByte() != 0;
        this.deviceType = source.readInt();
    }

    /**
     * Reads the same fields in the same order as readFromParcel; the two bodies are separate and
     * must be kept in step with each other and with writeToParcel.
     */
    protected QNBleDevice(Parcel in) {
        this.mac = in.readString();
        this.name = in.readString();
        this.modeId = in.readString();
        this.bluetoothName = in.readString();
        this.rssi = in.readInt();
        this.supportWifi = in.readByte() != 0;
        this.oneToOne = in.readByte() != 0;
        this.supportAdvancedMode = in.readByte() != 0;
        this.maxUserNum = in.readInt();
        this.registeredUserNum = in.readInt();
        this.supportEightElectrodes = in.readByte() != 0;
        this.supportBleOTA = in.readByte() != 0;
        this.firmwareVer = in.readInt();
        this.hardwareVer = in.readInt();
        this.softwareVer = in.readInt();
        this.supportHttps = in.readByte() != 0;
        this.supportReadDeviceInfo = in.readByte() != 0;
        this.supportReadSN = in.readByte() != 0;
        this.supportUpdateIdentifyWeight = in.readByte() != 0;
        this.supportControlFatMeasurement = in.readByte() != 0;
        this.supportVisitorResistanceAdjust = in.readByte() != 0;
        int tmpDisplayModuleType = in.readInt();
        this.displayModuleType = tmpDisplayModuleType == -1 ? null : QNDisplayModuleType.values()[tmpDisplayModuleType];
        int tmpScreenState = in.readInt();
        this.screenState = tmpScreenState == -1 ? null : QNScreenState.values()[tmpScreenState];
        this.supportAdjustBodyAge = in.readByte() != 0;
        this.supportBabyCarryingModel = in.readByte() != 0;
        this.supportEncryptRes = in.readByte() != 0;
        this.supportBuzzer = in.readByte() != 0;
        this.protocolMethod = in.readInt();
        this.scaleType = in.readInt();
        this.supportPregnantMode = in.readByte() != 0;
        this.supportBow = in.readByte() != 0;
        this.deviceType = in.readInt();
    }

    /**
     * Required by Parcelable to rebuild instances; each one is created through the protected
     * Parcel constructor, not through readFromParcel.
     */
    public static final Parcelable.Creator<QNBleDevice> CREATOR = new Parcelable.Creator<QNBleDevice>() {
        @Override
        public QNBleDevice createFromParcel(Parcel source) {
            return new QNBleDevice(source);
        }

        @Override
        public QNBleDevice[] newArray(int size) {
            return new QNBleDevice[size];
        }
    };
}
