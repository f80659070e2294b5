/*
 * Covers the fund password screens. The first setting takes six digits twice and stores their MD5.
 * The change screen needs a code from the email, the mobile or the Google tab. The shared steps
 * are to sign in a User set up by the test, type the new password twice, type the code and press
 * sure. The test then checks the MD5 on the User, the result code 102, and for the first setting
 * the locally saved user bean. Rejected input leaves the stored MD5 as it was and keeps the screen
 * open.
 */
package com.valsalio.didi.main.me.transactionPwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.Totp;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;

public class FundPasswordTest extends MeScreenTest {

    @Test
    public void firstSetKeepsTheMd5OfSixDigits() {
        User alice = signIn("alice@example.com");
        FirstSetTransactionPwdActivity a = start(FirstSetTransactionPwdActivity.class);
        type(a, R.id.et_pwd, "135790");
        type(a, R.id.et_again_pwd, "135790");
        click(a, R.id.btn_sure);

        await(a::isFinishing);
        // The assertion compares the stored value with State.md5 of the same six digits.
        assertEquals(State.md5("135790"), alice.fundPasswordMd5);
        assertEquals(102, shadowOf(a).getResultCode());
        // The local user bean must now flag that a fund password exists.
        assertTrue(SpUtil.readUserBean().getExistFundPassWord());
    }

    @Test
    public void firstSetSendsNothingForShortOrDifferentEntries() {
        User alice = signIn("alice@example.com");
        FirstSetTransactionPwdActivity a = start(FirstSetTransactionPwdActivity.class);
        type(a, R.id.et_pwd, "13579");
        // Five digits fail the six-digit check first.
        type(a, R.id.et_again_pwd, "13579");
        click(a, R.id.btn_sure);
        assertToast(str(R.string.tips_pwd_bits_6));
        // The confirmation is typed before the password, leaving two six-digit entries that differ
        // only in the last digit.
        type(a, R.id.et_again_pwd, "135791");
        type(a, R.id.et_pwd, "135790");
        click(a, R.id.btn_sure);
        assertToast(str(R.string.two_pwd_no_same));

        assertFalse(a.isFinishing());
        // Neither attempt stored a fund password.
        assertNull(alice.fundPasswordMd5);
    }

    /** A user with a fund password changes it with a code sent to the own email. */
    @Test
    public void changeWithAnEmailCode() {
        // The helper gives the user fund password 111111 before sign-in, so the change screen
        // applies.
        User alice = withFundPassword("alice@example.com");
        TransactionPwdActivity a = start(TransactionPwdActivity.class);
        click(a, R.id.btn_get_verification_code);
        // No tab is clicked, so the code is requested for the email and read back by that address.
        type(a, R.id.et_var_code, codeFor("alice@example.com"));
        type(a, R.id.et_pwd, "246810");
        type(a, R.id.et_again_pwd, "246810");
        click(a, R.id.btn_sure);

        await(a::isFinishing);
        assertEquals(State.md5("246810"), alice.fundPasswordMd5);
        assertEquals(102, shadowOf(a).getResultCode());
    }

    @Test
    public void aWrongCodeLeavesTheFundPassword() {
        User alice = withFundPassword("alice@example.com");
        TransactionPwdActivity a = start(TransactionPwdActivity.class);
        click(a, R.id.btn_get_verification_code);
        String code = codeFor("alice@example.com");
        // Types "000000", or "000001" if "000000" happens to be the sent code, so the typed code
        // never matches.
        type(a, R.id.et_var_code, code.equals("000000") ? "000001" : "000000");
        type(a, R.id.et_pwd, "246810");
        type(a, R.id.et_again_pwd, "246810");
        click(a, R.id.btn_sure);

        awaitToast("wrong or expired verification code");
        assertFalse(a.isFinishing());
        // The old MD5 of 111111 is still stored.
        assertEquals(State.md5("111111"), alice.fundPasswordMd5);
    }

    /** Without an email the mobile comes first; the Google tab takes an authenticator code. */
    @Test
    public void theGoogleTabTakesAnAuthenticatorCode() {
        User bob = signInMobileOnly("13800138000");
        bob.fundPasswordMd5 = State.md5("111111");
        bob.googleSecret = Totp.newSecret(server().random);
        bob.googleAuthStatus = 1;
        signIn(bob);
        TransactionPwdActivity a = start(TransactionPwdActivity.class);
        // With no email bound, the first tab shows the bound mobile number.
        assertEquals("13800138000", text(a, R.id.tv_type_content));
        click(a, R.id.tab_google_ver);
        type(a, R.id.et_pwd, "246810");
        type(a, R.id.et_again_pwd, "246810");
        // The Google code comes from the bound secret and the current time.
        type(a, R.id.et_google_ver_code, Totp.code(bob.googleSecret, System.currentTimeMillis()));
        // the code shows only in the field's boxes
        assertEquals(0, Color.alpha(((TextView) a.findViewById(R.id.et_google_ver_code)).getCurrentTextColor()));
        click(a, R.id.btn_sure);

        await(a::isFinishing);
        assertEquals(State.md5("246810"), bob.fundPasswordMd5);
    }

    /**
     * Creates an account with login password secret123 and fund password 111111, then signs it in
     * and returns the signed-in user.
     */
    private User withFundPassword(String email) {
        User u = account(email, "secret123");
        u.fundPasswordMd5 = State.md5("111111");
        return signIn(u);
    }
}
