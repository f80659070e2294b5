/*
 * Covers the transfer screen that moves a currency out of the asset account (type 1001) to another
 * account. A test opens the screen with the currency, waits until the balance and the default
 * target are loaded, may pick a target through the chooser screen and deliver its result back,
 * then types an amount and confirms. Results are checked on the server's balances and ledger and,
 * in one case, in a wallet that was already open and must reload. Refused amounts must leave the
 * screen open and the ledger untouched; an amount over the limit offers the VIP center.
 */
package com.valsalio.didi.main.me.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.main.me.vip.VipCenterActivity;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

import java.math.BigDecimal;

public class TransferTest extends MeScreenTest {

    /** USDT moves from the asset account to the account picked; an open wallet reloads. */
    @Test
    public void anAmountMovesToThePickedAccount() {
        User alice = signIn("alice@example.com");
        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        // The wallet is opened before the transfer so the test can check that it reloads when the
        // transfer is done.
        AssetsActivity wallet = start(AssetsActivity.class);
        ListView rows = wallet.findViewById(R.id.lv_assets);
        await(() -> rows.getAdapter().getCount() == 3);
        TransferActivity t = open("USDT", "100.00");
        click(t, R.id.tv_bottom_account);
        AccountChooseActivity choose = open(t, AccountChooseActivity.class);
        clickRow(choose.findViewById(R.id.lv_account), "Trade account");
        // The chooser's result reaches the transfer screen only through this explicit delivery.
        deliver(choose, t);
        assertEquals("Trade account", text(t, R.id.tv_bottom_account));
        type(t, R.id.et_content, "40");
        click(t, R.id.btn_confirmation_transfer);

        await(t::isFinishing);
        // compareTo is used because BigDecimal equals also compares scale, so 60 and 60.00 would
        // differ.
        assertEquals(0, new BigDecimal("60").compareTo(server().balance(alice.userId, "1001", "USDT")));
        // The trade account is type 1003 on the server: 40 of the 100 moved there, leaving 60.
        assertEquals(0, new BigDecimal("40").compareTo(server().balance(alice.userId, "1003", "USDT")));
        // The wallet's third row must show the new balance, which proves it reloaded without being
        // restarted.
        await(() -> rows.getAdapter().getCount() == 3 && "60.00".equals(((AssetsBean) rows.getAdapter().getItem(2)).getBalance()));
    }

    @Test
    public void moreThanTheBalanceIsNotSent() {
        User alice = signIn("alice@example.com");
        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        TransferActivity t = open("USDT", "100.00");
        type(t, R.id.et_content, "100.01");
        click(t, R.id.btn_confirmation_transfer);

        assertToast(str(R.string.transfer_number_no_greater_than_available));
        assertFalse(t.isFinishing());
        // The one ledger entry is the test deposit, so no transfer was recorded.
        assertEquals(1, server().ledger(alice.userId).size());
    }

    /** A lone decimal point is no amount: the screen asks for one and sends nothing. */
    @Test
    public void aLonePointAsksForAnAmount() {
        User alice = signIn("alice@example.com");
        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        TransferActivity t = open("USDT", "100.00");
        type(t, R.id.et_content, ".");
        click(t, R.id.btn_confirmation_transfer);

        assertToast(str(R.string.input_transfer_number));
        assertFalse(t.isFinishing());
        // Again only the deposit is in the ledger.
        assertEquals(1, server().ledger(alice.userId).size());
    }

    /** Without VIP the server refuses more than a currency's single limit: the screen offers VIP. */
    @Test
    public void overTheSingleLimitVipIsOffered() {
        User alice = signIn("alice@example.com");
        server().credit(alice.userId, "1001", "BTC", new BigDecimal("5"), "test deposit");
        TransferActivity t = open("BTC", "5.00000000");
        type(t, R.id.et_content, "2");
        click(t, R.id.btn_confirmation_transfer);
        // The offer dialog appears asynchronously; the test waits for the view holding the confirm
        // button, then taps it.
        click(awaitDialog(R.id.btn_confirm).findViewById(R.id.btn_confirm));

        assertEquals(VipCenterActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        // The refused transfer leaves the full 5 BTC in the asset account.
        assertEquals(0, new BigDecimal("5").compareTo(server().balance(alice.userId, "1001", "BTC")));
    }

    /** The screen as the asset page's transfer button opens it, once balance and target are in. */
    private TransferActivity open(String currency, String balance) {
        // Overloads the shared open helper; this one starts the screen directly rather than
        // following another screen's intent.
        Bundle extras = new Bundle();
        extras.putString("currency", currency);
        extras.putString("type", "1001");
        TransferActivity t = start(TransferActivity.class, extras);
        // Waits for the balance line, for example "100.00 USDT", and for a target account name,
        // since both come from the server asynchronously.
        await(() -> text(t, R.id.tv_num).equals(balance + " " + currency) && !text(t, R.id.tv_bottom_account).isEmpty());
        return t;
    }
}
