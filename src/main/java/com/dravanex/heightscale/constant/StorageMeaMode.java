/*
 * Maps a stored-measurement mode byte to one of three values; any byte other than 0x01 or 0x02
 * becomes NOT_SUPPORT.
 */
package com.dravanex.heightscale.constant;

public enum  StorageMeaMode {
        NOT_SUPPORT(0x00),
        WEIGHT(0x01),
        FAT(0x02)
        ;

    private final int code;

    StorageMeaMode(int code) {
        this.code = code;
    }

    public static StorageMeaMode createStorageMeaMode(byte b) {
        switch (b) {
            case 0x00:
                return NOT_SUPPORT;
            case 0x01:
                return WEIGHT;
            case 0x02:
                return FAT;
        }
        return NOT_SUPPORT;
    }

    /**
     * Returns the byte value it parses from, so createStorageMeaMode((byte) m.getCode()) gives m
     * back.
     */
    public int getCode() {
        return this.code;
    }

}
