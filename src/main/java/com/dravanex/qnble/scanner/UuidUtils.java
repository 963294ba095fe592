/*
 * Turns the 2-, 4- or 16-byte UUID forms found in BLE advertisements into full 128-bit
 * ParcelUuids, expanding the short forms over the Bluetooth base UUID.
 */
package com.dravanex.qnble.scanner;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

final class UuidUtils {
    /**
     * Shared by every short-form expansion; only its bits are read.
     */
    static final ParcelUuid baseUuid;

    static {
        baseUuid = ParcelUuid.fromString("00000000-0000-1000-8000-00805F9B34FB");
    }

    static ParcelUuid uuidFromBytes(byte[] uuidBytes) {

        if (uuidBytes == null) {
            throw new IllegalArgumentException("uuidBytes cannot be null");
        }

        int length = uuidBytes.length;

        // Any other length, including empty, throws.
        if (length == 2 || length == 4 || length == 16) {
            if (length == 16) {
                // All 16 bytes are read little-endian, so the low half comes from bytes 0 to 7
                // and the high half from bytes 8 to 15, each reversed.
                ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
                long leastSigBits = buffer.getLong(0);
                long mostSigBits = buffer.getLong(8);
                return new ParcelUuid(new UUID(mostSigBits, leastSigBits));
            } else {
                // Bytes are little-endian, least significant first.
                long shortUuid = length == 2
                    ? (long) (uuidBytes[0] & 255) + (long) ((uuidBytes[1] & 255) << 8)
                    : (long) (uuidBytes[0] & 255) + (long) ((uuidBytes[1] & 255) << 8) + (long) ((uuidBytes[2] & 255) << 16) + (long) ((uuidBytes[3] & 255) << 24);
                // The short value fills the top 32 bits: bytes {0x0D, 0x18} give 0x180D, so the
                // result is 0000180D-0000-1000-8000-00805F9B34FB.
                long msb = baseUuid.getUuid().getMostSignificantBits() + (shortUuid << 32);
                long lsb = baseUuid.getUuid().getLeastSignificantBits();
                return new ParcelUuid(new UUID(msb, lsb));
            }
        } else {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }
    }
}
