package com.ralvotor.whitelabel.other.logging;

import android.util.Log;

/**
 * The app's logger, over android.util.Log.
 */
public class AppLog {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
