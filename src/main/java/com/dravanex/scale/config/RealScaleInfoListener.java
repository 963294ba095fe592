package com.dravanex.scale.config;

import com.dravanex.scale.model.ScaleInfo;

/**
 * Receives what a scale reports about itself while it is measured.
 */
public interface RealScaleInfoListener {
    /**
     * QNFoodDecoderImpl passes the same ScaleInfo instance on every unit change.
     */
    void onScaleInfo(ScaleInfo info);
}
