/*
 * Two ruler units, centimetres then inches, with no codes of their own.
 */
package com.qn.device.constant;

public enum QNBleRulerUnit {
    QNBleRulerUnitCM,
    QNBleRulerUnitIN
}
