/*
 * Checks the two identity steps. Step one sends a real name and an ID number and raises the auth
 * level to 1. Step two, for a user already at level 1, uploads a front and a back picture and
 * raises the level to 2. The test reads the User's level and the identity map entries under step1
 * or step2.
 */
package com.valsalio.didi.main.me.safeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

public class IdentityAuthTest extends MeScreenTest {

    @Test
    public void theFirstStepSendsNameAndNumber() {
        User alice = signIn("alice@example.com");
        AuthActivity1 a = start(AuthActivity1.class);
        type(a, R.id.et_real_name, "Alice Liddell");
        type(a, R.id.et_id_number, "X1234567");
        click(a, R.id.btn_submit);

        await(a::isFinishing);
        assertEquals(1, alice.authLevel);
        assertEquals("Alice Liddell", alice.realName);
        assertEquals("X1234567", alice.identity.get("step1").get("idNumber"));
        // The result code must equal the constant that SafeSetActivity defines.
        assertEquals(SafeSetActivity.AUTH_ID_LEVEL_RESULT_CODE, shadowOf(a).getResultCode());
    }

    /** Step 2 uploads a picture of each side of the document and sends both. */
    @Test
    public void theSecondStepSendsBothPictures() {
        User alice = account("alice@example.com", "secret123");
        // Starting at level 1 sets up a user who has already finished step one.
        alice.authLevel = 1;
        signIn(alice);
        AuthActivity2 a = start(AuthActivity2.class);
        click(a, R.id.rl_front);
        pickPicture(a, 188, "front.png");
        click(a, R.id.rl_back);
        pickPicture(a, 909, "back.png");
        // Submit is enabled only after both pictures are in, so the wait covers both uploads.
        await(() -> a.findViewById(R.id.btn_submit).isEnabled());
        click(a, R.id.btn_submit);

        await(a::isFinishing);
        assertEquals(2, alice.authLevel);
        assertEquals("front.png", storedName(alice.identity.get("step2").get("frontImg")));
        assertEquals("back.png", storedName(alice.identity.get("step2").get("backImg")));
    }
}
