/*
 * Small null-tolerant equality, hashing and string helpers for the scanner package.
 */
package com.dravanex.qnble.scanner;

import java.util.Arrays;

class ObjectUtils {

    static boolean deepEquals(Object a, Object b) {
        // Both null gives true and one null gives false. When both are arrays of the same listed
        // type, they are compared element by element, with Object[] compared deeply; otherwise
        // equals decides, so an int[] against a long[] is false.
        return (a != null && b != null ? (!(a instanceof Object[]) || !(b instanceof Object[]) ? (!(a instanceof boolean[]) || !(b instanceof boolean[]) ? (!(a instanceof byte[]) || !(b instanceof byte[]) ? (!(a instanceof char[]) || !(b instanceof char[]) ? (!(a instanceof double[]) || !(b instanceof double[]) ? (!(a instanceof float[]) || !(b instanceof float[]) ? (!(a instanceof int[]) || !(b instanceof int[]) ? (!(a instanceof long[]) || !(b instanceof long[]) ? (!(a instanceof short[]) || !(b instanceof short[]) ? a.equals(b) : Arrays.equals((short[]) a, (short[]) b)) : Arrays.equals((long[]) a, (long[]) b)) : Arrays.equals((int[]) a, (int[]) b)) : Arrays.equals((float[]) a, (float[]) b)) : Arrays.equals((double[]) a, (double[]) b)) : Arrays.equals((char[]) a, (char[]) b)) : Arrays.equals((byte[]) a, (byte[]) b)) : Arrays.equals((boolean[]) a, (boolean[]) b)) : Arrays.deepEquals((Object[]) a, (Object[]) b)) : a == b);
    }

    static boolean safeEquals(Object one, Object another) {
        // Two nulls count as equal.
        return one == null ? another == null : one.equals(another);
    }

    static int hashOf(Object... objects) {
        // Combines the values in order, so the same values in another order usually hash
        // differently.
        return Arrays.hashCode(objects);
    }

    static String safeToString(Object obj) {
        return obj == null ? "null" : obj.toString();
    }
}
