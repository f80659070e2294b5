/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk): Adjust.trackEvent. The service is not
 * reached; the event is written to logcat and nothing else happens.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    private static final String TAG = "Adjust";

    public static void trackEvent(AdjustEvent event) {
        if (event == null) {
            return;
        }
        Log.d(TAG, "event " + event.getEventToken());
    }
}
