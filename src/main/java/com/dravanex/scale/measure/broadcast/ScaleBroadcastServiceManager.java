/*
 * Keeps one manager that, for one scale at a time, takes the scan service's local broadcasts,
 * keeps only the adverts from that scale's MAC, and passes their bytes to a decoder chosen by the
 * scale's category (124, 145 or any other). The decoder calls back into this object through its
 * measure, manager and advertise callbacks, and these are passed on to a MeasurePresenter built
 * for each session. startConnect first ends any earlier session, then sets the scale, presenter
 * and decoder, registers the receiver and starts the scan. stopConnect undoes these steps and
 * drops the singleton.
 */
package com.dravanex.scale.measure.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.decoder.MeasureDecoder;
import com.dravanex.scale.decoder.broadcast.BroadcastDecoderImpl;
import com.dravanex.scale.decoder.broadcast.BroadcastManagerCallbacks;
import com.dravanex.scale.decoder.broadcast.BroadcastOkOkHealthDecoderImpl;
import com.dravanex.scale.decoder.broadcast.BroadcastQS1DecoderImpl;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广播秤连接管理类: scans for the scale's adverts and hands them to the decoder of its category;
 * the results go out through the presenter.
 */
public class ScaleBroadcastServiceManager implements MeasureCallback, BroadcastManagerCallbacks, AdvertiseStatusCallback {

    /**
     * The tag the scan is started and stopped under, so that stopScan ends the scan that
     * startConnect began.
     */
    private static final String SCAN_ID = "ScaleBroadcastServiceManager";

    /**
     * The last measurement serial seen per scale, so a result repeated in later adverts counts
     * once.
     */
    public static Map<String, Integer> measureCountMap = new HashMap<>();

    private static ScaleBroadcastServiceManager instance;

    /**
     * Set by onDeviceConnected and cleared by onDeviceDisconnected, so the receiver reports a
     * connection only on the first advert and state 0 is never reported twice.
     */
    public boolean isConnected;

    private final Context mContext;

    /**
     * Non-null only between startConnect and stopConnect; the receiver ignores adverts while it is
     * null, and stopConnect checks it to see whether there is a session to end.
     */
    private MeasureDecoder mDecoder;

    private MeasurePresenter mPresenter;

    private BleScale mScale;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ScanResult result = intent.getParcelableExtra(BleScanService.EXTRA_DEVICE_APPEAR);
            if (mDecoder == null || result == null || !mScale.getMac().equals(result.getMac())) {
                return;
            }
            // Only the QS1 binds to the phone; the others count as connected once they are heard
            if (!isConnected && !(mDecoder instanceof BroadcastQS1DecoderImpl)) {
                onDeviceConnected();
            }
            byte[] raw = result.getScanRecord().getBytes();
            // 145 reads its fields from the manufacturer data, its AA75 mark included
            mDecoder.decodeData(null, mScale.getScaleCategory() == 145 ? Arrays.copyOfRange(raw, 2, raw.length) : raw);
        }
    };

    private ScaleBroadcastServiceManager(Context context) {
        // The application context is kept because this instance lives in a static field and can
        // outlive any activity.
        mContext = context.getApplicationContext();
    }

    public static ScaleBroadcastServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleBroadcastServiceManager(context);
        }
        return instance;
    }

    /**
     * notCheckGpsPermission is the scanner's: scan without the location checks.
     */
    public void startConnect(BleScale scale, BleUser user, boolean notCheckGpsPermission) {
        // Ending the earlier session first avoids registering the receiver twice or running two
        // scans under the same tag.
        stopConnect();
        mScale = scale;
        mPresenter = new MeasurePresenter(scale.getMac(), mContext);
        if (scale.getScaleCategory() == 124) {
            mDecoder = new BroadcastQS1DecoderImpl(mContext, scale, user, this, this);
        } else if (scale.getScaleCategory() == 145) {
            mDecoder = new BroadcastOkOkHealthDecoderImpl(mContext, scale, user, this);
        } else {
            mDecoder = new BroadcastDecoderImpl(mContext, scale, user, this);
        }
        LocalBroadcastManager.getInstance(mContext).registerReceiver(scanReceiver, new IntentFilter(BleScanService.ACTION_DEVICE_APPEAR));
        BleScanService.startScan(mContext, SCAN_ID, notCheckGpsPermission);
    }

    public void stopConnect() {
        if (mDecoder == null) {
            return;
        }
        // The decoder first: it flushes the stored records it holds
        mDecoder.doOnDestroy();
        // Cleared before the receiver is unregistered, so the receiver's null check drops any
        // advert that is still delivered.
        mDecoder = null;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(scanReceiver);
        BleScanService.stopScan(mContext, SCAN_ID);
        QNAdvertiseManager.getInstance(this).stop(mContext);
        // Sends state 0 only if a connection was reported, and the presenter is cleared only after
        // this call so that it still receives that state.
        onDeviceDisconnected();
        mPresenter = null;
        // With the field cleared, the next getInstance call builds a new manager.
        instance = null;
    }

    @Override
    public void onDeviceConnected() {
        isConnected = true;
        onMeasureStateChange(1);
    }

    @Override
    public void onDeviceDisconnected() {
        if (isConnected) {
            isConnected = false;
            onMeasureStateChange(0);
        }
    }

    /**
     * Decoder callbacks that arrive after stopConnect has cleared the presenter are dropped, here
     * and in the forwarding methods below.
     */
    @Override
    public void onMeasureStateChange(int state) {
        if (mPresenter != null) {
            mPresenter.onMeasureStateChange(state);
        }
    }

    @Override
    public void onGetRealTimeWeight(double weight, double imp50) {
        if (mPresenter != null) {
            // The presenter's third argument is always 0 on this path, and the scale of the
            // current session goes with it.
            mPresenter.onGetRealTimeWeight(weight, imp50, 0, mScale);
        }
    }

    @Override
    public void onGetData(ScaleMeasuredBean data, BleScale device) {
        if (mPresenter != null) {
            mPresenter.onGetData(data, device);
        }
    }

    @Override
    public void onGetStoreData(List<ScaleMeasuredBean> results) {
        if (mPresenter != null) {
            mPresenter.onGetStoreData(results, mScale);
        }
    }

    /**
     * These empty overrides ignore unit lists, stable-weight locks, origin data and the results of
     * starting advertising.
     */
    @Override
    public void onGetSupportUnitList(byte[] unitList) {
    }

    @Override
    public void getStableWeightData(double weightKg, int lockNo) {
    }

    @Override
    public void onGetOriginData(ScaleMeasuredBean data, BleScale device) {
    }

    @Override
    public void onStartSuccess() {
    }

    @Override
    public void onStartFailure() {
    }
}
