/*
 * Routes every message to android.util.Log. The log, d, debug and print forms all end in Log.d,
 * info in Log.i, and e and error in Log.e. String.valueOf turns a null message into "null" instead
 * of letting Log throw.
 */
package com.ralvotor.whitelabel.other.logging;

import android.util.Log;

/**
 * The app's logger, over android.util.Log; the one-argument forms log under the app's tag.
 */
public class AppLog {

    private static final String TAG = "Whitelabel";

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void d(String msg) {
        log(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void print(String msg) {
        log(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
