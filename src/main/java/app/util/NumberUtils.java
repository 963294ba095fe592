/*
 * Rounds half up to an int: 2.5 gives 3, and -2.5 gives -2.
 */
package app.util;

public class NumberUtils {

    public static int toInt(double v) {
        return (int) Math.round(v);
    }
}
