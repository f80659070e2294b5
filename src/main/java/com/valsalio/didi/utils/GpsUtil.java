package com.valsalio.didi.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {

    /**
     * True when location is on: satellite or network positioning.
     */
    public static boolean isOPen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
