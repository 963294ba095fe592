/*
 * An abstract MeasureDecoder for food scales that adds a decodeData overload taking raw bytes with
 * their scan result. The overload's body is empty, so calling it does nothing unless a subclass
 * overrides it.
 */
package com.dravanex.scale.decoder;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * Describe: FoodietMeaureDecoder
 */
public abstract class FoodietMeaureDecoder extends MeasureDecoder {
    public FoodietMeaureDecoder(BleScale scale, BleUser user, MeasureCallback measureCallback) {
        super(scale, user, measureCallback);
    }

    public void decodeData(byte[] value, ScanResult device) {

    }
}
