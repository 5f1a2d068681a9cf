/*
 * Writes error and debug lines to the Android log, all under the single tag "Urnik".
 */
package com.teldenex.urnik.util;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "Urnik";

    public void logError(String message) {
        Log.e(TAG, message);
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }
}
