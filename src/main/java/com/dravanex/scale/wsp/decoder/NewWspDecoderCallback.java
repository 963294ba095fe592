/*
 * Extends the WSP decoder callbacks with requests to sync user info and reports of scale-supported
 * functions.
 */
package com.dravanex.scale.wsp.decoder;

import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.wsp.model.fuction.NewWspSupportFunction;

public interface NewWspDecoderCallback extends WSPDecoderCallBack {
    void onNeedSyncUserInfo(BleUser bleUser);
    void onSupportFunction(NewWspSupportFunction newWspSupportFunction);
}
