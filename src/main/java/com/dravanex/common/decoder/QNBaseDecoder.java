/*
 * Contract for decoding a raw byte value received under a given UUID type.
 */
package com.dravanex.common.decoder;

import java.util.UUID;

public interface QNBaseDecoder {

    void decode(final UUID type, final byte[] value);

}
