/*
 * The commands that the owner of a VA user-management scale connection can send through its
 * decoder. Some commands return a boolean and others return nothing; ScaleVAManagerService returns
 * the boolean results to its callers. The decoder does its work by asking VADecoderCallback for
 * writes and by reporting results through it, so a caller sees the outcome of a command only as a
 * later callback.
 */
package com.dravanex.scale.decoder.ble.va;

import com.dravanex.common.decoder.QNBaseDecoder;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.model.vaconfig.Buzzer;
import com.dravanex.scale.wsp.model.recieve.OverwriteResistanceData;
import com.dravanex.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What the VA user-management scale's owner can ask of its decoder.
 */
public interface VADecoder extends QNBaseDecoder {

    void sendFatAndBmiLevel(UUID uuid, double bodyfat, int fatLevel, double bmi, int bmiLevel);

    void endAutomation();

    void syncTime();

    void syncUserInfo();

    boolean updateUserInfoWithoutVisit(BleUser user);

    void deleteUser(ArrayList<VisitUser> imdInfo);

    void deleteUserByIndexes(List<Integer> indexList);

    void deleteUser(int userIndices, int method);

    boolean readScaleUserInfo(List<Integer> byUsers);

    void switchUser(BleUser user);

    /**
     * The weight is boxed. ScaleVAManagerService passes in a primitive double, which autoboxes, so
     * on that path the value is never null.
     */
    boolean identifyWeight(Double weight);

    boolean setFatMeasurementSwitch(boolean fatMeasurementSwitch, boolean saveValue);

    boolean setBabyCarryingModelSwitch(boolean babyCarryingModelSwitch);

    boolean setBuzzerSwitch(Buzzer buzzerSwitch);

    void sendVaAdjustVisitorData(ScaleMeasuredBean bean);

    void overwriteResistance(int packetNum, OverwriteResistanceData bean);
}
