/*
 * Exercises binding and changing a mobile number. A new binding needs two codes, one for the
 * number and one for the account's email. The area can be picked in a separate list screen, and
 * that choice is delivered back to the bind screen. The test reads the number, area and country
 * stored on the User and the result code set by the finished screen. When the user already has a
 * number, the same screen is titled as a change and binds with the mobile code alone.
 */
package com.valsalio.didi.main.me.bindMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.forgetPwd.phoneNumArea.PhoneNumAreaActivity;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

public class BindMobileTest extends MeScreenTest {

    /** A number of the area picked is bound with its code and one sent to the own email. */
    @Test
    public void bindsANumberOfThePickedArea() {
        User alice = signIn("alice@example.com");
        BindMobileActivity a = start(BindMobileActivity.class);
        click(a, R.id.tv_area_code);
        PhoneNumAreaActivity area = open(a, PhoneNumAreaActivity.class);
        // The area list fills asynchronously, so the click waits until the recycler shows at least
        // one row.
        await(() -> ((RecyclerView) area.findViewById(R.id.recy_view_area_code)).getChildCount() > 0);
        clickText(area.getWindow().getDecorView(), "Singapore");
        // Hands the picker's result back to the bind screen, so the Singapore choice reaches it
        // before the number is typed.
        deliver(area, a);
        type(a, R.id.cet_mobile, "91234567");
        click(a, R.id.btn_get_mobile_verification_code);
        // Read right after its request, by the number it was sent to.
        String mobileCode = codeFor("91234567");
        click(a, R.id.btn_get_email_verification_code);
        type(a, R.id.et_var_email_code, codeFor("alice@example.com"));
        type(a, R.id.et_mobile_var_code, mobileCode);
        click(a, R.id.btn_bind);

        await(a::isFinishing);
        assertEquals("91234567", alice.mobile);
        // Picking "Singapore" is expected to store area 65 and country SG alongside the number.
        assertEquals("65", alice.areaCode);
        assertEquals("SG", alice.countryCode);
        assertEquals(300, shadowOf(a).getResultCode());
    }

    @Test
    public void aWrongEmailCodeBindsNothing() {
        User alice = signIn("alice@example.com");
        BindMobileActivity a = start(BindMobileActivity.class);
        type(a, R.id.cet_mobile, "91234567");
        click(a, R.id.btn_get_mobile_verification_code);
        type(a, R.id.et_mobile_var_code, codeFor("91234567"));
        // Only the email code is wrong here, and the mobile code is valid, so the email check
        // alone is enough to refuse the binding.
        type(a, R.id.et_var_email_code, "123456");
        click(a, R.id.btn_bind);

        awaitToast("wrong or expired verification code");
        assertNull(alice.mobile);
    }

    @Test
    public void aBoundNumberIsChanged() {
        User alice = account("alice@example.com", "secret123");
        alice.mobile = "13800138000";
        signIn(alice);
        BindMobileActivity a = start(BindMobileActivity.class);
        // A pre-set mobile makes the screen show its change title, and this flow types no email
        // code.
        assertEquals(str(R.string.change_mobile), text(a, R.id.tv_title));
        type(a, R.id.cet_mobile, "13900139000");
        click(a, R.id.btn_get_mobile_verification_code);
        type(a, R.id.et_mobile_var_code, codeFor("13900139000"));
        click(a, R.id.btn_bind);

        await(a::isFinishing);
        assertEquals("13900139000", alice.mobile);
    }
}
