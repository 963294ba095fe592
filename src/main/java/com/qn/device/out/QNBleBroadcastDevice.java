/*
 * Holds what one broadcast scale advertisement says about the scale and its reading, and turns a
 * steady reading into body data for a user. buildData must run first: it stores the context, picks
 * the device series from the scan result, fills the identity fields for series 120, 121 and 124,
 * then decodes weight and unit, and on a steady packet also the measure code and resistance.
 * generateScaleData combines that steady reading with a QNUser, and syncUnit broadcasts a chosen
 * unit. Both parseBroadcastData and syncUnit write the unit into the process-wide config held by
 * ConfigHolder, so the last call wins.
 */
package com.qn.device.out;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNResultCallback;

import java.util.Date;

import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import sdk.core.internal.util.DeviceConfigStore;
import sdk.core.internal.util.LogUtils;

/**
 * 广播称信息
 */
public class QNBleBroadcastDevice implements Parcelable {
    private final String logTag = QNBleBroadcastDevice.class.getSimpleName();
    private String mac;//Mac地址设备的唯一编码
    private String name;//设备型号
    private String modeId;//设备内部型号
    private String bluetoothName;//广播名称
    private int rssi;//信号强度
    /**
     * Null until parseScanResult runs, and still null after a parcel round trip because it is
     * written with writeValue.
     */
    private Boolean supportUnitChange;//广播秤是否支持修改单位  true支持 false 不支持
    /**
     * Internal unit code from UnitConverter, taken from the last packet that parsed.
     */
    private int unit;//体重单位
    private double weight;//实时体重
    /**
     * True only while the latest parsed packet was steady; generateScaleData refuses to run
     * otherwise.
     */
    private boolean complete;
    /**
     * This and resistanceValue hold values from the last steady packet; unsteady packets leave
     * them unchanged.
     */
    private int measureCode;//身体类型测量代码
    private int resistanceValue;

    /**
     * Set only by parseScanResult; generateScaleData rebuilds a QNBleDevice from it to learn the
     * protocol method.
     */
    private ScanResult scanResult;
    /**
     * Set by buildData and not written to the parcel, so a copy read from a Parcel holds null here
     * until buildData runs again.
     */
    private Context context;

    public static final Creator<QNBleBroadcastDevice> CREATOR = new Creator<QNBleBroadcastDevice>() {
        @Override
        public QNBleBroadcastDevice createFromParcel(Parcel in) {
            return new QNBleBroadcastDevice(in);
        }

        @Override
        public QNBleBroadcastDevice[] newArray(int size) {
            return new QNBleBroadcastDevice[size];
        }
    };

    /**
     * Each resistance argument goes into both its plain and its true field, the time becomes a
     * Date, and the method comes from the device config found by modeId; generateScaleData passes
     * the current time, the last steady resistance as the 50 value, 0 as the 500 value and
     * hasMeasured false.
     */
    private BleScaleData createBleScaleData(double weight, long measureTime,
                                            int trueResistance50, int trueResistance500,
                                            boolean hasMeasured) {
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setHasMeasured(hasMeasured);
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(new Date(measureTime));
        bleScaleData.setResistance50(trueResistance50);
        bleScaleData.setResistance500(trueResistance500);
        bleScaleData.setTrueResistance50(trueResistance50);
        bleScaleData.setTrueResistance500(trueResistance500);
        bleScaleData.setMac(mac);
        bleScaleData.setMethod(DeviceConfigStore.getConfig(modeId).getMethod());
        return bleScaleData;
    }

    /**
     * Pairs the data with the user so that generate() has both inputs.
     */
    private ScaleMeasuredBean buildMeasuredBean(BleScaleData data, BleUser bleUser) {
        ScaleMeasuredBean measuredBean = new ScaleMeasuredBean();
        measuredBean.setData(data);
        measuredBean.setUser(bleUser);
        return measuredBean;
    }


    /**
     * Every field keeps its default, so complete is false and generateScaleData fails until
     * buildData has parsed a steady packet.
     */
    public QNBleBroadcastDevice() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both together.
     */
    protected QNBleBroadcastDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
        modeId = in.readString();
        bluetoothName = in.readString();
        rssi = in.readInt();
        supportUnitChange = (Boolean) in.readValue(Boolean.class.getClassLoader());
        unit = in.readInt();
        weight = in.readDouble();
        // The boolean travels as one byte, 1 for true and 0 for false.
        complete = in.readByte() != 0;
        measureCode = in.readInt();
        resistanceValue = in.readInt();
        scanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }

    // 解析扫描结果，设置基本信息
    private void parseScanResult(ScanResult scanResult, boolean supportUnitChangeResult) {
        this.scanResult = scanResult;

        this.mac = scanResult.getMac();
        // The decoded internal model is the key into DeviceConfigStore, both for the model name
        // here and for the method in createBleScaleData.
        this.modeId = ScaleBleUtils.decodeInternalModel(scanResult);

        // 根据内部型号获取设备型号
        this.name = DeviceConfigStore.getConfig(this.modeId).getModel();
        // Falls back to getTruthLocalName when the system device reports no name.
        this.bluetoothName = scanResult.getDevice().getName() != null ? scanResult.getDevice().getName() : scanResult.getTruthLocalName();

        // 对应广播秤rssi
        this.rssi = scanResult.getRssi();
        this.supportUnitChange = supportUnitChangeResult;//false 不支持 true 支持
    }


    // 解析广播数据
    private void parseBroadcastData(byte[] rawData, int deviceSeries) {
        BaseBroadcastData baseBroadcastData = BaseBroadcastData.buildData(rawData, deviceSeries);
        // A packet that does not parse changes nothing: weight, complete and the shared config
        // unit all keep their earlier values.
        if (baseBroadcastData == null) return;
        // 是否为稳定重量
        boolean isSteady = baseBroadcastData.isSteady();
        // 单位
        unit = UnitConverter.toInternalUnit(baseBroadcastData.getUnitType());

        // Every parsed packet sets this unit in the process-wide config; the app's other settings
        // stay.
        QNConfig config = ConfigHolder.getInstance().getConfig();
        config.setUnit(unit);
        ConfigHolder.getInstance().setConfig(config);
        // 体重
        weight = baseBroadcastData.getWeight();
        if (isSteady) {
            // 测量码
            measureCode = baseBroadcastData.getMeasureCode();
            // 阻抗
            resistanceValue = baseBroadcastData.getResistanceValue();
            complete = true;
        } else {
            complete = false;
        }
    }


    //Mac地址设备的唯一编码
    public String getMac() {
        return mac;
    }

    //设备型号
    public String getName() {
        return name;
    }

    //设备内部型号
    public String getModeId() {
        return modeId;
    }

    //广播名称
    public String getBluetoothName() {
        return bluetoothName;
    }

    //信号强度
    public int getRSSI() {
        return rssi;
    }

    //广播是否支持更该单位 true为支持，false不支持
    public Boolean getSupportUnitChange() {
        return supportUnitChange;
    }

    public int getUnit() {
        return unit;
    }

    //实时体重
    public double getWeight() {
        return weight;
    }

    //是否稳定
    public boolean isComplete() {
        return complete;
    }

    //获取测量代码
    public int getMeasureCode() {
        return measureCode;
    }

    /**
     * 生成的一组完整测量数据：阻抗，体重
     */
    public QNScaleData generateScaleData(QNUser qnUser, QNResultCallback callback) {
        // Checks run in order (user, completeness, then scan result); each failure reports its
        // status to the callback once and returns null, and every path calls the callback, so it
        // must not be null.
        if (qnUser == null) {
            CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            LogUtils.warn(logTag, "generateScaleData(),QNUser为null");
            return null;
        }

        if (!complete) {
            CheckStatus checkStatus = CheckStatus.ERROR_NOCOMPLETE_MEASURE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            LogUtils.warn(logTag, "generateScaleData(),未完成测量");
            return null;
        }

        if (scanResult == null) {
            CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            LogUtils.warn(logTag, "generateScaleData(),scanResult未获取数据");
            return null;
        }

        //生成测量数据
        BleScaleData bleScaleData = createBleScaleData(weight, System.currentTimeMillis(), resistanceValue, 0, false);
        BleUser bleUser = qnUser.toBleUser(qnUser, false);
        ScaleMeasuredBean scaleMeasuredBean = buildMeasuredBean(bleScaleData, bleUser);

        QNScaleData qnScaleData = new QNScaleData();

        //如果方法值为1，则为体重秤
        QNBleDevice qnBleDevice = new QNBleDevice().getBleDevice(scanResult);
        // The protocol method comes from a device rebuilt from the stored scan result and picks
        // the branch below.
        int method = qnBleDevice.getProtocolMethod();

        BleScaleData data = null;
        if (method == 1) {//体重秤
            // For method 1 the full result is generated, then only weight, time, mac, method and
            // BMI are copied into a fresh BleScaleData, so every other value is whatever a new
            // BleScaleData holds.
            scaleMeasuredBean.generate();
            data = scaleMeasuredBean.getData();

            BleScaleData weightOnlyData = new BleScaleData();
            weightOnlyData.setWeight(data.getWeight());
            weightOnlyData.setMeasureTime(data.getMeasureTime());
            weightOnlyData.setMac(data.getMac());
            weightOnlyData.setMethod(data.getMethod());
            weightOnlyData.setBmi(data.getBmi());
            data = weightOnlyData;
            LogUtils.debug(logTag, "体重秤，其他指标均为0");
        } else {
            // Any other method keeps the whole generated result.
            data = scaleMeasuredBean.generate().getData();
        }

        // 转换结果为对外的 QNScaleData
        QNScaleData qnsData = qnScaleData.convertData(qnBleDevice, data, qnUser);
        // OK is reported only after conversion, just before the data is returned.
        CheckStatus checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        LogUtils.info(logTag, "generateScaleData(),数据生成成功");
        LogUtils.debug(logTag, toString());
        return qnsData;

    }

    /**
     * 在广播秤测量时同步其他设备单位
     */
    public void syncUnit(int unit, final QNResultCallback callback) {
        // 如果单位不在支持的单位数组中，返回参数错误
        if (unit != QNUnit.WEIGHT_UNIT_KG && unit != QNUnit.WEIGHT_UNIT_JIN && unit != QNUnit.WEIGHT_UNIT_LB && unit != QNUnit.WEIGHT_UNIT_ST) {

            // Reached for any code but kg, jin, lb and st, including WEIGHT_UNIT_ST_ONLY (4);
            // nothing changes and the callback gets ERROR_ILLEGAL_ARGUMENT.
            CheckStatus checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            LogUtils.warn(logTag, "syncUnit(),unit=" + unit);
            return;
        }
        // 如果秤不支持广播修改单位，返回不支持修改
        // A device of another series, or built by hand, holds no answer: it can't change units.
        if (!Boolean.TRUE.equals(supportUnitChange)) {
            CheckStatus checkStatus = CheckStatus.ERROR_NOSUPPORT_MODIFY;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            LogUtils.warn(logTag, "不支持修改广播秤单位");
            return;
        }
        QNConfig config = ConfigHolder.getInstance().getConfig();
        config.setUnit(unit);
        ConfigHolder.getInstance().setConfig(config);

        // The config is written and OK reported before advertising starts; advertising then uses
        // the context from the last buildData together with this scale's mac and modeId.
        CheckStatus checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());

        // The config keeps the public unit; the advertisement carries it as the BLE unit turned
        // into the broadcast encoding.
        QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
            @Override
            public void onStartSuccess() {
                // Advertising success or failure is only logged here; the caller's callback has
                // already been told OK.
                LogUtils.info(logTag, "AdvertiseStatusCallback()," + "设置成功");
            }

            @Override
            public void onStartFailure() {
                LogUtils.info(logTag, "AdvertiseStatusCallback()," + "设置失败");
            }
        }).advertise(context, mac, modeId, UnitTransform.bleToBroadcast(UnitConverter.toScaleUnit(config.getUnit())));

        LogUtils.info(logTag, "syncUnit(),设置成功");

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; context is left out.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mac);
        parcel.writeString(name);
        parcel.writeString(modeId);
        parcel.writeString(bluetoothName);
        parcel.writeInt(rssi);
        parcel.writeValue(supportUnitChange);
        parcel.writeInt(unit);
        parcel.writeDouble(weight);
        parcel.writeByte((byte) (complete ? 1 : 0));
        parcel.writeInt(measureCode);
        parcel.writeInt(resistanceValue);
        parcel.writeParcelable(scanResult, flags);
    }

    @Override
    public String toString() {
        // Leaves out context and scanResult.
        return "QNBleBroadcastDevice{" +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", modeId='" + modeId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", RSSI=" + rssi +
                ", supportUnitChange=" + supportUnitChange +
                ", unit=" + unit +
                ", weight=" + weight +
                ", isComplete=" + complete +
                ", measureCode=" + measureCode +
                ", resistanceValue=" + resistanceValue +
                '}';
    }

    // 解析广播数据，生成秤广播信息类
    public void buildData(Context context, ScanResult scanResult) {
        this.context = context;
        byte[] rawData = scanResult.getScanRecord().getBytes();
        int deviceSeries = ScaleBleUtils.checkScaleType(scanResult);
        // Series 120 marks unit change unsupported, and 121 and 124 mark it supported; for any
        // other series the identity fields and scanResult are not touched, so a fresh object keeps
        // them null.
        if (deviceSeries == 120) {
            parseScanResult(scanResult, false);
        } else if (deviceSeries == 121 || deviceSeries == 124) {
            parseScanResult(scanResult, true);
        }
        // Runs for every series, even one that parseScanResult skipped, with the whole scan record
        // bytes.
        parseBroadcastData(rawData, deviceSeries);
    }
}
