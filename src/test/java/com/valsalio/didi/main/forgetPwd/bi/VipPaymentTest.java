/*
 * Buys a VIP level under Robolectric against the stub server, starting from the payment screen.
 * alice() sets the account's fund password and USDT balance on the server, payment() opens the
 * screen and waits until submit is enabled, and payWith() types a fund password into the
 * confirmation dialog. Outcomes are read back from the server's VIP level and balance, and from
 * toasts, dialogs and the next screen started.
 */
package com.valsalio.didi.main.forgetPwd.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.main.me.assets.AssetsActivity;
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.stubserver.VipArea;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class VipPaymentTest extends StartScreensTest {

    /**
     * A null fund password leaves the account without one, which the last test relies on; a null
     * amount leaves the balance empty.
     */
    private User alice(String fundPassword, String usdt) {
        User alice = account("alice@example.com", "secret123");
        alice.fundPasswordMd5 = fundPassword == null ? null : State.md5(fundPassword);
        signIn(alice);
        if (usdt != null) {
            server().credit(alice.userId, "1001", "USDT", new BigDecimal(usdt), "test deposit");
        }
        return alice;
    }

    /** VIP1 for 30 days at 10 USDT, as BuyVipDialog opens the payment. */
    private OnlinePaymentVipActivity payment() {
        Bundle extras = new Bundle();
        extras.putString("levelId", "101");
        extras.putInt("level", 1);
        extras.putString("days", "30");
        extras.putString("currency", "USDT");
        extras.putString("amount", "10");
        OnlinePaymentVipActivity pay = start(OnlinePaymentVipActivity.class, extras);
        // The tests click submit only after this wait sees it enabled.
        await(() -> pay.findViewById(R.id.btn_submit).isEnabled());
        return pay;
    }

    private Dialog payWith(OnlinePaymentVipActivity pay, String fundPassword) {
        click(pay, R.id.btn_submit);
        // The dialog is found by its pet_pwd field; it is returned so callers can check whether it
        // stays open.
        Dialog dialog = awaitDialog(R.id.pet_pwd);
        ((TextView) dialog.findViewById(R.id.pet_pwd)).setText(fundPassword);
        click(dialog.findViewById(R.id.btn_confirm_pay));
        return dialog;
    }

    /** Paid from the asset account with the fund password: the level is held, the price taken. */
    @Test
    public void vipIsBoughtWithWalletFunds() {
        User alice = alice("246810", "100");
        OnlinePaymentVipActivity pay = payment();
        payWith(pay, "246810");

        await(pay::isFinishing);
        assertEquals(app().getString(R.string.opened_vip_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server().area(VipArea.class).level(alice.userId));
        // 10 of 100 USDT is taken, leaving 90; compareTo is used because BigDecimal.equals also
        // compares scale, so 90 and 90.00 would differ.
        assertEquals(0, new BigDecimal("90").compareTo(server().balance(alice.userId, "1001", "USDT")));
    }

    /** An empty balance offers a deposit instead; a wrong fund password is refused by the server. */
    @Test
    public void emptyBalanceAndWrongFundPasswordAreRefused() {
        User alice = alice("246810", null);
        OnlinePaymentVipActivity empty = payment();
        click(empty, R.id.btn_submit);
        // With no balance, submit offers a deposit dialog whose button leads to the assets screen.
        Dialog deposit = awaitDialog(R.id.btn_put_bi);
        click(deposit.findViewById(R.id.btn_put_bi));
        assertEquals(AssetsActivity.class.getName(), nextScreen(empty));

        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        OnlinePaymentVipActivity pay = payment();
        // Clearing recorded toasts lets the wait below end only on a toast raised by this payment.
        ShadowToast.reset();
        Dialog dialog = payWith(pay, "135790");
        await(() -> ShadowToast.getLatestToast() != null);
        // A refused fund password keeps the dialog open and the screen running, with level and
        // balance unchanged.
        assertTrue(dialog.isShowing());
        assertFalse(pay.isFinishing());
        assertEquals(0, server().area(VipArea.class).level(alice.userId));
        assertEquals(0, new BigDecimal("100").compareTo(server().balance(alice.userId, "1001", "USDT")));
    }

    /** Without a fund password the payment asks to set one first. */
    @Test
    public void noFundPasswordLeadsToSettingOne() {
        alice(null, "100");
        OnlinePaymentVipActivity pay = payment();
        click(pay, R.id.btn_submit);
        // The set-now action is located by its text in the latest dialog's view tree.
        View action = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(R.string.set_now));
        // The matched text view may not take clicks itself, so the walk climbs to its first
        // clickable ancestor.
        while (!action.isClickable()) {
            action = (View) action.getParent();
        }
        click(action);
        assertEquals(FirstSetTransactionPwdActivity.class.getName(), nextScreen(pay));
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given string, or null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
