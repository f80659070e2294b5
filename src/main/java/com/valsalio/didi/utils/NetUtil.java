package com.valsalio.didi.utils;

import com.valsalio.didi.app.MainApp;

public class NetUtil {

    /**
     * True when the device has a network connection.
     */
    public static boolean isConnected() {
        return ConnectUtil.isConnected(MainApp.getContext());
    }
}
