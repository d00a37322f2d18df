/*
 * Logs errors and warnings under one tag. DEBUG switches the output, and ZsxApplicationManager's
 * build() sets it.
 */
package com.selsaza.core.debug;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static boolean DEBUG = false;

    public static void e(String msg) {
        // String.valueOf turns a null message into "null".
        if (DEBUG) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        if (DEBUG) Log.e(TAG, "", e);
    }

    public static void w(Throwable e) {
        if (DEBUG) Log.w(TAG, e);
    }
}
