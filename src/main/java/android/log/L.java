/*
 * Filters logging by a minimum level held in one volatile static field and forwards the calls that
 * pass to android.util.Log. The overloads without a tag use the fixed TAG.
 */
package android.log;

import android.util.Log;

/**
 * The SDK's logger over android.util.Log. Messages under the level set with
 * {@link #setLogLevel(LogLevel)} are dropped.
 */
public class L {
    private static final String TAG = "NemoSDK";
    /**
     * Debug has the lowest ordinal, so by default every level is written. The field is volatile so
     * that a level set on one thread is seen by logging on others.
     */
    private static volatile LogLevel level = LogLevel.LogLevel_Debug;

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    private static boolean enabled(LogLevel logLevel) {
        // This relies on the enum's declaration order. With the level at LogLevel_Warning (ordinal
        // 2), warnings and errors (2 and 3) pass, while debug and info (0 and 1) are dropped.
        return logLevel.ordinal() >= level.ordinal();
    }

    public static void d(String tag, String msg) {
        if (enabled(LogLevel.LogLevel_Debug)) {
            Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled(LogLevel.LogLevel_Info)) {
            Log.i(tag, msg);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled(LogLevel.LogLevel_Warning)) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled(LogLevel.LogLevel_Error)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        e(TAG, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enabled(LogLevel.LogLevel_Error)) {
            Log.e(tag, msg, t);
        }
    }
}
