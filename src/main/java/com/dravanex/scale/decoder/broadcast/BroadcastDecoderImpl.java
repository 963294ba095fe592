/*
 * Turns each advertising packet from a broadcast scale into measurement callbacks. Each packet is
 * parsed for the scale's category. A change in the unit the scale shows is reported to the
 * real-scale-info listener, and when that unit differs from the app's configured unit the phone
 * advertises back. The packet then yields either a live weight or, once per measure code, a steady
 * result with its body data built. Nothing is held for advertising status or teardown, so those
 * callbacks are empty.
 */
package com.dravanex.scale.decoder.broadcast;

import android.content.Context;

import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.model.BaseBroadcastData;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;

import java.util.Calendar;
import java.util.UUID;

/**
 * 类说明： 广播秤 120/121 的广播数据解析. As BroadcastQS1DecoderImpl, without the binding: every
 * advert is the scale's, and the phone answers by advertising only to change the scale's unit.
 */
public class BroadcastDecoderImpl extends MeasureDecoder implements AdvertiseStatusCallback {

    private final Context mCtx;
    /**
     * Holds the unit last seen in the adverts. The category is set once in the constructor, so the
     * listener always receives it with the unit.
     */
    private final ScaleInfo mScaleInfo = new ScaleInfo();
    /**
     * Starts at -1, so the first steady advert is reported unless its own code is also -1.
     */
    private int lastMeasureCode = -1;

    public BroadcastDecoderImpl(Context ctx, BleScale bleScale, BleUser bleUser, MeasureCallback callback) {
        super(bleScale, bleUser, callback);
        this.mCtx = ctx;
        mScaleInfo.setScaleCategory(bleScale.getScaleCategory());
    }

    @Override
    public void decodeData(UUID uuid, byte[] values) {
        BaseBroadcastData broadcastData = BaseBroadcastData.buildData(values, mScale.getScaleCategory());
        // Packets that don't parse for this category are dropped before any unit or measure state
        // changes.
        if (broadcastData == null) {
            return;
        }
        int scaleUnit = UnitTransform.broadcastToBle(broadcastData.getUnitType());
        // The listener is called only when the unit changes, not on every advert. For example,
        // adverts in kg, kg, lb fire it for the first kg and again for lb.
        if (mScaleInfo.getScaleUnit() != scaleUnit) {
            mScaleInfo.setScaleUnit(scaleUnit);
            RealScaleInfoListener listener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
            if (listener != null) {
                listener.onScaleInfo(mScaleInfo);
            }
        }
        int appUnit = ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit();
        // This check runs on every packet, so the phone keeps advertising the app's unit until the
        // scale's adverts show that unit.
        if (UnitTransform.bleToBroadcast(appUnit) != broadcastData.getUnitType()) {
            QNAdvertiseManager.getInstance(this).advertise(mCtx, mScale.getMac(), mScale.getModelId(), UnitTransform.bleToBroadcast(appUnit));
        }

        double weight = broadcastData.getWeight();
        // An unsteady advert only reports the live weight, with 0 as the second argument.
        if (!broadcastData.isSteady()) {
            changeMeasureState(6);
            mCallback.onGetRealTimeWeight(weight, 0);
        } else if (broadcastData.getMeasureCode() != lastMeasureCode) {
            // The scale repeats a result's advert; its measure code tells a new one
            lastMeasureCode = broadcastData.getMeasureCode();
            changeMeasureState(7);
            mCallback.getStableWeightData(weight, 0);
            // The result is stamped with the phone's clock at decode time and carries the
            // resistance from the advert, combined with this decoder's user.
            mCallback.onGetData(buildBean(buildData(weight, Calendar.getInstance().getTime(),
                    broadcastData.getResistanceValue(), 0, false), mUser), mScale);
            changeMeasureState(9);
        }
    }

    @Override
    public void onStartSuccess() {
    }

    @Override
    public void onStartFailure() {
    }

    @Override
    public void doOnDestroy() {
    }
}
