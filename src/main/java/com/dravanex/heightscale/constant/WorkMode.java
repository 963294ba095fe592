/*
 * Weight-only or body-fat work mode; createWorkMode returns WEIGHT for any byte other than 0x02,
 * including 0x00.
 */
package com.dravanex.heightscale.constant;

public enum  WorkMode {
    WEIGHT(0x01),
    FAT(0x02);

    private final int code;

    WorkMode(int code) {
        this.code = code;
    }

    public static WorkMode createWorkMode(byte b) {
        switch (b) {
            case 0x01:
                return WEIGHT;
            case 0x02:
                return FAT;
        }
        return WEIGHT;
    }

    public int getCode() {
        return this.code;
    }
}
