package com.dravanex.scale.decoder.ble;

import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.FoodMeasureBleCallback;
import com.dravanex.scale.decoder.FoodietMeaureDecoder;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.qn.device.out.QNBleKitchenConfig;
import com.qn.device.out.QNBleKitchenConfigManager;

import java.util.UUID;

/**
 * 蓝牙厨房秤 (101). No frame of it is in the tree: it notifies the same 17 bytes its broadcast
 * sibling (123) advertises, as BaseBroadcastData reads them (unit 1..5 in flag bits 1-3, peel,
 * negative, overload and steady in bits 4-7). Commands go as CmdBuilder frames [cmd, len, 101,
 * value, sum]; the scale answers each with the same code and [3] == 1 on success.
 */
public class QNFoodDecoderImpl extends FoodietMeaureDecoder {

    private static final int CMD_UNIT = 0x40;
    private static final int CMD_PEEL = 0x41;
    private static final int CMD_STANDBY = 0x42;
    private static final int CMD_OVERTIME = 0x43;
    private static final int CMD_MICRO_MODE = 0x44;
    private static final int CMD_TURN_OFF = 0x45;

    private final FoodMeasureBleCallback callback;
    private final ScaleInfo scaleInfo = new ScaleInfo();

    public QNFoodDecoderImpl(BleScale scale, BleUser user, FoodMeasureBleCallback callback) {
        super(scale, user, callback);
        this.callback = callback;
        // Category and MAC are fixed here; only the unit changes later.
        scaleInfo.setScaleCategory(101);
        scaleInfo.setMac(scale.getMac());
    }

    @Override
    public void decodeData(UUID uuid, byte[] value) {
        // A 5-byte frame with 101 in [2] is a command reply. Anything else is read as measurement
        // data.
        if (value.length == 5 && value[2] == (byte) 101) {
            onReply(value[0], value[3] == 1);
            return;
        }
        BaseBroadcastData data = BaseBroadcastData.buildData(value, 123);
        // Null means the bytes are not a measurement, so they are dropped.
        if (data == null) {
            return;
        }
        // The listener hears only unit changes, not every weight.
        if (scaleInfo.getScaleUnit() != data.getUnitType()) {
            // Unit 0 is the state before any data arrives. The app's configured unit is pushed
            // once, on the first data.
            boolean isFirst = scaleInfo.getScaleUnit() == 0;
            scaleInfo.setScaleUnit(data.getUnitType());
            RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
            if (listener != null) {
                listener.onScaleInfo(scaleInfo);
            }
            if (isFirst) {
                setUnit();
            }
        }
        // In ScaleFoodietManager's order, which is what the broadcast carries
        callback.getFoodScaleData(data.isPeel(), data.isNegative(), data.isOverload(), data.getWeight(),
                data.getScaleVersion(), data.isSteady(), null, data.getWeightRadio(), false,
                true, true, null, 0, 1, true, true, data.getScaleVersion(), 0);
    }

    /**
     * Replies to unit, standby and turn-off commands are not reported.
     */
    private void onReply(int cmd, boolean success) {
        switch (cmd) {
            case CMD_PEEL:
                callback.onFetchIsStartPeel(success);
                break;
            case CMD_OVERTIME:
                callback.onSetScaleOvertimeResult(success);
                break;
            case CMD_MICRO_MODE:
                callback.onSwitchMicroMeasureModeResult(success);
                break;
            default:
                break;
        }
    }

    /**
     * Only writes: the scale's state comes back in its data, so nothing is handed back here.
     */
    public void setStandby(int value) {
        callback.writeBleData(CmdBuilder.buildCmd(CMD_STANDBY, 101, value));
    }

    public void setPeel(boolean isStartPeel) {
        callback.writeBleData(CmdBuilder.buildCmd(CMD_PEEL, 101, isStartPeel ? 1 : 0));
    }

    /**
     * In seconds, 1..255.
     */
    public boolean setScaleOvertime(double time) {
        // Outside 1..255 nothing is sent. Fractions are cut off, so 2.9 goes as 2.
        if (time < 1 || time > 255) {
            return false;
        }
        callback.writeBleData(CmdBuilder.buildCmd(CMD_OVERTIME, 101, (int) time));
        return true;
    }

    /**
     * Always true; the scale's answer comes later through onSwitchMicroMeasureModeResult.
     */
    public boolean switchMicroMeasureMode(boolean isOpen) {
        callback.writeBleData(CmdBuilder.buildCmd(CMD_MICRO_MODE, 101, isOpen ? 1 : 0));
        return true;
    }

    /**
     * The unit the app set with setBleKitchenDeviceConfig, in the app's codes (10..14, as
     * KitchenEventReceiver shows them), written as the protocol's (1 g, 2 ml, 3 oz, 4 lb:oz,
     * 5 milk ml).
     */
    public void setUnit() {
        QNBleKitchenConfig config = QNBleKitchenConfigManager.getInstance().getConfig();
        // App codes 10..14 become protocol codes 1..5; for example 12 becomes 3 (oz). With no
        // config, unit is 0 and nothing is sent.
        int unit = config == null ? 0 : config.getUnit() - 9;
        // Nothing is written when the code falls outside 1..5 or the scale already shows that
        // unit.
        if (unit >= 1 && unit <= 5 && unit != scaleInfo.getScaleUnit()) {
            callback.writeBleData(CmdBuilder.buildCmd(CMD_UNIT, 101, unit));
        }
    }

    public void turnOff() {
        callback.writeBleData(CmdBuilder.buildCmd(CMD_TURN_OFF, 101));
    }

    @Override
    public void doOnDestroy() {
    }
}
