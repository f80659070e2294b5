/*
 * Walks the Google authenticator binding. The first screen loads a secret and shows it, and the
 * next screen takes a six-digit code. The result is then delivered back to the first screen. The
 * right code is computed with Totp from the shown secret and the current time. A deliberately
 * different code must leave the user unbound and the input screen open.
 */
package com.valsalio.didi.main.me.safeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.Totp;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

public class GoogleAuthTest extends MeScreenTest {

    @Test
    public void bindsTheAuthenticatorWithItsCode() {
        User alice = signIn("alice@example.com");
        GoogleVerActivity ver = start(GoogleVerActivity.class);
        // The secret arrives asynchronously, so the test waits until the text view holds it.
        await(() -> !text(ver, R.id.tv_google_qr_code).isEmpty());
        String secret = text(ver, R.id.tv_google_qr_code);
        click(ver, R.id.btn_next);
        InputGoogleVerCodeActivity input = open(ver, InputGoogleVerCodeActivity.class);
        // The code is computed from the secret just shown and the current time.
        type(input, R.id.et_pwd, Totp.code(secret, System.currentTimeMillis()));
        // the code shows only in the field's boxes
        assertEquals(0, Color.alpha(((TextView) input.findViewById(R.id.et_pwd)).getCurrentTextColor()));
        click(input, R.id.btn_finish_ver);
        await(input::isFinishing);
        deliver(input, ver);

        // Status 1 and the same secret on the User show that the bind went through with the shown
        // key.
        assertEquals(1, alice.googleAuthStatus);
        assertEquals(secret, alice.googleSecret);
        assertEquals(300, shadowOf(ver).getResultCode());
    }

    @Test
    public void aWrongCodeDoesNotBind() {
        User alice = signIn("alice@example.com");
        GoogleVerActivity ver = start(GoogleVerActivity.class);
        await(() -> !text(ver, R.id.tv_google_qr_code).isEmpty());
        String right = Totp.code(text(ver, R.id.tv_google_qr_code), System.currentTimeMillis());
        click(ver, R.id.btn_next);
        InputGoogleVerCodeActivity input = open(ver, InputGoogleVerCodeActivity.class);
        // Any code but the right one will do: "000000", or "000001" if "000000" happens to be
        // right.
        type(input, R.id.et_pwd, right.equals("000000") ? "000001" : "000000");
        click(input, R.id.btn_finish_ver);

        awaitToast("wrong Google code");
        assertFalse(input.isFinishing());
        assertEquals(0, alice.googleAuthStatus);
    }
}
