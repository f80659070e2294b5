/*
 * Feeds BaseResponse objects straight into BaseObserver.onNext through a recording subclass and
 * checks which callback fires and with what value. Around each test this instance is registered
 * with the default EventBus, so events posted while a reply is handled are collected in events.
 * The login-expiry tests first register a screen with ActivityUtil, either a plain Activity or a
 * LoginActivity, and expect a logout event in the first case and an error in the second. tearDown
 * unregisters the subscriber and removes that screen through ActivityManagerUtil.
 */
package com.valsalio.didi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valsalio.didi.base.BaseResponse;
import com.valsalio.didi.main.login.LoginActivity;
import com.valsalio.didi.model.EventBusBean;
import com.valsalio.didi.utils.ActivityManagerUtil;
import com.valsalio.didi.utils.ActivityUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * How a reply reaches the screen: data on code 0/200, results when error is false, an
 * ApiException otherwise, and a login-expired code as EventBusBean(500) outside the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {

    /** Records what BaseObserver hands on, without showing anything. */
    private static class Recorder extends BaseObserver<String> {
        /**
         * Every value given to onSuccess, in order; its toString is compared with strings such as
         * "[d]".
         */
        final List<String> successes = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        /**
         * Counted on its own, so a test can assert that onSuccess was never called at all.
         */
        int successCalls;

        @Override
        public void onSuccess(String data) {
            successCalls++;
            successes.add(data);
        }

        @Override
        public void onError(Throwable e) {
            errors.add(e);
        }
    }

    /**
     * Filled by onEvent; the default EventBus delivery runs on the posting thread, so it is
     * complete as soon as onNext returns.
     */
    private final List<EventBusBean> events = new ArrayList<>();
    private Activity screen;

    @Subscribe
    public void onEvent(EventBusBean event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // Without this registration onEvent is never called and events stays empty.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (screen != null) {
            ActivityManagerUtil.getInstance().removeActivity(new WeakReference<>(screen));
        }
    }

    /**
     * Calls only onNext, without onSubscribe or onComplete, so just the reply handling runs.
     */
    private Recorder deliver(BaseResponse<String> response) {
        Recorder recorder = new Recorder();
        recorder.onNext(response);
        return recorder;
    }

    @Test
    public void codeZeroOr200PassesData() {
        // Arguments are data, results, message, code and error flag; codes 0 and 200 pass the data
        // whether the flag is true or null.
        assertEquals("[d]", deliver(new BaseResponse<>("d", "r", "", "0", true)).successes.toString());
        assertEquals("[d]", deliver(new BaseResponse<>("d", "r", "", "200", null)).successes.toString());
    }

    @Test
    public void otherCodeWithErrorFalsePassesResults() {
        // Code 1 with error false delivers the second argument, the results, rather than the data.
        Recorder recorder = deliver(new BaseResponse<>("d", "r", "", "1", false));
        assertEquals("[r]", recorder.successes.toString());
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void otherCodeWithErrorTrueOrMissingBecomesApiException() {
        // The reply's code and message travel unchanged into the ApiException.
        Recorder refused = deliver(new BaseResponse<>("d", "r", "wrong password", "010310", true));
        assertEquals(0, refused.successCalls);
        ApiException e = (ApiException) refused.errors.get(0);
        assertEquals("010310", e.getErrCode());
        assertEquals("wrong password", e.getErrMsg());

        // Neither code nor error flag: code "-1", counted as an error.
        Recorder empty = deliver(new BaseResponse<String>(null, null, null, null, null));
        assertEquals("-1", ((ApiException) empty.errors.get(0)).getErrCode());
        assertEquals("", ((ApiException) empty.errors.get(0)).getErrMsg());
    }

    @Test
    public void loginExpiredPostsLogoutOutsideTheLoginScreen() {
        // A plain Activity is the current screen here, which is not the login screen.
        screen = Robolectric.buildActivity(Activity.class).get();
        ActivityUtil.getInstance().addActivity(screen);

        Recorder recorder = deliver(new BaseResponse<>("d", "r", "expired", "010101", true));

        // Exactly one event, code 500, and neither callback runs, so the caller itself sees
        // nothing.
        assertEquals(1, events.size());
        assertEquals(500, events.get(0).getCode());
        assertEquals(0, recorder.successCalls);
        assertTrue(recorder.errors.isEmpty());
    }

    @Test
    public void loginExpiredOnTheLoginScreenIsAnError() {
        // Built with new rather than through Robolectric; the test relies only on its being a
        // LoginActivity.
        screen = new LoginActivity();
        ActivityUtil.getInstance().addActivity(screen);

        Recorder recorder = deliver(new BaseResponse<>("d", "r", "blocked", "isv.blacklist_user", true));

        assertTrue(events.isEmpty());
        // On the login screen the code becomes an ApiException and no event is posted.
        assertEquals("isv.blacklist_user", ((ApiException) recorder.errors.get(0)).getErrCode());
    }
}
