/*
 * Walks registration through its three screens and checks what the server and the local
 * preferences hold afterwards. It also checks that a wrong email code is refused. fill types the
 * email, asks for a code and waits until the server has recorded one for that address. Then it
 * types the code, the password and the invite code.
 */
package com.valsalio.didi.main.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.RSAUtil;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends StartScreensTest {

    private RegisterActivity fill(String email, String password, String invite) {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.et_email, email);
        click(register, R.id.btn_get_verification_code1);
        // The code is sent asynchronously, so the test polls the server's record for this address.
        await(() -> server().lastCode(email) != null);
        type(register, R.id.et_var_code, server().lastCode(email));
        type(register, R.id.et_pwd_register, password);
        type(register, R.id.et_invite_code, invite);
        return register;
    }

    /**
     * Code by email, then a pretty number and the key: the server holds the account with the MD5
     * password, the chosen number, the inviter and the public key of the private key kept here.
     */
    @Test
    public void registerPicksANumberAndMakesTheKey() throws Exception {
        User bob = account("bob@example.com", "secret123");
        RegisterActivity register = fill("carol@example.com", "carol-pass", bob.inviteCode);
        click(register, R.id.btn_register);
        await(register::isFinishing);
        // Registration finishes its screen with result code 600, and the number screen is opened
        // from there.
        assertEquals(600, shadowOf(register).getResultCode());

        LtPassActivity numbers = open(register, LtPassActivity.class);
        GridView grid = numbers.findViewById(R.id.gv_lt);
        // Waits for nine numbers and for at least three grid children to exist, so the third can
        // be clicked.
        await(() -> grid.getAdapter().getCount() == 9 && grid.getChildCount() > 2);
        View third = grid.getChildAt(2);
        String number = ((android.widget.TextView) third.findViewById(R.id.tv_lt_number)).getText().toString();
        click(third);
        click(numbers, R.id.btn_agreement);
        await(numbers::isFinishing);

        CreateKeyActivity key = open(numbers, CreateKeyActivity.class);
        // The private key shown on this screen is kept for the checks below.
        String privateKey = text(key, R.id.tv_create_key);
        click(key, R.id.btn_submit);
        await(key::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(key));

        User carol = server().userByLogin("carol@example.com");
        assertEquals(State.md5("carol-pass"), carol.passwordMd5);
        assertEquals(number, carol.inviteCode);
        assertEquals(bob.userId, carol.inviterId);
        // Encrypting "hi" with the stored public key and decrypting it with the shown private key
        // gives "hi" back, so the two keys form a pair.
        assertEquals("hi", RSAUtil.base64DecryptByPrivateKey(RSAUtil.base64EncryptByPublicKey("hi", carol.rsaPub), privateKey));
        assertEquals(privateKey, SpUtil.getCreateKey());
        assertEquals(carol.userId, SpUtil.getUserId());
        assertEquals(number, SpUtil.readUserBean().getInviteCode());
    }

    /** A wrong code is refused by the server: no account, no session. */
    @Test
    public void wrongCodeIsRefused() {
        RegisterActivity register = fill("carol@example.com", "carol-pass", "");
        String code = server().lastCode("carol@example.com");
        // Types a code that differs from the real one: "000001" if the real code is "000000",
        // otherwise "000000".
        type(register, R.id.et_var_code, code.equals("000000") ? "000001" : "000000");
        // Clears earlier toasts so that the await below sees only the refusal's toast.
        ShadowToast.reset();
        click(register, R.id.btn_register);
        await(() -> ShadowToast.getLatestToast() != null);

        assertFalse(register.isFinishing());
        assertNull(server().userByLogin("carol@example.com"));
        assertTrue(SpUtil.getAccessToken().isEmpty());
    }
}
