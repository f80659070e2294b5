/*
 * Drives the email-binding screen for a user signed in by mobile only. The test types an address,
 * requests a code, reads that code back for the same address, enters it and binds. It then checks
 * the User record, whether the activity finished and its result code. Invalid input must leave
 * both the record and the code store unchanged.
 */
package com.valsalio.didi.main.me.bindEmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

public class BindEmailTest extends MeScreenTest {

    @Test
    public void bindsAnEmailWithItsCode() {
        User bob = signInMobileOnly("13800138000");
        BindEmailActivity a = start(BindEmailActivity.class);
        type(a, R.id.cet_email, "bob@example.com");
        click(a, R.id.btn_get_email_verification_code);
        // The code is read back by the address it was requested for, so the request click must
        // come first.
        type(a, R.id.et_email_var_code, codeFor("bob@example.com"));
        click(a, R.id.btn_bind);

        await(a::isFinishing);
        assertEquals("bob@example.com", bob.email);
        assertEquals(300, shadowOf(a).getResultCode());
    }

    @Test
    public void aWrongCodeIsRefused() {
        User bob = signInMobileOnly("13800138000");
        BindEmailActivity a = start(BindEmailActivity.class);
        type(a, R.id.cet_email, "bob@example.com");
        click(a, R.id.btn_get_email_verification_code);
        String code = codeFor("bob@example.com");
        // Picks a code that can never match: if the real code is "000000" it types "000001", and
        // for any other code it types "000000".
        type(a, R.id.et_email_var_code, code.equals("000000") ? "000001" : "000000");
        click(a, R.id.btn_bind);

        awaitToast("wrong or expired verification code");
        assertFalse(a.isFinishing());
        assertNull(bob.email);
    }

    @Test
    public void anAddressWithoutAtIsNotSentACode() {
        signInMobileOnly("13800138000");
        BindEmailActivity a = start(BindEmailActivity.class);
        type(a, R.id.cet_email, "bob.example.com");
        click(a, R.id.btn_get_email_verification_code);

        assertToast(str(R.string.tip_please_email_format));
        // No code is stored for the malformed address, so the format check stopped the request
        // before any code was issued.
        assertNull(server().lastCode("bob.example.com"));
    }
}
