/*
 * Stand-in for SuperTextView's log helper (com.coorchice.library.utils.LogUtils): writes debug
 * lines to logcat under one tag.
 */
package com.coorchice.library.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "SuperTextView";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
