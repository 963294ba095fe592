/*
 * The calls the VA decoder makes back to the object that owns the link. Through them it asks for
 * writes, battery reads and a disconnect, and it reports live and stored weights, versions,
 * supported features, and the results of user registration, visits, deletion, weight
 * identification and configuration. ScaleVAManagerService implements this interface. It sends
 * writes to its GATT manager and passes results to its presenter or out as local broadcasts. It
 * drops every is18888Screen flag and leaves several reports empty.
 */
package com.dravanex.scale.decoder.ble.va;

import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.vaconfig.VaScaleConfigResult;
import com.dravanex.scale.model.vaconfig.VaScaleUserInfo;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the VA decoder hands to the owner of the link: writes, reads, and the scale's results.
 */
public interface VADecoderCallback extends MeasureCallback {

    /**
     * A null UUID means the main write characteristic.
     */
    void onWriteBleData(UUID uuid, byte[] data);

    /**
     * ScaleVAManagerService handles this by disconnecting its GATT manager only. The decoder and
     * presenter stay until its onDestroy runs.
     */
    void callDisconnect();

    void onGetStoreData(List<ScaleMeasuredBean> results, boolean is18888Screen);

    void onGetBatteryInfo(int battery);

    /**
     * ScaleVAManagerService ignores the UUID and queues the battery read on its own battery
     * characteristic.
     */
    void readBattery(UUID uuid);

    void onGetRealTimeWeight(double weight, double imp50, boolean is18888Screen, int lbPrecision);

    void onGetData(ScaleMeasuredBean data, boolean is18888Screen);

    void getScaleInfo(int scaleVersion, int bleVersion);

    void getSupportFunction(boolean isSupportCloseMeasureFat, boolean isSupportIdentifyWeight, boolean isStorageDataHasUserInfo);

    void getIsSupportUpdateUserInfoWithoutVisit(boolean isSupport);

    void getHardwareVersion(int version);

    void onSetScaleConfigResult(boolean success);

    /**
     * Eight-electrode (and visitor) results, already computed by the decoder.
     */
    void onGetVATNData(ScaleMeasuredBean data, boolean is18888Screen);

    void onSetVaScaleConfigResult(VaScaleConfigResult result);

    /**
     * ScaleVAManagerService calls its base onDeviceReady here and then noticeAllowInteract. The
     * link only counts as ready once the decoder makes this call.
     */
    void onStartInteracting();

    void onUserRegisterResult(UserRegisterResult result);

    void onUserVisitResult(UserVisitResult result);

    void onUpdateUserInfoWithoutVisit(int userIndex, boolean success);

    void onDeleteUserResult(UserDefinedDeleteResult result);

    void writeScaleModelSuccess();

    void writeScaleModelFail();

    void onGetIdentifyWeightResult(boolean success);

    /**
     * step 1 and 2: the next overwrite packet, 0 done, -1 failed.
     */
    void tryOverwriteResistance(int step);

    void onGetVaScaleUserInfoList(ArrayList<Integer> userIndexes, ArrayList<VaScaleUserInfo> userInfos);
}
