/*
 * Immutable holder that pairs a user index and a key string with an EightResistanceData
 * measurement; all three are set once in the constructor and exposed only through getters.
 */
package com.dravanex.scale.wsp.model.recieve;

import com.dravanex.scale.model.EightResistanceData;

/**
 * 覆盖后的测量数据
 */

public class OverwriteResistanceData {
    private int userIndex;
    private EightResistanceData data;
    private String completeKey;

    public OverwriteResistanceData(int userIndex, String completeKey, EightResistanceData data) {
        this.userIndex = userIndex;
        this.completeKey=completeKey;
        this.data = data;
    }

    public int getUserIndex() {
        return userIndex;
    }


    public EightResistanceData getData() {
        return data;
    }

    public String getCompleteKey() {
        return completeKey;
    }
}
