/*
 * Callbacks that a WSP decoder raises toward its owner. Because it extends MeasureCallback, an
 * implementer receives plain measurement events together with the WSP-specific ones. These cover
 * user register, delete, visit and user-defined delete results; Wi-Fi setup, scan and status;
 * heart rate and transfer switches; serial number, location and reset results; OTA start;
 * real-time weight; and fat-control and identify-weight results. The shown code only declares
 * these signatures, so the order in which they fire is set by the implementer and the decoder, not
 * here.
 */
package com.dravanex.scale.wsp.decoder;

import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspSupportFuction;
import com.dravanex.scale.wsp.model.recieve.UserDefinedDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserDeleteResult;
import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.dravanex.scale.wsp.model.recieve.UserVisitResult;

public interface WSPDecoderCallBack extends MeasureCallback {

    void getUserRegisterResult(UserRegisterResult userRegisterResult);

    void getUserDeleteResult(UserDeleteResult userDeleteResult);

    void getUserVisitResult(UserVisitResult userVisitResult);

    void onSwitchHeartRate();

    void onSetBleTransfer();

    void readBodyData();

    void readWeightData();

    void onWriteWIFIData(byte[] msg);

    void visitUser();

    void writeWeightUnit(int unit);

    void getWIFIConnectStatus(boolean status);

    void getUserDefinedDeleteResult(UserDefinedDeleteResult userDeleteResult);

    void getWifiException(int type);

    void setWIFISuccess();

    void getScaleLocationResult(boolean location);

    void getSNString(String sn);

    void onGetRealTimeWeight(double weight, boolean isPregnantWoman, boolean isHoldBaby, int lbPrecision, double weightLeft);

    void onFetchWifiInfo(WSPWiFIInfo wifiInfo);

    void writeWifiReply(byte deviceType);

    void writeWifiScanOver();

    void onReadWspDeviceInfo(WspSupportFuction function);

    void onStartBleOTA(boolean isOK);

    void onGetResetResult(boolean result);

    /**
     * Unlike WspMeasurePresenter.onGetData, which takes completion and age flags, this callback
     * receives a single enableData flag with the measured bean.
     */
    void onGetData(ScaleMeasuredBean scaleMeasuredBean, boolean enableData);

    void tryOverwriteResistance(int deviceModel);

    void sendWspAdjustVisitorData(ScaleMeasuredBean mVisitorData);

    void onGetMeasureFatControlResult(boolean result);

    void onGetIdentifyWeightResult(boolean result);
}
