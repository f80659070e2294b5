/*
 * Exercises the password-reset screens under Robolectric against the stub server. emailCodeTyped
 * drives the first screen up to a typed code, right or wrong. The success path follows the
 * InputNewPwdActivity that the first screen starts: since Robolectric only records it, the test
 * starts it by hand and feeds its result back. The other tests check the refusals that keep the
 * flow on the first screen, and the country picker whose code must reach the SMS request.
 */
package com.valsalio.didi.main.forgetPwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.main.forgetPwd.phoneNumArea.PhoneNumAreaActivity;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ForgetPwdTest extends StartScreensTest {

    /**
     * Requests an email code, waits until the stub server has recorded one, and types either that
     * code or a value that differs from it.
     */
    private ForgetPwdActivity emailCodeTyped(String email, boolean right) {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.cet_email, email);
        click(forget, R.id.btn_get_email_ver_code);
        await(() -> server().lastCode(email) != null);
        // the app's answer to the request comes first, so that it can't follow the next one's
        awaitToast(R.string.send_verification_code_success);
        String code = server().lastCode(email);
        // The wrong code can never equal the real one: a real 000000 gets 000001 typed, any other
        // code gets 000000.
        type(forget, R.id.et_email_var_code, right ? code : code.equals("000000") ? "000001" : "000000");
        return forget;
    }

    /** The code sent by email lets a new password be set; the old sessions end, both screens close. */
    @Test
    public void forgottenPasswordIsResetByEmail() {
        User alice = account("alice@example.com", "secret123");
        // A token issued before the reset lets the test check afterwards that old sessions were
        // ended.
        String oldToken = server().issueToken(alice);
        ForgetPwdActivity forget = emailCodeTyped("alice@example.com", true);
        click(forget, R.id.btn_next);
        await(() -> shadowOf(forget).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(forget).getNextStartedActivityForResult();
        assertEquals(InputNewPwdActivity.class.getName(), started.intent.getComponent().getClassName());

        // The test starts InputNewPwdActivity itself from the recorded intent, then hands its
        // result code back to the first screen through receiveResult with no data.
        InputNewPwdActivity input = start(InputNewPwdActivity.class, started.intent);
        type(input, R.id.et_new_pwd, "new-secret");
        click(input, R.id.btn_sure);
        await(input::isFinishing);
        assertEquals(ForgetPwdActivity.RESULT_CODE_COME_FORM_INPUT_NEW_PWD, shadowOf(input).getResultCode());
        shadowOf(forget).receiveResult(started.intent, shadowOf(input).getResultCode(), null);

        assertTrue(forget.isFinishing());
        assertEquals(State.md5("new-secret"), alice.passwordMd5);
        assertNull(server().userOfToken(oldToken));
    }

    /** A wrong code stops at the first screen; a new password under 6 characters is not sent. */
    @Test
    public void wrongCodeAndShortPasswordAreRefused() {
        User alice = account("alice@example.com", "secret123");
        ForgetPwdActivity forget = emailCodeTyped("alice@example.com", false);
        click(forget, R.id.btn_next);
        awaitToast(R.string.ver_code_error);
        assertNull(shadowOf(forget).getNextStartedActivityForResult());

        // Starting the new-password screen directly with the real code checks the length rule
        // apart from the code check; 12345 is 5 characters, one under the 6 the message asks for.
        Intent intent = new Intent(app(), InputNewPwdActivity.class)
                .putExtra("phoneOrEmail", "alice@example.com").putExtra("code", server().lastCode("alice@example.com"));
        InputNewPwdActivity input = start(InputNewPwdActivity.class, intent);
        type(input, R.id.et_new_pwd, "12345");
        click(input, R.id.btn_sure);
        assertEquals(app().getString(R.string.tip_pws_bits_6_16), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        assertEquals(State.md5("secret123"), alice.passwordMd5);
    }

    /** An address without "@" is refused by the app's own message: the code check is not sent. */
    @Test
    public void malformedEmailIsNotSent() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.cet_email, "alice.example.com");
        type(forget, R.id.et_email_var_code, "123456");
        click(forget, R.id.btn_next);
        // A refusal leaves nothing to poll for, so the test waits 2 seconds of wall time to let
        // any stray request or screen show up before asserting none did.
        long end = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(app().getString(R.string.tip_please_email_format), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivityForResult());
    }

    /** The picked country's code is shown and sent with the SMS code request. */
    @Test
    public void pickedAreaCodeGoesWithTheMobileCode() {
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        click(forget, R.id.tv_mobile_ver);
        click(forget, R.id.tv_area_code);
        // The area tap starts the picker for a result; the test starts it from the recorded intent
        // and later returns its result and data.
        ShadowActivity.IntentForResult started = shadowOf(forget).getNextStartedActivityForResult();
        PhoneNumAreaActivity area = start(PhoneNumAreaActivity.class, started.intent);
        RecyclerView list = area.findViewById(R.id.recy_view_area_code);
        // The full country list has to load (more than 20 rows) before the search, so the filter
        // runs over real data.
        await(() -> list.getAdapter().getItemCount() > 20);
        type(area, R.id.tv_search_currency, "singa");
        assertEquals(1, list.getAdapter().getItemCount());
        // idle lets the RecyclerView lay out its one filtered row, so getChildAt(0) has a view to
        // click.
        idle();
        click(list.getChildAt(0));

        assertTrue(area.isFinishing());
        shadowOf(forget).receiveResult(started.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        assertEquals("65", text(forget, R.id.tv_area_code));
        type(forget, R.id.cet_mobile, "91234567");
        click(forget, R.id.btn_get_mobile_ver_code);
        await(() -> server().lastCode("91234567") != null);
        // The stub server keeps the extras of each code request; the picked country sends area
        // code 65 and country code SG.
        assertEquals("65", server().codeExtra("91234567").get("areaCode"));
        assertEquals("SG", server().codeExtra("91234567").get("countryCode"));
    }
}
