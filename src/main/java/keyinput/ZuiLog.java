/*
 * Gates all logging under one fixed tag. The static block sets debugEnabled from the build type.
 * Each level method logs only when that flag is on or the fixed tag is loggable at VERBOSE,
 * prefixing the caller's tag to the message.
 */
package keyinput;

import android.os.Build;
import android.util.Log;

public class ZuiLog {
    /**
     * Public and non-final, so assigning it at run time changes the gating of every method.
     */
    public static boolean debugEnabled = true;
    private static final String TAG = "ZuiCalculator";

    static {
        final String type = Build.TYPE;
        // eng and userdebug enable logging and user disables it; any other type keeps the initial
        // true and logs an error.
        switch (type) {
            case "eng":
            case "userdebug":
                debugEnabled = true;
                break;
            case "user":
                debugEnabled = false;
                break;
            default:
                Log.e(TAG, "unknown build type, type = " + type);
                break;
        }
    }

    public static void debug(String tag, String message) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.d(TAG, tag + ": " + message);
        }
    }

    public static boolean isTraceEnabled() {
        // Always false, whatever debugEnabled or the build type.
        return false;
    }

    public static void error(String tag, String message) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.e(TAG, tag + ": " + message);
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.i(TAG, tag + ": " + message);
        }
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, tag + ": " + message);
        }
    }

    public static void warn(String tag, String message) {
        if (debugEnabled || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.w(TAG, tag + ": " + message);
        }
    }
}
