package com.dravanex.scale.model;

/**
 * One queued request to a WSP scale: the characteristic's UUID text, the bytes, and the user it
 * concerns.
 */
public class WspCmd {

    /**
     * All fields are final; the byte array is stored as passed, so later changes by the caller
     * show through.
     */
    private final String uuid;

    private final byte[] data;

    private final int userIndex;

    public WspCmd(String uuid, byte[] data, int userIndex) {
        this.uuid = uuid;
        this.data = data;
        this.userIndex = userIndex;
    }

    public String getUuid() {
        return uuid;
    }

    public byte[] getData() {
        return data;
    }

    public int getUserIndex() {
        return userIndex;
    }
}
