/*
 * Names two measurement data kinds, END and STORAGE.
 */
package com.dravanex.scale.other.medisans.constant;

public enum MedisansDataType {
    END,
    STORAGE
}
