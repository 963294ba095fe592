/*
 * Implements four SDK listener interfaces in one object that turns each callback into a short
 * string in events, in arrival order, so a test can compare the whole sequence as one list. Scale
 * readings and stored readings are also kept as objects in data and stored. The static helpers
 * build what a test feeds the SDK: a QNBleDevice from a hand-made advert, an adult QNUser, and
 * eight-electrode impedances written into a BleScaleData. Both hmac callbacks answer with
 * lastHmac, which stays null until a test sets it.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothAdapter;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * An app's listeners, writing down what reaches them, the devices an app builds from adverts, the
 * tests' user, and the segment impedances of an eight-electrode measurement.
 */
class AppListener implements QNWspScaleDataListener, QNUserScaleDataListener, QNBleConnectionChangeListener, QNBleOTAListener {

    /** The hmac the app kept of the user's last measurement, for the eight-electrode visitor. */
    String lastHmac;

    /**
     * Entries such as "weight 65.40" or "state 6", each formatted by the callback that fired.
     */
    final List<String> events = new ArrayList<>();
    final List<QNScaleData> data = new ArrayList<>();
    final List<QNScaleStoreData> stored = new ArrayList<>();

    /** A scale's advert: its name, the model id as the company id, then the scale's data bytes. */
    static QNBleDevice device(QNBleApi api, String mac, String name, int modelId, int... data) {
        // getBytes uses the default charset. ASCII names give one byte per character, which the
        // length byte below counts on.
        byte[] nameBytes = name.getBytes();
        // The size is three bytes of flags structure, two for the name's length and type, four for
        // the manufacturer structure's length, type and two id bytes, then the data. For QN-Scale1
        // with two data bytes that is 3 + 2 + 9 + 4 + 2 = 20.
        byte[] record = new byte[3 + 2 + nameBytes.length + 4 + data.length];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        // Each length byte counts the type byte plus what follows it, so nine name bytes give 10.
        record[i++] = (byte) (nameBytes.length + 1);
        record[i++] = 0x09;
        for (byte b : nameBytes) {
            record[i++] = b;
        }
        // The type byte plus the two model-id bytes make the +3.
        record[i++] = (byte) (data.length + 3);
        record[i++] = (byte) 0xFF;
        // The model id is written low byte first: 0x0512 becomes 0x12 then 0x05, and any bits
        // above 16 are dropped.
        record[i++] = (byte) modelId;
        record[i++] = (byte) (modelId >> 8);
        for (int b : data) {
            record[i++] = (byte) b;
        }
        // The build status is discarded, so a refused device shows up only in what buildDevice
        // returns.
        return api.buildDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), -60, record, (code, msg) -> { });
    }

    /** The tests' user, built as an app builds it: a man of 35, 175 cm tall. */
    static QNUser adult(QNBleApi api) {
        // Counted back from today, so the user is 35 on any run date.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        return api.buildUser("u1", 175, "male", birthday.getTime(), (code, msg) -> { });
    }

    /** An adult's segment impedances as an eight-electrode scale measures them (20 and 100 kHz). */
    static void eightElectrodes(BleScaleData data) {
        // Five segments at 20 kHz, then the same five at 100 kHz; each 100 kHz value is below its
        // 20 kHz one.
        data.setResistanceRH20(330); data.setResistanceLH20(335); data.setResistanceT20(25);
        data.setResistanceRF20(270); data.setResistanceLF20(275); data.setResistanceRH100(300);
        data.setResistanceLH100(305); data.setResistanceT100(20); data.setResistanceRF100(245);
        data.setResistanceLF100(250);
    }

    @Override
    public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
        // Locale.ROOT keeps the decimal point a dot under any default locale, so the strings match
        // literals like "weight 65.40".
        events.add(String.format(Locale.ROOT, "weight %.2f", weight));
    }

    @Override
    public void onGetScaleData(QNBleDevice device, QNScaleData scaleData) {
        data.add(scaleData);
        // Item 1 is the weight, as BroadcastDeviceTest's 65.4 check shows, printed to two
        // decimals.
        events.add(String.format(Locale.ROOT, "data %.2f", scaleData.getItemValue(1)));
    }

    @Override
    public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storeDataList) {
        // Keeps every stored reading but logs only how many arrived in this batch.
        stored.addAll(storeDataList);
        events.add("stored " + storeDataList.size());
    }

    @Override
    public void onGetElectric(QNBleDevice device, int electric) {
        events.add("battery " + electric);
    }

    @Override
    public void onScaleStateChange(QNBleDevice device, int status) {
        events.add("state " + status);
    }

    @Override
    public void onScaleEventChange(QNBleDevice device, int event) {
        events.add("event " + event);
    }

    @Override
    public void readSnComplete(QNBleDevice device, String sn) {
        events.add("sn " + sn);
    }

    @Override
    public void registerUserComplete(QNBleDevice device, QNUser user) {
        events.add("registered " + user.getIndex());
    }

    @Override
    public void wspRegisterUserComplete(QNBleDevice device, QNUser user) {
        events.add("wsp registered " + user.getIndex());
    }

    @Override
    public void wspLocationSyncStatus(QNBleDevice device, boolean result) {
        events.add("location " + result);
    }

    @Override
    public void wspReadSnComplete(QNBleDevice device, String sn) {
        events.add("wsp sn " + sn);
    }

    @Override
    public void wspRestoreFactorySettings(QNBleDevice device, boolean result) {
        events.add("reset " + result);
    }

    @Override
    public void onConnecting(QNBleDevice device) {
        events.add("connecting");
    }

    @Override
    public void onConnected(QNBleDevice device) {
        events.add("connected");
    }

    @Override
    public void onServiceSearchComplete(QNBleDevice device) {
        events.add("services");
    }

    @Override
    public void onStartInteracting(QNBleDevice device) {
        events.add("interacting");
    }

    @Override
    public void onDisconnecting(QNBleDevice device) {
        events.add("disconnecting");
    }

    @Override
    public void onDisconnected(QNBleDevice device) {
        events.add("disconnected");
    }

    @Override
    public void onConnectError(QNBleDevice device, int errorCode) {
        events.add("connect error " + errorCode);
    }

    @Override
    public void onOTAStart(QNBleDevice device) {
        events.add("ota start");
    }

    @Override
    public void onOTAUpgrading(QNBleDevice device) {
        events.add("ota upgrading");
    }

    @Override
    public void onOTACompleted(QNBleDevice device) {
        events.add("ota completed");
    }

    @Override
    public void onOTAFailed(QNBleDevice device, int errorCode) {
        events.add("ota failed");
    }

    @Override
    public void onOTAProgress(QNBleDevice device, int progress) {
        events.add("ota " + progress);
    }

    @Override
    public String getLastDataHmac(QNBleDevice device, QNUser user) {
        // Null unless a test sets lastHmac; the plain and wsp paths get the same value.
        return lastHmac;
    }

    @Override
    public String wspGetLastDataHmac(QNBleDevice device, QNUser user) {
        return lastHmac;
    }
}
