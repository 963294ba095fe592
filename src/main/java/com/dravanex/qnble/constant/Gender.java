/*
 * Names the two gender values a caller can choose from, MALE and FEMALE.
 */
package com.dravanex.qnble.constant;

public enum Gender {
    MALE,
    FEMALE,
}
