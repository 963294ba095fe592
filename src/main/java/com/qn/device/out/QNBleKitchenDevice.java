/*
 * Models one kitchen scale seen in a scan, as a bean whose buildData fills it from a ScanResult.
 * Identity comes from every scan: the mac, the internal model id decoded from the advert, the
 * model name looked up in DeviceConfigStore, and the RSSI. The reading fields come from the advert
 * only for a broadcast scale whose data decodes; otherwise they keep what they already held.
 */
package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.utils.ScaleBleUtils;
import sdk.core.internal.util.DeviceConfigStore;

/**
 * A kitchen scale: BLE (101) or broadcast (123). unit is 10 g, 11 ml, 12 oz, 13 lb:oz, 14 milk ml;
 * weight is in g.
 */
public class QNBleKitchenDevice {

    private String mac;
    private String name;
    private String modeId;
    private int RSSI;
    private boolean bluetooth;
    private double weight;
    private int unit;
    private boolean stable;
    private boolean peel;
    private boolean negative;
    private boolean overload;

    public QNBleKitchenDevice() {
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public boolean isStable() {
        return stable;
    }

    public void setStable(boolean stable) {
        this.stable = stable;
    }

    public boolean isPeel() {
        return peel;
    }

    public void setPeel(boolean peel) {
        this.peel = peel;
    }

    public boolean isNegative() {
        return negative;
    }

    public void setNegative(boolean negative) {
        this.negative = negative;
    }

    public boolean isOverload() {
        return overload;
    }

    public void setOverload(boolean overload) {
        this.overload = overload;
    }

    /**
     * The scale's identity from a scan; a broadcast scale's advert also carries its reading.
     */
    public void buildData(ScanResult result, boolean isBluetooth) {
        bluetooth = isBluetooth;
        mac = result.getMac();
        modeId = ScaleBleUtils.decodeInternalModel(result);
        // getConfig falls back to the default model for an id the config doesn't list, so this
        // lookup can't fail for lack of a match.
        name = DeviceConfigStore.getConfig(modeId).getModel();
        RSSI = result.getRssi();
        // A BLE scale's advert gives no reading here, so weight, unit and the flags are left as
        // they were.
        if (isBluetooth) {
            return;
        }
        // Decodes the advert's raw bytes as type 123, the broadcast kitchen type, and the null
        // check below skips the reading when nothing decodes.
        BaseBroadcastData data = BaseBroadcastData.buildData(result.getScanRecord().getBytes(), 123);
        if (data != null) {
            // Weight is taken as decoded, in grams per the class note. The unit below shifts by 9,
            // so broadcast type 1 gives 10 (g) and type 5 gives 14 (milk ml).
            weight = data.getWeight();
            // Broadcast unit codes 1-5 (BroadCastFoodietConst) are the app's 10-14
            unit = data.getUnitType() + 9;
            stable = data.isSteady();
            peel = data.isPeel();
            negative = data.isNegative();
            overload = data.isOverload();
        }
    }

    @Override
    public String toString() {
        // Leaves out RSSI, peel, negative and overload.
        return "QNBleKitchenDevice{mac='" + mac + "', name='" + name + "', modeId='" + modeId + "', bluetooth=" + bluetooth
                + ", weight=" + weight + ", unit=" + unit + ", stable=" + stable + "}";
    }

}
