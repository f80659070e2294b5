package com.valsalio.didi.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsalio.didi.model.UserBean;
import com.valsalio.didi.stubserver.Server;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.RSAUtil;
import com.valsalio.didi.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the app (app.MainApp from the manifest) against the stand-in server of stubs/server, started
 * in-process for each test and set as the app's server (the property didi.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final OkHttpClient HTTP = new OkHttpClient();
    protected String base;

    @Before
    public void startServer() {
        base = "http://127.0.0.1:" + Server.start(0);
        System.setProperty("didi.server", base);
        forgetProcessState();
        // Bugly's crash handler ends the JVM on an uncaught exception, before the test can report it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Each test is a new start of the app, but the JVM runs them one after another: what the app
     * and its libraries keep process-wide (the chat manager and its stores, the preferences and
     * folders found first, the event buses with the last test's screens, the last toast, the
     * double-tap guard's last tap) is dropped, so that it is built again on this test's application
     * and data.
     */
    private static void forgetProcessState() {
        String[][] fields = {
                {"com.valsalio.didi.main.im.message.ChatManager", "INST"},
                {"com.valsalio.didi.utils.SpUtil", "sharedPreferences"},
                {"com.valsalio.didi.utils.MyToast", "content"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
                {"com.luck.picture.lib.rxbus2.RxBus", "defaultInstance"},
                {"com.valsalio.didi.db.MyDataBase", "sInstance"},
                {"com.valsalio.didi.db.LastMessageTable", "instance"},
                {"com.valsalio.didi.db.ChatHistoryTable", "instance"},
                {"com.valsalio.didi.main.home.HomeTopTabDB", "instance"},
                {"com.valsalio.didi.main.home.HomeBannerDB", "instance"},
        };
        try {
            for (String[] f : fields) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            java.lang.reflect.Field current = Class.forName("com.valsalio.didi.db.MyDataBase").getDeclaredField("current");
            current.setAccessible(true);
            current.setInt(null, 0);
            java.lang.reflect.Field lastClick = Class.forName("com.valsalio.didi.utils.MyAppUtil").getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(null, 0);
            java.lang.reflect.Field files = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            files.setAccessible(true);
            ((Map<?, ?>) files.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stopServer() {
        Server.stop();
        System.clearProperty("didi.server");
    }

    protected static State server() {
        return Server.state();
    }

    /** Runs the main looper until the condition holds: replies arrive on other threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A registered account with an RSA key pair; its private key is what the app keeps. */
    protected User account(String email, String password) {
        User u = server().createUser(email);
        u.email = email;
        u.nickName = email.substring(0, email.indexOf('@'));
        u.passwordMd5 = State.md5(password);
        u.inviteCode = String.valueOf(20000000 + Math.abs(email.hashCode() % 10000000));
        try {
            KeyPair keys = RSAUtil.initKey();
            u.rsaPub = RSAUtil.getPublicKeyBase64(keys);
            u.extra.put("testPrivateKey", RSAUtil.getPrivateKeyBase64(keys));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return u;
    }

    /** Leaves the app logged in as the user, with what the login flow stores. */
    protected User signIn(User u) {
        String token = server().issueToken(u);
        u.extra.put("testToken", token);
        SpUtil.setAccessToken(token);
        SpUtil.setUserId(u.userId);
        SpUtil.setInviteCode(u.inviteCode);
        SpUtil.writeUserBean(new Gson().fromJson(u.toUserBean(), UserBean.class));
        SpUtil.setCreateKey((String) u.extra.get("testPrivateKey"));
        return u;
    }

    protected User signIn(String email) {
        return signIn(account(email, "secret123"));
    }

    /** A request to the server as another user (form fields), returning the answer's data. */
    protected JsonElement call(User as, String path, Map<String, String> fields) {
        FormBody.Builder form = new FormBody.Builder();
        fields.forEach(form::add);
        String token = (String) as.extra.computeIfAbsent("testToken", k -> server().issueToken(as));
        Request request = new Request.Builder().url(base + "/api/" + path)
                .header("Authorization", token).post(form.build()).build();
        try (Response response = HTTP.newCall(request).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (body.get("error").getAsBoolean()) {
                fail(path + ": " + body);
            }
            return body.get("data");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity that the given one asked for last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
