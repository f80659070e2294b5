package com.valsalio.didi.main.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.http.RetrofitClient;
import com.valsalio.didi.model.EventBusBean;
import com.valsalio.didi.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the chat socket of the logged-in user open (started and bound by MainActivity) and hands
 * every notice to MainActivity's ChatMessageReceiver as a broadcast. A heartbeat reconnects a
 * closed socket, opens a new one for a new login and closes it after logout.
 */
public class JWebSocketClientService extends Service {
    private static final String TAG = "JWebSocketClientService";
    /** the action and extra ChatMessageReceiver reads */
    public static final String ACTION_MESSAGE = "com.valsalio.didi.message_action";
    public static final String EXTRA_MESSAGE = "message";
    private static final long HEART_BEAT_RATE = 10 * 1000;

    public JWebSocketClient client;
    /** the access token the open client was made with */
    private String clientToken;
    private final JWebSocketClientBinder mBinder = new JWebSocketClientBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            checkConnection();
        }
    };

    private void checkConnection() {
        mHandler.removeCallbacks(heartBeatRunnable);
        String token = SpUtil.getAccessToken();
        if (TextUtils.isEmpty(token)) {
            closeConnect();
        } else if (client == null || !token.equals(clientToken)) {
            closeConnect();
            initSocketClient(token);
        } else if (client.isClosed()) {
            reconnect(client);
        }
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }

    private void initSocketClient(String token) {
        URI uri = URI.create(RetrofitClient.serverUrl(HttpUrl.WEBSOCKET_URL));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", token);
        clientToken = token;
        client = new JWebSocketClient(uri, headers) {
            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                Intent intent = new Intent(ACTION_MESSAGE);
                intent.setPackage(getPackageName());
                intent.putExtra(EXTRA_MESSAGE, message);
                sendBroadcast(intent);
            }
        };
        client.connect();
    }

    /**
     * reconnect blocks while the old connection winds down, so it runs off the main thread. Once
     * it is back, MainActivity fetches the last messages (EventBusBean 109), as on start: what the
     * server pushed meanwhile never reached the socket.
     */
    private void reconnect(JWebSocketClient socket) {
        new Thread(() -> {
            try {
                if (socket.reconnectBlocking()) {
                    EventBus.getDefault().post(new EventBusBean(109));
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "reconnect", e);
            }
        }).start();
    }

    private void closeConnect() {
        if (client != null) {
            client.close();
            client = null;
            clientToken = null;
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(heartBeatRunnable);
        closeConnect();
        super.onDestroy();
    }
}
