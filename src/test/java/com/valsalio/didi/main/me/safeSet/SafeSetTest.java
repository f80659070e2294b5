/*
 * Tests how the security hub gates each row. Several tests sign in twice, first as a user lacking
 * something and then as one who has it. A fresh hub is started after each sign-in so the two can
 * be compared. A refused row shows a toast and starts no activity, while an allowed row opens its
 * screen. The rows covered are the fund password, email binding, login password, Google binding
 * with its code dialog, and the order of the identity steps.
 */
package com.valsalio.didi.main.me.safeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.main.me.bindEmail.BindEmailActivity;
import com.valsalio.didi.main.me.changeLoginPwd.ChangeLoginPwdActivity;
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity;
import com.valsalio.didi.main.me.transactionPwd.TransactionPwdActivity;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.Totp;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

public class SafeSetTest extends MeScreenTest {

    /** The hub sends a user without a fund password to the first setting, then shows it set. */
    @Test
    public void theFundPasswordSetFromTheHubShowsAsSet() {
        signIn("alice@example.com");
        SafeSetActivity hub = start(SafeSetActivity.class);
        // A user without a fund password sees "not set" on the row.
        assertEquals(str(R.string.no_set), text(hub, R.id.tv_transaction_pwd));
        click(hub, R.id.ll_change_transaction_pwd);
        // Without a fund password the row leads to the first-setting screen, not the change
        // screen.
        FirstSetTransactionPwdActivity set = open(hub, FirstSetTransactionPwdActivity.class);
        type(set, R.id.et_pwd, "135790");
        type(set, R.id.et_again_pwd, "135790");
        click(set, R.id.btn_sure);
        await(set::isFinishing);
        deliver(set, hub);

        // The row must switch to "change" once the delivered result is handled, and the await
        // allows the text to update after that.
        await(() -> text(hub, R.id.tv_transaction_pwd).equals(str(R.string.change)));
    }

    @Test
    public void onlyAnUnboundEmailOpensTheBinding() {
        signInMobileOnly("13800138000");
        SafeSetActivity hub = start(SafeSetActivity.class);
        // A mobile-only user has no email, so the row reads "not bound".
        assertEquals(str(R.string.no_bind), text(hub, R.id.tv_bind_email));
        click(hub, R.id.ll_bind_email);
        open(hub, BindEmailActivity.class);

        // Signing in again replaces the user, and a new hub is started so it reads the new
        // account.
        signIn("alice@example.com");
        SafeSetActivity bound = start(SafeSetActivity.class);
        assertEquals("alice@example.com", text(bound, R.id.tv_bind_email));
        click(bound, R.id.ll_bind_email);
        // With an email already bound, the row opens nothing.
        assertNull(shadowOf(bound).getNextStartedActivity());
    }

    @Test
    public void theLoginPasswordNeedsAnEmail() {
        signInMobileOnly("13800138000");
        SafeSetActivity hub = start(SafeSetActivity.class);
        click(hub, R.id.ll_change_login_pwd);
        // A mobile-only user is told to bind an email first, and no screen starts.
        assertToast(str(R.string.tip_first_bind_email));
        assertNull(shadowOf(hub).getNextStartedActivity());

        signIn("alice@example.com");
        SafeSetActivity withEmail = start(SafeSetActivity.class);
        click(withEmail, R.id.ll_change_login_pwd);
        open(withEmail, ChangeLoginPwdActivity.class);
    }

    @Test
    public void changingTheFundPasswordNeedsAnEmailOrGoogle() {
        User bob = signInMobileOnly("13800138000");
        // Setting a fund password on the record before signing in again makes the row a change
        // rather than a first setting.
        bob.fundPasswordMd5 = State.md5("111111");
        signIn(bob);
        SafeSetActivity hub = start(SafeSetActivity.class);
        click(hub, R.id.ll_change_transaction_pwd);
        // With a fund password but neither an email nor Google bound, changing it is refused.
        assertToast(str(R.string.tip_no_first_change_transaction_password));
        assertNull(shadowOf(hub).getNextStartedActivity());

        // A Google secret with status 1 marks the authenticator as bound, and after a fresh
        // sign-in the row opens the change screen.
        bob.googleSecret = Totp.newSecret(server().random);
        bob.googleAuthStatus = 1;
        signIn(bob);
        SafeSetActivity withGoogle = start(SafeSetActivity.class);
        click(withGoogle, R.id.ll_change_transaction_pwd);
        open(withGoogle, TransactionPwdActivity.class);
    }

    /** With Google bound, the row asks for a code and then shows the account and its key. */
    @Test
    public void aGoogleCodeShowsTheKey() {
        User alice = account("alice@example.com", "secret123");
        alice.googleSecret = Totp.newSecret(server().random);
        alice.googleAuthStatus = 1;
        signIn(alice);
        SafeSetActivity hub = start(SafeSetActivity.class);
        click(hub, R.id.ll_bind_google);
        ((android.widget.EditText) dialog().findViewById(R.id.et_views_google_code))
                .setText(Totp.code(alice.googleSecret, System.currentTimeMillis()));
        // The dialog's field holds the current code for the stored secret when the confirm button
        // is pressed.
        click(dialog().findViewById(R.id.btn_views_google_sure));

        // The info screen opens only after the code is checked, so the test waits for a started
        // activity.
        await(() -> shadowOf(hub).peekNextStartedActivity() != null);
        GoogleAuthInfoActivity info = open(hub, GoogleAuthInfoActivity.class);
        assertEquals("alice@example.com", text(info, R.id.tv_acc_name));
        // The info screen shows the account email and the same secret as its key.
        assertEquals(alice.googleSecret, text(info, R.id.tv_key));
    }

    @Test
    public void theSecondIdentityStepWaitsForTheFirst() {
        signIn("alice@example.com");
        SafeSetActivity hub = start(SafeSetActivity.class);
        click(hub, R.id.ll_id_authenticated_2);
        // A user who has not finished step one is told to do it first, and the first row then
        // opens step one.
        assertToast(str(R.string.first_primary_finish_auth));
        assertNull(shadowOf(hub).getNextStartedActivity());
        click(hub, R.id.ll_id_authenticated_1);
        open(hub, AuthActivity1.class);
    }
}
