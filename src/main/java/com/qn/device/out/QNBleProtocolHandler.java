/*
 * Connects a scale's Bluetooth traffic to its protocol decoder. The constructor picks a decoder by
 * scale category and wires it to one of two callback objects. prepare stores the GATT service UUID
 * and derives the read and write characteristics, and onGetBleData feeds each notification into
 * the decoder. The decoder replies through the callbacks, which turn requests into delegate
 * characteristic writes or reads, hand results to the MeasurePresenter, and publish battery,
 * heart-rate, stable-weight and height events as local broadcasts. prepare must have run with a
 * non-empty service UUID before any write or isHoltek query, because serviceUuidValue and the
 * characteristic UUIDs start out null.
 */
package com.qn.device.out;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.common.decoder.QNBaseDecoder;
import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.heightscale.decoder.HeightScaleDecoderCallBack;
import com.dravanex.heightscale.decoder.HeightScaleCompatDecoderImpl;
import com.dravanex.heightscale.decoder.HeightScaleDecoderImpl;
import com.dravanex.heightscale.model.CompatHeightScaleConfigResult;
import com.dravanex.heightscale.model.HeightModeStatus;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.adapter.DefaultFatAndBmiLevelAdapter;
import com.dravanex.scale.adapter.FatAndBmiLevelAdapter;
import com.dravanex.scale.adapter.LevelAdapterManager;
import com.dravanex.scale.config.DecoderAdapterManager;
import com.dravanex.scale.constant.BleConst;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.decoder.ble.DoubleDecoderImpl;
import com.dravanex.scale.decoder.ble.QNDecoderCallback;
import com.dravanex.scale.decoder.ble.QNDecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.utils.ConvertUtils;
import com.qn.device.listener.QNBleProtocolDelegate;

import sdk.core.internal.util.LogUtils;

import java.util.List;
import java.util.UUID;

/**
 * 按QN协议处理蓝牙数据: 收到的数据交给解码器, 需要写入的数据通过代理发送
 **/

public class QNBleProtocolHandler {

    /**
     * Passed unchanged as the target device of every delegate read and write.
     */
    private QNBleDevice device;

    /**
     * Source of the MAC and the scale category; decoder choice and UUID setup both branch on its
     * category, so it must be non-null before the constructor runs initDecoder.
     */
    private BleScale scale;
    private BleUser user;
    /**
     * Receives all outgoing characteristic reads and writes; each callback checks it for null and
     * drops the request if it is missing.
     */
    private QNBleProtocolDelegate delegate;

    /**
     * Built once in initDecoder; onGetBleData calls decode on it, and onNeedSetFatAndBmiLevel
     * casts it to QNDecoderImpl to send levels back.
     */
    private QNBaseDecoder decoder;

    /**
     * Used to build the presenter and to get the LocalBroadcastManager for every broadcast sent
     * from the callbacks.
     */
    private Context context;
    private MeasurePresenter presenter;
    /**
     * Set in initUuids; mapToWriteUuid falls back to it when a callback passes a null UUID.
     */
    private UUID readUuid;
    /**
     * Write characteristic used by the default branch of mapToWriteUuid when bleWriterUuid is
     * unset.
     */
    private UUID writeUuid;
    private UUID bleReaderUuid;
    /**
     * Set only for ordinary scales on the non-IBT service; when non-null it takes precedence over
     * writeUuid in the default branch of mapToWriteUuid.
     */
    private UUID bleWriterUuid;
    /**
     * Set in initUuids for non-height scales only; readBattery in decoderCallback dereferences it,
     * so prepare must have run first.
     */
    private UUID batteryReaderUuid;
    /**
     * Copied from scale.getMac() in initDecoder and attached to battery, stable-weight and height
     * broadcasts so receivers can tell devices apart.
     */
    private String deviceAddress;
    //服务特征值
    private String serviceUuidValue;
    /**
     * Callback for QNDecoderImpl and DoubleDecoderImpl: decoder write requests become delegate
     * writes on the prepared service, and decoder results become presenter calls or local
     * broadcasts.
     */
    private QNDecoderCallback decoderCallback = new QNDecoderCallback() {
        @Override
        public boolean isHoltek() {
            // True when the prepared service equals UUID_IBT_SERVICES_1; UUID.fromString throws on
            // a null value, so prepare must have stored a service first.
            return isIbtService();
        }

        @Override
        public void onWriteBleData(UUID ibtUUID, byte[] value) {
            // Maps the decoder's characteristic to the one to write to, e.g.
            // 0000fff1-0000-1000-8000-00805f9b34fb becomes 0000fff2-0000-1000-8000-00805f9b34fb.
            String writeUuid = mapToWriteUuid(ibtUUID);
            if (delegate != null) {
                LogUtils.d("QNBleProtocolHandler", "onWriteBleData---------:" + ConvertUtils.bytes2HexString(value) + "----------" + writeUuid);

                // Every write goes to the service passed to prepare, whichever characteristic was
                // mapped.
                delegate.writeCharacteristicValue(serviceUuidValue, writeUuid, value, device);
            }
        }

        @Override
        public void onWriteModelData(UUID ibtUUID, byte[] value) {
            String writeUuid = mapToWriteUuid(ibtUUID);
            if (delegate != null) {
                LogUtils.d("QNBleProtocolHandler", "onWriteModelData---------:" + ConvertUtils.bytes2HexString(value) + "----------" + writeUuid);

                delegate.writeCharacteristicValue(serviceUuidValue, writeUuid, value, device);
            }
        }

        @Override
        public void onWriteScaleData(UUID ibtUUID, byte[] value) {
            String writeUuid = mapToWriteUuid(ibtUUID);
            if (delegate != null) {
                LogUtils.d("QNBleProtocolHandler", "onWriteScaleData---------:" + ConvertUtils.bytes2HexString(value) + "----------" + writeUuid);

                delegate.writeCharacteristicValue(serviceUuidValue, writeUuid, value, device);
            }
        }

        @Override
        public void getWriteScaleModel(String mac, String internalModel) {
            // The scale model is not handled here; it is broadcast locally with the MAC and
            // internal model as extras.
            Intent intent = new Intent(DecoderConst.BROADCAST_WRITE_SCALE_MODEL);
            intent.putExtra(DecoderConst.EXTRA_WRITE_SCALE_MODEL_MAC, mac);
            intent.putExtra(DecoderConst.EXTRA_WRITE_SCALE_MODEL_INTERNALMODEL, internalModel);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void writeScaleModelSuccess() {
            Intent intent = new Intent(DecoderConst.BROADCAST_WRITE_SCALE_MODEL_SUCCESS);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void writeScaleModelFail() {

        }

        @Override
        public void getStableWeightData(double resistance, int pattern) {

        }

        @Override
        public void getScaleInfo(int veVersion, int powerVersion) {

        }

        @Override
        public void getHardwareVersion(int version) {

        }

        @Override
        public void onNeedSetFatAndBmiLevel(UUID type, ScaleMeasuredBean data) {
            // generate() produces the bean whose data supplies body fat and BMI; a null result
            // skips the send.
            ScaleMeasuredBean bean = data.generate();
            if (decoder != null) {
                // A globally registered level adapter wins, and DefaultFatAndBmiLevelAdapter is
                // used only when none is registered.
                FatAndBmiLevelAdapter adapter = LevelAdapterManager.getInstance().getLevelAdapter();
                if (adapter == null) {
                    adapter = new DefaultFatAndBmiLevelAdapter();
                }

                if (bean != null) {
                    // Sends body fat with its level and BMI with its level back to the scale on
                    // the characteristic the decoder named.
                    BleScaleData scaleData = bean.getData();
                    ((QNDecoderImpl) decoder).sendFatAndBmiLevel(type, scaleData.getBodyfat(), adapter.getBodyfatLevel(scaleData), scaleData.getBmi(), adapter.getBmiLevel(scaleData));
                }
            }
        }

        @Override
        public void readBattery(UUID ibtUUID) {
            if (delegate != null) {
                // Battery is read from the standard battery service, not serviceUuidValue, using
                // the reader characteristic set in initUuids.
                delegate.readCharacteristic(BleConst.UUID_BATTERY_INFO_SERVICE.toString(), batteryReaderUuid.toString(), device);
            }
        }

        @Override
        public void onGetBatteryInfo(int battery) {
            Intent intent = new Intent(DecoderConst.BROADCAST_GET_BATTERY_DATA);
            intent.putExtra(DecoderConst.EXTRA_BATTERY_DATA, battery);
            // The address lets receivers match the battery level to this scale.
            intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, deviceAddress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void isHeartRateScale(boolean isSupportHeartData) {
            Intent intent = new Intent(DecoderConst.BROADCAST_GET_IS_SUPPORT_HEART_DATA);
            intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_HEART_DATA, isSupportHeartData);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

        @Override
        public void onMeasureStateChange(int newState) {
            LogUtils.i("QNBleProtocolHandler", "onMeasureStateChange--newState:" + newState);
            if (presenter != null) {
                presenter.onMeasureStateChange(newState);
            }
        }

        @Override
        public void onGetRealTimeWeight(double weightKg, double realWeightKg) {
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "onGetRealTimeWeight:---" + weightKg);
                // The presenter's last two arguments are fixed to 0 and null here; only the two
                // weights come from the scale.
                presenter.onGetRealTimeWeight(weightKg, realWeightKg, 0, null);
            }
        }

        @Override
        public void onGetRealTimeWeight(double weightKg, double realWeightKg, int impedence) {
            // The impedance is dropped, so this overload forwards exactly what the two-argument
            // one does.
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "onGetRealTimeWeight:---" + weightKg);
                // The presenter's third value is the lb precision, not the impedance.
                presenter.onGetRealTimeWeight(weightKg, realWeightKg, 0, null);
            }
        }

        @Override
        public void onGetSupportUnitList(byte[] unitList) {

        }

        @Override
        public void onGetData(ScaleMeasuredBean data, BleScale bleScale) {
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "测量完成---onGetData:---" + data.toString());
                presenter.onGetData(data, bleScale);
            }

        }

        @Override
        public void onGetOriginData(ScaleMeasuredBean data, BleScale bleScale) {
            if (presenter != null) {
                presenter.onGetOriginData(data, bleScale);
            }
        }

        @Override
        public boolean setMeasureFatMode(@Nullable Boolean enableFatMeasure) {
            // Returns false without sending anything to the scale.
            return false;
        }

        @Override
        public void onGetDataNoCalc(ScaleMeasuredBean data) {
            if (presenter != null) {
                // This callback supplies no BleScale, so the handler's own scale is passed
                // instead.
                presenter.onGetDataNoCalc(data, scale);
            }
        }

        @Override
        public void onGetStoreData(List<ScaleMeasuredBean> dataList) {
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "收到存储数据");
                // Stored records are forwarded with a null second argument.
                presenter.onGetStoreData(dataList, null);
            }
        }

        @Override
        public void onEndAutomation(int result) {
            if (presenter != null) {
                presenter.onEndAutomation(result);
            }
        }

        @Override
        public void onSetScaleMeasureFatResult(boolean enableFatMeasure) {
            if (presenter != null) {
                presenter.onSetScaleMeasureFatResult(enableFatMeasure);
            }
        }

        @Override
        public void readSn() {
            if (delegate != null) {
                // The SN read targets the fixed SN service and characteristic constants, not the
                // prepared service.
                delegate.readCharacteristic(BleConst.UUID_SN_SERVICES, BleConst.UUID_SN_READ, device);
            }
        }

        @Override
        public void onGetSn(String sn) {
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "收到SN " + sn);
                presenter.onGetSn(sn);
            }
        }
    };
    /**
     * Callback for both height-scale decoders: writes share decoderCallback's mapping and delegate
     * path, while stable weight and height events go out as local broadcasts tagged with the
     * device address.
     */
    private HeightScaleDecoderCallBack heightDecoderCallback = new HeightScaleDecoderCallBack() {

        @Override
        public void onWriteScaleData(UUID uuid, byte[] value) {
            String writeUuid = mapToWriteUuid(uuid);
            if (delegate != null) {
                LogUtils.d("QNBleProtocolHandler", "onWriteBleData---------:" + ConvertUtils.bytes2HexString(value) + "----------" + writeUuid);

                delegate.writeCharacteristicValue(serviceUuidValue, writeUuid, value, device);
            }
        }

        @Override
        public void readBattery(UUID uuid) {

        }

        @Override
        public void onGetBatteryInfo(int battery) {
            Intent intent = new Intent(DecoderConst.BROADCAST_GET_BATTERY_DATA);
            intent.putExtra(DecoderConst.EXTRA_BATTERY_DATA, battery);
            intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, deviceAddress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void isHeartRateScale(boolean isSupportHeartData) {
            Intent intent = new Intent(DecoderConst.BROADCAST_GET_IS_SUPPORT_HEART_DATA);
            intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_HEART_DATA, isSupportHeartData);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void getStableWeightData(double resistance, int pattern) {
            // Resistance and pattern are not forwarded; the broadcast only signals that weight is
            // stable for this address.
            Intent intent = new Intent(DecoderConst.BROADCAST_GET_STABLE_WEIGHT);
            intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, deviceAddress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void getRealTimeHeight(double height, HeightModeStatus mode) {
            Intent intent = new Intent(HeightScaleConstant.ACTION_REAL_TIME_HEIGHT);
            intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, deviceAddress);
            // Only the height value travels with the broadcast; the mode status is not included.
            intent.putExtra(HeightScaleConstant.EXTRA_REAL_TIME_HEIGHT, height);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void getRealTimeHeightFail(HeightModeStatus mode) {
            Intent intent = new Intent(HeightScaleConstant.ACTION_MEASURE_HEIGHT_FAIL);
            intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, deviceAddress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        public void onGetRealTimeWeight(double weightKg, HeightModeStatus mode) {
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "onGetRealTimeWeight:---" + weightKg);
                // This callback has no real-weight value, so 0 is passed in its place.
                presenter.onGetRealTimeWeight(weightKg, 0, 0, null);
            }
        }

        @Override
        public void onGetOriginData(ScaleMeasuredBean data, BleScale bleScale) {

        }

        @Override
        public void onGetSupportUnitList(byte[] data) {

        }

        @Override
        public void onGetBarCode(String barCode) {

        }

        @Override
        public void onGetBarCodeFail() {

        }

        @Override
        public void onSetCompatConfigResult(CompatHeightScaleConfigResult result) {

        }

        @Override
        public void onStartInteracting() {

        }

        @Override
        public void onMeasureStateChange(int newState) {
            LogUtils.i("QNBleProtocolHandler", "onMeasureStateChange--newState:" + newState);
            if (presenter != null) {
                presenter.onMeasureStateChange(newState);
            }
        }

        @Override
        public void onGetRealTimeWeight(double weightKg, double realWeightKg) {

        }

        @Override
        public void onGetData(ScaleMeasuredBean data, BleScale bleScale) {
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "Height测量完成---onGetData:---" + data.toString());
                presenter.onGetData(data, bleScale);
            }
        }

        @Override
        public void onGetStoreData(List<ScaleMeasuredBean> dataList) {
            if (presenter != null) {
                LogUtils.d("QNBleProtocolHandler", "收到存储数据");
                presenter.onGetStoreData(dataList, null);
            }
        }
    };

    /**
     * 构造方法
     *
     * @param scale    蓝牙信息
     * @param user     用户信息
     * @param device   蓝牙设备信息
     * @param delegate 发送蓝牙数据代理
     * @param context  上下文(用于初始化内部类)
     */
    protected QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {

        this.scale = scale;
        this.user = user;
        this.device = device;
        this.delegate = delegate;

        this.context = context;
        // Must run after the fields above are set, because the decoder and presenter are built
        // from scale, user, context and the callbacks.
        initDecoder();
    }

    /**
     * Picks the decoder from the scale category: 130 gets DoubleDecoderImpl, 138 and 139 get the
     * height decoder, 144 its compat one, every other category gets QNDecoderImpl. The presenter is reused if present,
     * and only its address is updated.
     */
    private void initDecoder() {
        // Read first so the presenter is created with this scale's MAC.
        deviceAddress = scale.getMac();
        if (presenter == null) {
            presenter = new MeasurePresenter(deviceAddress, context);
        } else {
            presenter.setDeviceAddress(deviceAddress);
        }
        if (scale.getScaleCategory() == 130) {
            decoder = new DoubleDecoderImpl(scale, user, decoderCallback);
            // Also registers the double decoder with DecoderAdapterManager, so it can be reached
            // outside this handler.
            DecoderAdapterManager.getInstance().setDoubleDecoderAdapter((DoubleDecoderImpl) decoder);
        } else if (scale.getScaleCategory() == 138 || scale.getScaleCategory() == 139) {
            decoder = new HeightScaleDecoderImpl(scale, user, heightDecoderCallback);
        } else if (scale.getScaleCategory() == 144) {
            decoder = new HeightScaleCompatDecoderImpl(scale, user, heightDecoderCallback);
        } else {
            decoder = new QNDecoderImpl(scale, user, decoderCallback);
        }
    }

    /**
     * Derives the characteristic UUIDs from the scale category and, for other scales, from the
     * service prepare stored. Height scales get only a read/write pair. Other scales also get the
     * battery reader, and on the non-IBT service an extra reader and writer. Fields a branch does
     * not set keep their previous values.
     */
    private void initUuids() {
        if (scale.getScaleCategory() == 138 || scale.getScaleCategory() == 139 || scale.getScaleCategory() == 144) {
            readUuid = HeightScaleConstant.UUID_HEIGHT_SCALE_READ;
            writeUuid = HeightScaleConstant.UUID_HEIGHT_SCALE_WRITE;
        } else {
            batteryReaderUuid = BleConst.UUID_BATTERY_INFO_READER;
            // Relies on serviceUuidValue, which prepare assigns just before calling this method.
            if (isIbtService()) {
                readUuid = BleConst.UUID_IBT_READ_1;
                writeUuid = BleConst.UUID_IBT_WRITE_1;
            } else {
                readUuid = BleConst.UUID_IBT_READ;
                writeUuid = BleConst.UUID_IBT_WRITE;
                bleReaderUuid = BleConst.UUID_IBT_BLE_READER;
                bleWriterUuid = BleConst.UUID_IBT_BLE_WRITER;
            }
        }
    }

    private boolean isIbtService() {
        return BleConst.UUID_IBT_SERVICES_1.equals(UUID.fromString(serviceUuidValue));
    }

    private String mapToWriteUuid(UUID ibtUUID) {
        String uuid;
        if (ibtUUID == null) {
            // The service's own notify UUID: abf1 for a height scale, fff1 or ffe1 otherwise
            uuid = readUuid.toString();
        } else {
            uuid = ibtUUID.toString();
        }
        // Fixed pairs are fff1 to fff2, ffe1 to ffe3, ffe2 to ffe4 and abf1 to abf2. Matching is
        // on the full lowercase string that UUID.toString produces.
        switch (uuid) {
            case "0000fff1-0000-1000-8000-00805f9b34fb": {
                uuid = "0000fff2-0000-1000-8000-00805f9b34fb";
                break;
            }
            case "0000ffe1-0000-1000-8000-00805f9b34fb": {
                uuid = "0000ffe3-0000-1000-8000-00805f9b34fb";
                break;
            }
            case "0000ffe2-0000-1000-8000-00805f9b34fb": {
                uuid = "0000ffe4-0000-1000-8000-00805f9b34fb";
                break;
            }
            case "0000abf1-0000-1000-8000-00805f9b34fb": {
                uuid = "0000abf2-0000-1000-8000-00805f9b34fb";
                break;
            }
            default: {
                // Any other UUID goes to bleWriterUuid when set, else to writeUuid; for example a
                // height scale, which never gets bleWriterUuid, writes to UUID_HEIGHT_SCALE_WRITE.
                if (bleWriterUuid != null) {
                    uuid = bleWriterUuid.toString();
                } else {
                    uuid = writeUuid.toString();
                }
            }
        }
        return uuid;
    }

    public void prepare(String serviceUuidValue) {
        // An empty value is logged and rejected, leaving any earlier service and UUIDs untouched.
        if (TextUtils.isEmpty(serviceUuidValue)) {
            LogUtils.e("QNBleProtocolHandler", "prepare 传入的参数有问题，服务特征值为空");
            return;
        }

        // Stored before initUuids, because isIbtService parses it there.
        this.serviceUuidValue = serviceUuidValue;

        initUuids();
    }

    /**
     * @param bleServiceUuid 外部调用必传
     * @param uuid           外部调用必传
     * @param value          外部调用必传
     */
    public void onGetBleData(String bleServiceUuid, String uuid, byte[] value) {
        // Only uuid and value are checked; bleServiceUuid appears only in the log line.
        if (TextUtils.isEmpty(uuid) || value == null) {
            LogUtils.e("QNBleProtocolHandler", "onGetBleData 传入的参数有问题，服务特征值为空或者数据为空");
            return;
        }

        LogUtils.i("QNBleProtocolHandler", ConvertUtils.bytes2HexString(value) + "----主服务id----" + bleServiceUuid + "---特征值UUID------" + uuid);
        // uuid must be a valid UUID string, or UUID.fromString throws IllegalArgumentException;
        // decoded results come back through the callback chosen in initDecoder.
        decoder.decode(UUID.fromString(uuid), value);
    }
}
