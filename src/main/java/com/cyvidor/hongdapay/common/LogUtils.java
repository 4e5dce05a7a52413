/*
 * Writes to Log.v under one fixed tag, only while the static allowLog flag is true; it starts
 * false.
 */
package com.cyvidor.hongdapay.common;

import android.util.Log;

/**
 * Verbose logging that can be switched off for a release build (HDPayApplication sets allowLog).
 */
public class LogUtils {
    private static final String TAG = "HDPay";

    public static boolean allowLog = false;

    public static void v(String msg) {
        if (allowLog) {
            // String.valueOf turns a null message into the text null before it is logged.
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
