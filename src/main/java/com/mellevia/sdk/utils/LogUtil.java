/*
 * Thin logging layer. Every call ends in Log.d or Log.e, and the overloads without a tag delegate
 * to the tagged ones, so the default tag is applied in one place.
 */
package com.mellevia.sdk.utils;

import android.util.Log;

/**
 * android.util.Log wrappers. The one-argument forms log under the SDK's default tag.
 */
public class LogUtil {

    private static final String TAG = "FjdSdk";

    public static void debugLog(String msg) {
        debugLog(TAG, msg);
    }

    public static void debugLog(String tag, String msg) {
        // Log refuses a null message, and callers pass values that may be null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void errorLog(String msg) {
        errorLog(TAG, msg);
    }

    public static void errorLog(String tag, String msg) {
        // Same null guard as debugLog: a null msg is logged as the text null.
        Log.e(tag, String.valueOf(msg));
    }
}
