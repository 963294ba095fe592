/*
 * Turns the scale broadcasts sent by the Bluetooth profile service into calls on one
 * QNScaleDataListener, for the devices that are bound by MAC address and the user who is currently
 * set. Each broadcast is read in onReceive: battery, unsteady weight and connection-state
 * broadcasts are forwarded almost as they are. Final and stored measurements are first reshaped by
 * device protocol method and then converted into QNScaleData or QNScaleStoreData. The device map
 * and the user can change through addDevice and setUser between broadcasts, and each broadcast
 * uses whatever is set when it arrives.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.dravanex.heightscale.constant.HeightScaleConstant;
import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.config.EightVisitorAdjustManager;
import com.dravanex.scale.constant.DoubleConst;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.other.medisans.constant.MedisansConst;
import com.dravanex.scale.other.medisans.constant.MedisansDataType;
import com.dravanex.scale.other.medisans.model.MedisansMesureData;
import com.qn.device.listener.QNScaleDataListener;

import app.scale.adjust.VisitorDataAdjust;
import sdk.core.internal.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataEventReceiver extends BroadcastReceiver {

    /**
     * Bound devices keyed by MAC; every broadcast is looked up here by its device-address extra,
     * and a broadcast for an unknown MAC is ignored.
     */
    private Map<String, QNBleDevice> devices;

    private QNScaleDataListener listener;


    /**
     * The device is mapped under its MAC only if it is non-null. The receiver itself is then
     * handed to the singleton adjust manager through a VisitorDataAdjust, so that adjuster can
     * read this receiver's devices, user and listener through the getters.
     */
    public DataEventReceiver(@NonNull QNBleDevice device, @NonNull QNUser user, QNScaleDataListener listener) {
        this.devices = new HashMap<>();
        if (device != null) {
            devices.put(device.getMac(), device);
        }
        this.user = user;
        this.listener = listener;
        EightVisitorAdjustManager.getInstance().setEightVisitorAdjustor(new VisitorDataAdjust(this));

    }

    /**
     * The user that measurements are converted for; onReceive drops every broadcast while it is
     * null.
     */
    private QNUser user;

    /**
     * 根据设备的协议方式整理测量数据
     */
    private BleScaleData toBleScaleData(QNBleDevice device, ScaleMeasuredBean scaleMeasuredBean) {
        BleScaleData data;
        if (device.getProtocolMethod() == 1) {//体重秤，只需要体重 阻抗置为0
            data = new BleScaleData();
            data.setWeight(scaleMeasuredBean.getData().getWeight());
            data.setMeasureTime(scaleMeasuredBean.getData().getMeasureTime());
            data.setMac(scaleMeasuredBean.getData().getMac());
            data.setMethod(scaleMeasuredBean.getData().getMethod());
            data.setBmi(scaleMeasuredBean.getData().getBmi());
            LogUtils.i("DataEventReceiver", "体重秤，存储其他指标均为0");
            return data;
        } else if (user.isSelfhoodValid()) {
            data = scaleMeasuredBean.getData();
        } else if (device.getProtocolMethod() == 8) {
            // The indicators are computed again with method 8 (protocol 12: method 1). The
            // presenter's generate already took the clothes off, so only the indicators are redone.
            scaleMeasuredBean.getData().setMethod(8);
            scaleMeasuredBean.getData().init(8, scaleMeasuredBean.getUser(), scaleMeasuredBean.getScaleProtocolType());
            return scaleMeasuredBean.getData();
        } else if (device.getProtocolMethod() == 12) {
            // Protocol method 12 is recomputed as method 1, so the data's method reads 1
            // afterwards rather than 12.
            scaleMeasuredBean.getData().setMethod(1);
            scaleMeasuredBean.getData().init(1, scaleMeasuredBean.getUser(), scaleMeasuredBean.getScaleProtocolType());
            return scaleMeasuredBean.getData();
        } else {
            data = scaleMeasuredBean.getData();
        }
        return data;
    }

    /**
     * A device whose MAC is already bound replaces the earlier entry.
     */
    public void addDevice(QNBleDevice device) {
        if (device != null)
            devices.put(device.getMac(), device);
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers are seen by onReceive.
     */
    public Map<String, QNBleDevice> getDevices() {
        return devices;
    }

    public QNUser getUser() {
        return user;
    }

    public QNScaleDataListener getListener() {
        return listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // These checks run before the action switch, so every broadcast type, connection states
        // included, is dropped while no device or user is bound.
        if (devices.isEmpty()) {
            LogUtils.e("DataEventReceiver", "当前绑定的设备为null");
            return;
        }

        if (user == null) {
            LogUtils.e("DataEventReceiver", "当前绑定的用户为null");
            return;
        }
        switch (intent.getAction()) {
            case DecoderConst.BROADCAST_GET_BATTERY_DATA: {
                //电池电量
                int data = intent.getIntExtra(DecoderConst.EXTRA_BATTERY_DATA, 0);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // A battery value of 0 is treated the same as a missing extra and is not reported, nor
                // is the value of a scale that has no battery reading.
                if (data != 0 && data != DecoderConst.NONE_BATTERY_VALUE) {
                    // A battery level for an unbound MAC is not reported, but it is still logged.
                    if (listener != null && devices.get(mac) != null) {
                        listener.onGetElectric(devices.get(mac), data);
                    }
                    LogUtils.i("DataEventReceiver", "获取到电量：" + data);
                }
                break;
            }

            case DecoderConst.BROADCAST_GET_REAL_TIME_DATA: {
                //获取到测量完成后的测量数据
                ScaleMeasuredBean data = intent.getParcelableExtra(DecoderConst.EXTRA_MEASURED_DATA);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // A missing bean or a missing MAC ends onReceive silently, with no log.
                if (data == null || data.getData() == null) {
                    return;
                }
                if (mac == null) {
                    return;
                }
                if (devices.get(mac) == null) {
                    LogUtils.e("DataEventReceiver", "获取数据的当前设备和传递绑定的设备不同:" + mac + ";mCurDevice:" + devices.get(mac));
                    return;
                }
                // The reshaped data is converted for the device and current user, and the protocol
                // type from the bean is copied onto the result because the conversion is not given
                // it.
                BleScaleData scaleData = toBleScaleData(devices.get(mac), data);
                QNScaleData qnScaleData = new QNScaleData().convertData(devices.get(mac), scaleData, user);
                qnScaleData.setScaleProtocolType(data.getScaleProtocolType());
                LogUtils.i("DataEventReceiver", "获取到实时数据");
                QNBleDevice qnBleDevice = devices.get(mac);
                if (listener != null) {
                    LogUtils.i("DataEventReceiver", "准备发送数据 mac: " + mac);
                    listener.onGetScaleData(qnBleDevice, qnScaleData);
                }
                // Logs every item after the listener call except the two resistance items, which
                // are identified by their exact names.
                for (QNScaleItemData item : qnScaleData.getAllItem()) {
                    if (!item.getName().equals("resistance 50khz") && !item.getName().equals("resistance 500khz")) {
                        LogUtils.i("DataEventReceiver", "获取到测量完成数据 " + item.getName() + "  " + item.getValue());
                    }
                }
                break;
            }
            case DecoderConst.BROADCAST_GET_STORE_DATA: {

                //获取到存储数据的同步，这个存储数据包含的是以前的数据
                List<ScaleMeasuredBean> datas = intent.getParcelableArrayListExtra(DecoderConst.EXTRA_STORE_DATAS);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // The device is checked before the list, so a broadcast from an unbound MAC is
                // logged even when it carries no records.
                QNBleDevice device = devices.get(mac);
                if (device == null) {
                    LogUtils.e("DataEventReceiver", "获取存储数据的当前设备和传递绑定的设备不同:" + mac + ";mCurDevice:" + devices.get(mac));
                    return;
                }
                if (datas == null || datas.isEmpty()) {
                    return;
                }
                try {
                    String modeId = devices.get(mac).getModeId();
                    // Only the first record's version is read, and it is taken as the version of
                    // the whole batch.
                    int bleScaleVersion = datas.get(0).getBleScaleVersion();
                    List<String> modeIds = new ArrayList<String>() {
                        {
                            add("04E4");
                            add("04B9");
                            add("0509");
                        }
                    };
                    List<Integer> versions = new ArrayList<Integer>() {
                        {
                            add(12);
                            add(13);
                            add(30);
                        }
                    };
                    // The ordering and age filter is applied only when both the model ID and that
                    // version are in these lists; any other device passes its records through
                    // untouched.
                    if (modeIds.contains(modeId) && versions.contains(bleScaleVersion)) {
                        //检查返回数据是否按时间倒序排列，否则不处理
                        boolean sort = true;
                        for (int i = 0; i < datas.size(); i++) {
                            if (i - 1 >= 0) {
                                // Each record must be strictly newer than the one after it. Any
                                // pair that is out of order or has equal times makes onReceive
                                // return, so the listener is not called at all for this batch.
                                sort = datas.get(i - 1).getData().getMeasureTime().getTime() > datas.get(i).getData().getMeasureTime().getTime();
                            }
                            if (!sort) {
                                return;
                            }
                        }
                        Long current = System.currentTimeMillis();
                        for (Iterator<ScaleMeasuredBean> it = datas.iterator(); it.hasNext(); ) {
                            ScaleMeasuredBean value = it.next();
                            Long date = value.getData().getMeasureTime().getTime();
                            // The limit is 20 × 24 × 60 × 60 × 1000 = 1,728,000,000 ms. A record
                            // measured 21 days ago is removed through the iterator, which also
                            // shortens the list passed on below, possibly to empty.
                            if (current - date > 20L * 24 * 60 * 60 * 1000) {//20天存储数据无效
                                it.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("DataEventReceiver", "兼容处理出错: " + e);
                }
                CopyOnWriteArrayList<ScaleMeasuredBean> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
                copyOnWriteArrayList.addAll(datas);
                CopyOnWriteArrayList<QNScaleStoreData> newDatas = new CopyOnWriteArrayList<>();
                // Null beans or beans without data are skipped rather than converted, so the
                // listener can get fewer entries than were received.
                for (ScaleMeasuredBean bean : copyOnWriteArrayList) {
                    if (bean == null || bean.getData() == null) {
                        continue;
                    }
                    double bmi = bean.getData().getBmi();
                    QNScaleStoreData newData = new QNScaleStoreData();
                    // For protocol types 1 and 2 the record is tied to a user only when its user
                    // index is positive and is not that protocol's visitor index, 0xFF for type 1
                    // and 0xF0 for type 2. For example, index 3 under type 2 gets a user and is
                    // marked complete, while 0xF0 does not. Other protocol types never get a user
                    // here.
                    if (bean.getScaleProtocolType() == 1
                            || bean.getScaleProtocolType() == 2) {
                        int visitorIndex = 0xFF;
                        if (bean.getScaleProtocolType() == 2) {
                            visitorIndex = 0xF0;
                        }
                        BleUser bleUser = bean.getUser();
                        if (bleUser.getUserIndex() > 0 && bleUser.getUserIndex() != visitorIndex) {
                            newData.setUser(new QNUser().fromBleUser(bleUser));
                            newData.setDataComplete(true);
                        }
                    }
                    BleScaleData data = null;
                    // This mirrors the weight-only branch of toBleScaleData, but the method 8 and
                    // 12 recompute is not applied to stored records.
                    if (devices.get(mac).getProtocolMethod() == 1) {//体重秤，只需要体重 阻抗置为0
                        data = new BleScaleData();
                        data.setWeight(bean.getData().getWeight());
                        data.setMeasureTime(bean.getData().getMeasureTime());
                        data.setMac(bean.getData().getMac());
                        data.setMethod(bean.getData().getMethod());
                        data.setBmi(bean.getData().getBmi());
                        LogUtils.i("DataEventReceiver", "体重秤，存储其他指标均为0");
                    } else {
                        data = bean.getData();
                    }
                    // For these scale types, which the log labels as height scales, the BMI read
                    // from the record before the conversion step is written back onto the data
                    // passed on.
                    if (device.getScaleType() == 0x8A || device.getScaleType() == 0x8B || device.getScaleType() == 0x90) {
                        LogUtils.i("DataEventReceiver", "身高秤存储数据 秤端bmi " + bmi);
                        data.setBmi(bmi);
                    }
                    // The store object returned by updateFromMeasurement is the one kept, and it
                    // is tagged with the record's protocol type.
                    QNScaleStoreData newBean = newData.updateFromMeasurement(data, devices.get(mac));
                    newBean.setProtocolType(bean.getScaleProtocolType());
                    newDatas.add(newBean);
                }
                // The listener is called even when every record was filtered or skipped, and it
                // then gets an empty list.
                if (listener != null) {
                    listener.onGetStoredScale(devices.get(mac), newDatas);
                }
                LogUtils.i("DataEventReceiver", "获取到存储数据");
                break;
            }
            case DecoderConst.BROADCAST_GET_REAL_TIME_WEIGHT: {
                //不稳定体重
                double weight = intent.getDoubleExtra(DecoderConst.EXTRA_WEIGHT, 0);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                if (listener != null && devices.get(mac) != null) {
                    listener.onGetUnsteadyWeight(devices.get(mac), weight);
                }
                break;
            }

            case BleProfileService.BROADCAST_CONNECTION_STATE: {
                // A missing state extra reads as 0, which matches no case and is ignored.
                int state = intent.getIntExtra(BleProfileService.EXTRA_CONNECTION_STATE, 0);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                switch (state) {
                    // Both Wi-Fi failure states are reported to the listener as 12, and both
                    // success states below are reported as 11.
                    case DoubleConst.STATE_SET_WIFI_FAIL:
                    case DoubleConst.STATE_SET_SERVER_WIFI_CONNECT_FAIL:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 12);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤设置WIFI失败");
                        break;
                    case DoubleConst.STATE_WIFI_START:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 10);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤正在设置WIFI");
                        break;
                    case DoubleConst.STATE_SET_WIFI_SUC:
                    case DoubleConst.STATE_SET_SERVER_WIFI_CONNECT_SUCCESS:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 11);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤设置WIFI成功");
                        break;

                    // States 5 to 9 are passed to the listener with the same number.
                    case 5:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 5);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤开始测量数据");
                        break;
                    case 6:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 6);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤正在测试实时体重");
                        break;
                    case 7:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 7);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤正在测试生物阻抗");
                        break;
                    case 8:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 8);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤正在测试心率");
                        break;
                    case 9:
                        if (listener != null && devices.get(mac) != null) {
                            listener.onScaleStateChange(devices.get(mac), 9);
                        }
                        LogUtils.i("DataEventReceiver", "蓝牙秤测量完成");
                        break;
                    default:
                        break;
                }
                break;
            }

            // The 136 scale's record, with the scale's own indicators: a final one as measured
            // data, a stored one as a stored record
            case MedisansConst.ACTION_GET_MEDISANS_MEASURE_DATA: {
                // The broadcast is dropped when there is no listener. Unlike the other cases, this
                // one returns before building anything.
                MedisansMesureData medisans = intent.getParcelableExtra(MedisansConst.EXTRA_GET_MEDISANS_MEASURE_DATA);
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                QNBleDevice device = devices.get(mac);
                if (medisans == null || device == null || listener == null) {
                    return;
                }
                BleScaleData data = new BleScaleData();
                data.setMac(mac);
                data.setMethod(device.getProtocolMethod());
                data.setWeight(medisans.getWeight());
                // The measure time is multiplied by 1000 so that it reads as seconds and becomes
                // the milliseconds that Date takes.
                data.setMeasureTime(new Date(medisans.getMeasureTime() * 1000));
                // The resistances are cast to int, which truncates any fraction. The same values
                // fill both the raw and the true resistance fields.
                data.setResistance50((int) medisans.getRes50Hz());
                data.setResistance500((int) medisans.getRes500Hz());
                data.setTrueResistance50((int) medisans.getRes50Hz());
                data.setTrueResistance500((int) medisans.getRes500Hz());
                data.setBodyfat(medisans.getFatRate());
                data.setBone(medisans.getBone());
                data.setWater(medisans.getWaterRate());
                data.setMuscle(medisans.getMuscleRate());
                data.setBmi(medisans.getBmi());
                data.setBmr((int) medisans.getBmr());
                // A stored record becomes a one-element stored list. Any other data type is
                // treated as a final measurement and converted with the current user.
                if (medisans.getDataType() == MedisansDataType.STORAGE) {
                    // Complete with the connected user, as the user scales' records are, so the
                    // scale's own indicators stay
                    QNScaleStoreData record = new QNScaleStoreData();
                    record.setUser(user);
                    record.setDataComplete(true);
                    List<QNScaleStoreData> stored = new ArrayList<>();
                    stored.add(record.updateFromMeasurement(data, device));
                    listener.onGetStoredScale(device, stored);
                } else {
                    listener.onGetScaleData(device, new QNScaleData().convertData(device, data, user));
                }
                LogUtils.i("DataEventReceiver", "获取到136秤数据");
                break;
            }

            // 身高一体机测量失败
            case HeightScaleConstant.ACTION_MEASURE_HEIGHT_FAIL: {
                String mac = intent.getStringExtra(BleProfileService.EXTRA_DEVICE_ADDRESS);
                // A failed height measurement is reported to the listener as state 14.
                if (listener != null && devices.get(mac) != null) {
                    listener.onScaleStateChange(devices.get(mac), 14);
                }
                LogUtils.i("DataEventReceiver", "身高一体机测量失败");
                break;
            }
        }
    }
}
