/*
 * Covers the login steps after a password or email code: Google authenticator code, private key
 * import and making a new key. Users are set up on the stub server. knownOnThisPhone signs in and
 * then clears the saved token and user id, so the key made on the phone stays and the next login
 * skips the import screen. Accounts that never signed in here are sent to ImportKeyActivity
 * instead. Tests check the next screen started and what SpUtil holds, and an empty string counts
 * as logged out.
 */
package com.valsalio.didi.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.main.register.CreateKeyActivity;
import com.valsalio.didi.stubserver.Totp;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginStepsTest extends StartScreensTest {

    /** An account whose key this phone made before: it stays after a logout. */
    private User knownOnThisPhone(String email) {
        User u = signIn(account(email, "secret123"));
        // Empty strings, not null, are the logged-out values the tests later compare with.
        SpUtil.setAccessToken("");
        SpUtil.setUserId("");
        return u;
    }

    private LoginActivity passwordLogin(String email) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_email, email);
        type(login, R.id.et_pwd, "secret123");
        click(login, R.id.btn_login_or_register);
        // The login screen finishes whichever screen comes next; callers read that screen with
        // open().
        await(login::isFinishing);
        return login;
    }

    /**
     * The code sent by email logs in (a signed request) and opens the main screen. The get-code
     * button, without a fill, reads on the white card, in another colour while it counts down.
     */
    @Test
    public void emailCodeLoginOpensTheMainScreen() {
        User alice = knownOnThisPhone("alice@example.com");
        QuickLoginActivity quick = start(QuickLoginActivity.class);
        type(quick, R.id.et_email, "alice@example.com");
        Button getCode = quick.findViewById(R.id.btn_get_verification_code);
        int ready = getCode.getCurrentTextColor();
        click(getCode);
        // The code exists on the server only after the button's request is handled.
        await(() -> server().lastCode("alice@example.com") != null);
        await(() -> !getCode.isEnabled());
        assertNotEquals(Color.WHITE, ready);
        assertNotEquals(Color.WHITE, getCode.getCurrentTextColor());
        assertNotEquals(ready, getCode.getCurrentTextColor());
        type(quick, R.id.et_email_ver_code, server().lastCode("alice@example.com"));
        click(quick, R.id.btn_login_or_register);

        await(quick::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(quick));
        assertEquals(alice.userId, SpUtil.getUserId());
        // == on purpose: the token must map to the same stub User object.
        assertTrue(server().userOfToken(SpUtil.getAccessToken()) == alice);
    }

    /** A wrong or short code does not log in. */
    @Test
    public void wrongEmailCodeIsRefused() {
        knownOnThisPhone("alice@example.com");
        QuickLoginActivity quick = start(QuickLoginActivity.class);
        type(quick, R.id.et_email, "alice@example.com");
        type(quick, R.id.et_email_ver_code, "123");
        click(quick, R.id.btn_login_or_register);
        // Three digits are refused on the phone with a toast, before any request.
        assertEquals(app().getString(R.string.tip_ver_code_bits_small_6), ShadowToast.getTextOfLatestToast());

        click(quick, R.id.btn_get_verification_code);
        await(() -> server().lastCode("alice@example.com") != null);
        // Chooses a code that is sure to differ from the one sent.
        String wrong = server().lastCode("alice@example.com").equals("000000") ? "000001" : "000000";
        type(quick, R.id.et_email_ver_code, wrong);
        // Clears the earlier toast so the wait below only sees the reply to this attempt.
        ShadowToast.reset();
        click(quick, R.id.btn_login_or_register);
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(quick.isFinishing());
        // No token was saved.
        assertEquals("", SpUtil.getAccessToken());
    }

    /**
     * With Google authentication on, the login asks for its 6-digit code before the main screen.
     * The code shows only in the field's boxes: its own text is not drawn over them.
     */
    @Test
    public void googleCodeCompletesTheLogin() {
        User alice = knownOnThisPhone("alice@example.com");
        // Turns Google authentication on directly in the stub user before the password login.
        alice.googleSecret = Totp.newSecret(server().random);
        alice.googleAuthStatus = 1;
        LoginGoogleValActivity google = open(passwordLogin("alice@example.com"), LoginGoogleValActivity.class);
        // The user id is not saved until the Google code is passed.
        assertEquals("", SpUtil.getUserId());

        type(google, R.id.et_google_ver_code, "12345");
        assertEquals(0, Color.alpha(((TextView) google.findViewById(R.id.et_google_ver_code)).getCurrentTextColor()));
        // Five digits leave the submit button disabled.
        assertFalse(google.findViewById(R.id.btn_submit_validation).isEnabled());
        // The code for the current time from the same secret, as an authenticator app would show
        // it.
        type(google, R.id.et_google_ver_code, Totp.code(alice.googleSecret, System.currentTimeMillis()));
        click(google, R.id.btn_submit_validation);

        await(google::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(google));
        assertEquals(alice.userId, SpUtil.getUserId());
    }

    @Test
    public void wrongGoogleCodeIsRefused() {
        User alice = knownOnThisPhone("alice@example.com");
        alice.googleSecret = Totp.newSecret(server().random);
        alice.googleAuthStatus = 1;
        LoginGoogleValActivity google = open(passwordLogin("alice@example.com"), LoginGoogleValActivity.class);
        String right = Totp.code(alice.googleSecret, System.currentTimeMillis());
        // Whichever of two fixed codes differs from the valid one.
        type(google, R.id.et_google_ver_code, right.equals("000000") ? "000001" : "000000");
        click(google, R.id.btn_submit_validation);

        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(google.isFinishing());
        assertEquals("", SpUtil.getUserId());
    }

    /** On a new phone the login asks for the private key; the pasted key is kept for the user. */
    @Test
    public void importedKeyIsKeptAndOpensTheMainScreen() {
        User alice = account("alice@example.com", "secret123");
        ImportKeyActivity importKey = open(passwordLogin("alice@example.com"), ImportKeyActivity.class);
        // The stub server keeps the account's private key in extra under "testPrivateKey".
        String key = (String) alice.extra.get("testPrivateKey");
        // Padded with a leading space and a trailing newline; the next asserts show the stored key
        // equals the bare key.
        type(importKey, R.id.et_key, " " + key + "\n");
        click(importKey, R.id.btn_sure_import);

        assertTrue(importKey.isFinishing());
        assertEquals(MainActivity.class.getName(), nextScreen(importKey));
        assertEquals(key, SpUtil.getCreateKey());
        assertEquals(alice.userId, SpUtil.getUserId());
    }

    /** Without the old key, a new pair can be made instead: the dialog leads to the key screen. */
    @Test
    public void aNewKeyCanBeMadeInstead() {
        account("alice@example.com", "secret123");
        ImportKeyActivity importKey = open(passwordLogin("alice@example.com"), ImportKeyActivity.class);
        click(importKey, R.id.tv_recreate_key);
        // Waits for the dialog that holds btn_confirm, then confirms.
        Dialog dialog = awaitDialog(R.id.btn_confirm);
        click(dialog.findViewById(R.id.btn_confirm));

        assertTrue(importKey.isFinishing());
        assertEquals(CreateKeyActivity.class.getName(), nextScreen(importKey));
        // Choosing a new key saves no key yet.
        assertEquals("", SpUtil.getCreateKey());
    }
}
