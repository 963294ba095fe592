/*
 * Lets a caller hand a WSP command to a sender's queue.
 */
package com.dravanex.scale.wsp.ble;

import com.dravanex.scale.model.WspCmd;

public interface AddWSPCmd {
    void addWspCmd(WspCmd wspCmd);
}
