/*
 * Checks the login password change screen. A code is requested on the email tab, or on the mobile
 * tab after switching to it. The code is read back for that address or number and entered together
 * with the new password twice. Success is judged by the MD5 stored on the User. Rejected input
 * must leave the original MD5 in place and keep the screen open.
 */
package com.valsalio.didi.main.me.changeLoginPwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

public class ChangeLoginPwdTest extends MeScreenTest {

    @Test
    public void changesThePasswordWithAnEmailCode() {
        User alice = signIn("alice@example.com");
        ChangeLoginPwdActivity a = start(ChangeLoginPwdActivity.class);
        // No tab is clicked, so the code goes to the email and is read back by that address.
        click(a, R.id.btn_get_verification_code);
        type(a, R.id.et_var_code, codeFor("alice@example.com"));
        type(a, R.id.et_pwd, "newSecret88");
        type(a, R.id.et_again_pwd, "newSecret88");
        click(a, R.id.btn_sure);

        await(a::isFinishing);
        assertEquals(State.md5("newSecret88"), alice.passwordMd5);
    }

    @Test
    public void aBoundMobileGetsTheCodeOnTheMobileTab() {
        User alice = account("alice@example.com", "secret123");
        alice.mobile = "13800138000";
        signIn(alice);
        ChangeLoginPwdActivity a = start(ChangeLoginPwdActivity.class);
        // Switching tabs first makes the request go to the bound mobile instead of the email.
        click(a, R.id.tab_mobile_ver);
        click(a, R.id.btn_get_verification_code);
        type(a, R.id.et_var_code, codeFor("13800138000"));
        type(a, R.id.et_pwd, "newSecret88");
        type(a, R.id.et_again_pwd, "newSecret88");
        click(a, R.id.btn_sure);

        await(a::isFinishing);
        assertEquals(State.md5("newSecret88"), alice.passwordMd5);
    }

    @Test
    public void shortOrDifferentPasswordsAreNotSent() {
        User alice = signIn("alice@example.com");
        ChangeLoginPwdActivity a = start(ChangeLoginPwdActivity.class);
        click(a, R.id.btn_get_verification_code);
        type(a, R.id.et_var_code, codeFor("alice@example.com"));
        // Five characters fail the 6-to-16 length check before the match check is reached.
        type(a, R.id.et_pwd, "abcde");
        type(a, R.id.et_again_pwd, "abcde");
        click(a, R.id.btn_sure);
        assertToast(str(R.string.login_pwd_bits_6_16));
        // Six characters now pass the length check but differ from the seven-character
        // confirmation, so the mismatch toast shows.
        type(a, R.id.et_again_pwd, "abcdefg");
        type(a, R.id.et_pwd, "abcdef");
        click(a, R.id.btn_sure);
        assertToast(str(R.string.two_pwd_no_same));

        assertFalse(a.isFinishing());
        // The MD5 of secret123 is still stored, so neither rejected attempt changed the password.
        assertEquals(State.md5("secret123"), alice.passwordMd5);
    }
}
