/*
 * Writes SDK log lines under one fixed tag at five Android log levels. All of them are suppressed
 * until setDebug(true) turns on the shared static flag.
 */
package com.dalledor.qpos.sdk.utils;

import android.util.Log;

public class Logger {
    public static final String TAG = "QPos-SDK";

    /**
     * Starts false, so nothing is logged by default, and the flag applies to every caller in the
     * process.
     */
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void v(String msg) {
        if (sDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (sDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (sDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (sDebug) {
            Log.e(TAG, msg);
        }
    }
}
