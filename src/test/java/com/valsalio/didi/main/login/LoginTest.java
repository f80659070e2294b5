/*
 * Drives the login screen end to end against the stub server: an account is made and signed in,
 * the saved session is dropped, and the form is filled and submitted. One test checks a right
 * password through the screen closing, the main screen starting next and the stored user id and
 * token; the other checks that a wrong password leaves the screen open with no token saved.
 */
package com.valsalio.didi.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.valsalio.didi.R;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.testing.AppTest;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void passwordLoginOpensTheMainScreen() {
        User alice = account("alice@example.com", "secret123");
        // The key was made on this phone before: it stays after a logout.
        signIn(alice);
        // Clearing the token and the user id leaves the app signed out while what the first
        // sign-in set up on the device stays.
        SpUtil.setAccessToken("");
        SpUtil.setUserId("");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("alice@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret123");
        login.findViewById(R.id.btn_login_or_register).performClick();

        // The login answer arrives asynchronously, so the test waits for the screen to close
        // before reading what it started.
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(alice.userId, SpUtil.getUserId());
        // The identity check (==) proves that the stored token is the one the server issued to
        // this very account object.
        assertTrue(server().userOfToken(SpUtil.getAccessToken()) == alice);
    }

    @Test
    public void wrongPasswordIsRefused() {
        account("bob@example.com", "secret123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("bob@example.com");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("wrong-one");
        login.findViewById(R.id.btn_login_or_register).performClick();

        // A toast is the only sign that the refusal came back, so the checks below run only after
        // it appears.
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(!login.isFinishing());
        // No access token was stored by the failed attempt.
        assertEquals("", SpUtil.getAccessToken());
    }
}
