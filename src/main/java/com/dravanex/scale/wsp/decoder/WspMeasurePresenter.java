/*
 * Turns decoded WSP scale events into local broadcasts tagged with the device address, so
 * receivers in the same app can tell which scale sent each event. Both measurement paths first
 * drop zero-weight readings. They then recompute eight-electrode data for finished live readings,
 * or for stored readings whose user index is positive and not 255, while keeping the scale's own
 * indices. Stored readings then go on to MeasurePresenter.onGetStoreData. Every other method wraps
 * one result in an Intent with its extras, and the class holds no state beyond mDeviceAddress and
 * mCtx from MeasurePresenter.
 */
package com.dravanex.scale.wsp.decoder;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.blemanage.profile.BleProfileService;
import com.dravanex.scale.constant.DecoderConst;
import com.dravanex.scale.constant.OTAConst;
import com.dravanex.scale.measure.MeasurePresenter;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;
import com.dravanex.utils.QNWspLogger;

import java.util.ArrayList;
import java.util.List;

public class WspMeasurePresenter extends MeasurePresenter {

    private static final String TAG = "WspMeasurePresenter";

    /**
     * MeasurePresenter keeps the address and context, which supply the mDeviceAddress and mCtx
     * used by every broadcast in this class.
     */
    public WspMeasurePresenter(String mDeviceAddress, Context mCtx) {
        super(mDeviceAddress, mCtx);
    }

    /**
     * Mutates the bean's BleScaleData in place: calcEightData recomputes values from the user, and
     * then the listed scale-side fields are written back over the result. Any field calcEightData
     * sets that is not restored below keeps its computed value.
     */
    private void generateFinalData(ScaleMeasuredBean mVisitorData) {
        BleScaleData scaleData = mVisitorData.getData();
        BleUser tempUser = mVisitorData.getUser();
        // The snapshot must be taken before calcEightData runs, because the restore below reads
        // the pre-calculation values from it.
        BleScaleData clone = (BleScaleData) scaleData.clone();
        scaleData.calcEightData(tempUser, false);
        // 八电极计算后，仍使用秤端原有的指标值，肌肉、蛋白质、水分换算为百分比
        scaleData.setBmi(clone.getBmi());
        scaleData.setBodyAge(clone.getBodyAge());
        scaleData.setBodyfat(clone.getBodyfat());
        scaleData.setBodyShape(clone.getBodyShape());
        scaleData.setBone(clone.getBone());
        scaleData.setHeartRate(clone.getHeartRate());
        scaleData.setHeartIndex(clone.getHeartIndex());
        // Muscle, protein and water arrive as masses and are stored as percent of weight, e.g.
        // muscle 30.0 at weight 60.0 gives 30.0 * 100.0 / 60.0 = 50.0. Zero weight is filtered out
        // in onGetData and onGetStoreData.
        scaleData.setMuscle(clone.getMuscle() * 100.0 / clone.getWeight());
        // Muscle mass is copied as is, while muscle, protein and water are divided by weight.
        scaleData.setMuscleMass(clone.getMuscleMass());
        scaleData.setProtein(clone.getProtein() * 100.0 / clone.getWeight());
        scaleData.setWater(clone.getWater() * 100.0 / clone.getWeight());
        scaleData.setVisfat(clone.getVisfat());
        scaleData.setSubfat(clone.getSubfat());
        // Stores the updated data back into the bean that the caller then broadcasts or passes on.
        mVisitorData.setData(scaleData);
    }

    /**
     * Broadcasts one measurement, either a live reading or an older one as flagged by isOld,
     * together with the scale it came from.
     */
    public void onGetData(ScaleMeasuredBean measuredBean, boolean isCompleted, boolean isOld, BleScale mScale) {
        // 过滤掉为0的体重数据
        if (measuredBean.getData().getWeight() == 0) {
            QNWspLogger.innerD("过滤掉为0的那些体重数据");
            return;
        }
        // Only a finished, fresh reading gets the eight-electrode recalculation. An in-progress
        // reading or an old one is broadcast with the values exactly as decoded.
        if (isCompleted && !isOld) {
            this.generateFinalData(measuredBean);
        }
        QNWspLogger.innerD("WSP最终的测量数据: " + measuredBean);
        // Receivers get the measured bean and the BleScale object as extras, plus the address that
        // identifies which connected scale sent them.
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_MEASURED_DATA, measuredBean);
        intent.putExtra(DecoderConst.EXTRA_SCALE, mScale);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * Applies filtering and recalculation only once isAllReceived is true. Otherwise the list goes
     * to the superclass untouched.
     */
    public void onGetStoreData(List<ScaleMeasuredBean> scaleMeasuredBeanList, boolean isAllReceived, BleScale mScale) {
        if (isAllReceived) {
            // 保存数据时，算电阻等值
            if (scaleMeasuredBeanList == null || scaleMeasuredBeanList.isEmpty()) {
                // A null or empty complete batch returns here without calling
                // super.onGetStoreData, so nothing is forwarded for it.
                return;
            }
            List<ScaleMeasuredBean> newScaleMeasuredBeanList = new ArrayList<>();
            for (ScaleMeasuredBean scaleMeasuredBean : scaleMeasuredBeanList) {
                // 过滤掉为0的体重数据, as onGetData does
                if (scaleMeasuredBean.getData().getWeight() == 0) {
                    continue;
                }
                BleUser tempUser = scaleMeasuredBean.getUser();
                // User index 0 or 255 skips the recalculation, so the entry is kept with its
                // decoded values. An index such as 3 is recalculated, and so is any other positive
                // index except 255.
                if (tempUser.getUserIndex() != 255 && tempUser.getUserIndex() > 0) {
                    generateFinalData(scaleMeasuredBean);
                }
                newScaleMeasuredBeanList.add(scaleMeasuredBean);
            }
            // Replacing the parameter makes the superclass receive only the filtered and
            // recalculated entries, in their original order.
            scaleMeasuredBeanList = newScaleMeasuredBeanList;
        }
        // Reached both for incomplete batches, with the list unchanged, and for complete non-empty
        // batches, with the filtered list, which may be empty if every weight was zero.
        super.onGetStoreData(scaleMeasuredBeanList, mScale);
    }

    /**
     * This and the result broadcasts that follow share one pattern: a fixed action, the device
     * address, and the result object or flag under its own extra key.
     */
    public void onGetUserRegisterResult(UserRegisterResult result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_USER_REGISTER_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_USER_REGISTER_DATA, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetUserDeleteResult(UserDeleteResult result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_USER_DELETE_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_USER_DELETE_DATA, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetUserVisitResult(UserVisitResult result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_USER_VISIT_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_USER_VISIT_DATA, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetWIFIConnectStatus(boolean status) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_WIFI_CONNECT_STATUS);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_WIFI_CONNECT_STATUS, status);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * Carries only the address. The action alone tells receivers that weight and body data can now
     * be read.
     */
    public void onReadyReadWeightAndBodyData() {
        Intent intent = new Intent(DecoderConst.BROADCAST_ON_READY_READ_WEIGHT_BODY_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onGetUserDefinedDeleteResult(UserDefinedDeleteResult userDefinedDeleteResult) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_USER_DEFINED_DELETE_DATA);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_USER_DEFINED_DELETE_DATA, userDefinedDeleteResult);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * The tag is sent under EXTRA_ON_SYNC_USER_ID, next to the user index and whether the sync
     * succeeded.
     */
    public void syncUserInfoComplete(String tag, int userIndex, boolean result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_ON_SYNC_USER_INFO_COMPLETE);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_ON_SYNC_USER_ID, tag);
        intent.putExtra(DecoderConst.EXTRA_ON_SYNC_USER_INDEX, userIndex);
        intent.putExtra(DecoderConst.EXTRA_ON_SYNC_USER_RESULT, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void getScaleLocationResult(boolean location) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_WSP_BOW_LOCATION);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_WSP_BOW_LOCATION, location);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void getSNResult(String result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_WSP_BOW_SN);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_GET_WSP_BOW_SN, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void getResetResult(boolean result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_WSP_RESET_RESULT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_GET_WSP_RESET_RESULT, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * Connection state is always sent as 1 with each real-time weight, alongside the pregnancy,
     * hold-baby, lb precision and left-weight values given by the caller.
     */
    public void onGetRealTimeWeight(double weight, boolean isPregnantWoman, boolean isHoldBaby, int lbPrecision, double weightLeft) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_REAL_TIME_WEIGHT);
        intent.putExtra(BleProfileService.EXTRA_CONNECTION_STATE, 1);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_WEIGHT, weight);
        intent.putExtra(DecoderConst.EXTRA_IS_PREGNANT_WOMAN, isPregnantWoman);
        intent.putExtra(DecoderConst.EXTRA_IS_HOLD_BABY, isHoldBaby);
        intent.putExtra(DecoderConst.EXTRA_LB_PRECISION, lbPrecision);
        intent.putExtra(DecoderConst.EXTRA_WEIGHT_LEFT, weightLeft);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onFetchWifiInfo(WSPWiFIInfo wifiInfo) {
        // This action and the OTA actions below use short lowercase names instead of the
        // com.dravanex.scale.constant prefix; receivers must register for these exact strings.
        Intent intent = new Intent(DecoderConst.BROADCAST_WSP_WIFI_INFO);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_WSP_WIFI_INFO, wifiInfo);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * The OTA broadcasts for start, upgrading, completed and failed carry only the address, so
     * receivers tell these stages apart by action alone.
     */
    public void onStartOTA() {
        Intent intent = new Intent(OTAConst.ACTION_OTA_START);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * The progress value is forwarded unchanged, with no range check or scaling here.
     */
    public void onProgressOTA(int progress) {
        Intent intent = new Intent(OTAConst.ACTION_OTA_PROGRESS);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(OTAConst.EXTRA_OTA_PROGRESS, progress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onEndOTA() {
        Intent intent = new Intent(OTAConst.ACTION_OTA_COMPLETED);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onUpgradingOTA() {
        Intent intent = new Intent(OTAConst.ACTION_OTA_UPGRADING);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    public void onFailOTA() {
        Intent intent = new Intent(OTAConst.ACTION_OTA_FAILED);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * Both capability flags travel in one broadcast, so a receiver gets fat-control support and
     * identify-weight support together.
     */
    public void getSupportFunction(boolean isSupportControlFat, boolean isSupportedIdentifyWeight) {
        Intent intent = new Intent(DecoderConst.BROADCAST_GET_DEVICE_SUPPORT_FUNCTION);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_CONTROL_FAT_MEASUREMENT, isSupportControlFat);
        intent.putExtra(DecoderConst.EXTRA_IS_SUPPORT_IDENTIFY_WEIGHT, isSupportedIdentifyWeight);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * The tag goes under EXTRA_EIGHT_RES_OVERWRITE_COMPLETE and the success flag under
     * EXTRA_EIGHT_RES_OVERWRITE_RESULT.
     */
    public void onResOverwriteComplete(String tag, boolean result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_EIGHT_RES_OVERWRITE_COMPLETE);
        intent.putExtra(DecoderConst.EXTRA_EIGHT_RES_OVERWRITE_COMPLETE, tag);
        intent.putExtra(DecoderConst.EXTRA_EIGHT_RES_OVERWRITE_RESULT, result);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * The fat-control result is broadcast under the user scale config result action and extra, so
     * receivers must listen for that action.
     */
    public void onGetMeasureFatControlResult(boolean result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_SET_USER_SCALE_CONFIG_RESULT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_SET_USER_SCALE_CONFIG_RESULT, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

    /**
     * Sends whether updating the identify-weight setting succeeded, under its own action and
     * extra.
     */
    public void onGetIdentifyWeightResult(boolean result) {
        Intent intent = new Intent(DecoderConst.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT);
        intent.putExtra(BleProfileService.EXTRA_DEVICE_ADDRESS, mDeviceAddress);
        intent.putExtra(DecoderConst.EXTRA_UPDATE_IDENTIFY_WEIGHT, result);
        LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
    }

}
