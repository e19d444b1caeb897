/*
 * Thin wrapper over android.util.Log that passes the tag, message and throwable straight through.
 */
package com.solsalia.callrecordercore;

import android.util.Log;

public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
