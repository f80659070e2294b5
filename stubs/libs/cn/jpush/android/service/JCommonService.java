/*
 * Stand-in for the JPush Android push SDK's service base (cn.jpush.android.service.JCommonService):
 * a service with nothing to bind, as no push connection exists here.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
