/*
 * Decoder contract: decodeData takes bytes tagged by a UUID; doOnDestroy ends use.
 */
package com.dravanex.scale.decoder;

import java.util.UUID;

public interface Decoder {
    void decodeData(UUID uuid, byte[] value);

    void doOnDestroy();
}
