package com.dravanex.scale.utils;

/**
 * Shared by decoders of every kind, so a change to the scaling rule here changes every scale's
 * weight.
 */
public class DecoderUtils {

    /**
     * The weight raw / ratio, divided by 10 until it is at most 300; decoders of every kind use it.
     */
    public static double decodeWeight(int raw, double ratio) {
        // Example: raw 72500, ratio 10 gives 7250, then 725, then 72.5.
        double weight = raw / ratio;
        while (weight > 300) {
            weight /= 10;
        }
        return weight;
    }
}
