/*
 * Static helpers that send every message through print, which writes it to the Android log at a
 * given priority and then passes "tag message" to QNExternalLogManager's onLog. The other methods
 * only fix the priority, choose the default tag, or join several parts into one message.
 */
package sdk.core.internal.util;

import android.util.Log;

import com.dravanex.qnble.utils.QNExternalLogManager;

/**
 * The SDK's one logger: every line goes to android.util.Log and to the app's log listener. The
 * one-argument forms carry a message under the default tag.
 */
public class LogUtils {

    public static final String TAG = "QNBle";

    /**
     * String.valueOf turns a null message into "null" before it reaches Log.println; the listener
     * line gets the same text from string concatenation.
     */
    public static void print(int priority, String tag, String msg) {
        Log.println(priority, tag, String.valueOf(msg));
        QNExternalLogManager.getInstance().onLog(tag + " " + msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    /**
     * The two parts are joined with one space, as in the listener line.
     */
    public static void debug(String tag, String msg1, String msg2) {
        print(Log.DEBUG, tag, msg1 + " " + msg2);
    }

    public static void info(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    /**
     * Both log overloads write at INFO, the same as info.
     */
    public static void log(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    /**
     * The method name comes first, followed by a colon, e.g. "connect: ok".
     */
    public static void log(String tag, String method, String msg) {
        print(Log.INFO, tag, method + ": " + msg);
    }

    /**
     * d, i and e are short names for debug, info and error with an explicit tag.
     */
    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }
}
