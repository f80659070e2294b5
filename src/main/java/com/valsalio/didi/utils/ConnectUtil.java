/*
 * Reports whether the device has an active network that is connected, asking the platform's
 * connectivity service.
 */
package com.valsalio.didi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectUtil {

    /**
     * True when the device has a network connection.
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service counts as offline.
        if (manager == null) {
            return false;
        }
        // This is null when no network is active, which also gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
