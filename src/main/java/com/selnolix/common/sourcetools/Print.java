/*
 * Writes debug messages to the Android log, under a fixed tag unless the caller names one.
 */
package com.selnolix.common.sourcetools;

import android.util.Log;

/** Debug logging of the sources. */
public final class Print {
    private static final String TAG = "CloudSearch";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
