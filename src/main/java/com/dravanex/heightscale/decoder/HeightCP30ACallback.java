/*
 * Adds a callback that receives a decoded CP30A measurement as a ScaleHeightBean.
 */
package com.dravanex.heightscale.decoder;

import com.dravanex.heightscale.model.ScaleHeightBean;

public interface HeightCP30ACallback extends HeightScaleDecoderCallBack {
    void onGetCP30AData(ScaleHeightBean scaleMeasuredBean);
}
