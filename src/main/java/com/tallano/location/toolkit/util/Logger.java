package com.tallano.location.toolkit.util;

import android.util.Log;

/**
 * Logs through android.util.Log at error level.
 */
public class Logger {

    /**
     * Every message goes to error level, whatever its severity.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
