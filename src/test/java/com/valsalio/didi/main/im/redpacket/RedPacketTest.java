/*
 * Covers SendRedPacketActivity. Each test funds users on the stub server and puts the group's data
 * in ChatManager. It then builds the send screen with a Conversation extra and waits until
 * balances and a currency are loaded. Input is typed into the page fragment in
 * fl_redpacket_container, send is tapped, and the test works the PayPasswordFragment that the page
 * adds as a child dialog. Results are checked as server balances, and recipients claim through the
 * API. The screen field keeps the last controller so a test can recreate it.
 */
package com.valsalio.didi.main.im.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.main.im.SendRedPacketActivity;
import com.valsalio.didi.main.im.fragments.PayPasswordFragment;
import com.valsalio.didi.main.im.groupchat.RedPacketCurrencySelectActivity;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.me.assets.AssetsActivity;
import com.valsalio.didi.main.me.transactionPwd.FirstSetTransactionPwdActivity;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.GroupDataBean;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Map;

/** Sending red packets: lucky, ordinary and exclusive, and what stops a send. */
public class RedPacketTest extends ChatAreaTest {

    @Test
    public void luckyPacketLeavesTheSenderAndAMemberClaimsAShare() {
        User bob = account("bob@example.com", "secret123");
        // payer() gives Alice 100 USDT and the fund password before she signs in.
        User alice = signIn(payer("alice@example.com", "100"));
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        type(send, R.id.et_input_total_amount, "10");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);
        // the pay dialog comes out at its card's width, 300 dp
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not lay out dialogs by itself, so the looper is idled before the width
        // is read.
        assertEquals(Math.round(300 * app().getResources().getDisplayMetrics().density), payDialog(send).requireView().getWidth());
        // The right password, matching the hash payer() set.
        pay(send, "123456");

        await(send::isFinishing);
        // On success the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        // 100 - 10 = 90, so for a lucky packet the typed amount is the total.
        assertBalance("90", alice);
        JsonObject share = claim(bob, lastPacket(alice));
        assertTrue(new BigDecimal(share.get("receivceAmount").getAsString()).signum() > 0);
        // Bob had no balance before, so after the claim his balance equals his share.
        assertBalance(share.get("receivceAmount").getAsString(), bob);
    }

    @Test
    public void exclusivePacketGoesToTheFriend() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        befriend(alice, bob);
        // A single chat with Bob; no count is typed, since the exclusive packet goes to him alone.
        SendRedPacketActivity send = send(new Conversation(Conversation.ConversationType.Single, "bob", Long.parseLong(bob.userId), ""));
        type(send, R.id.et_input_total_amount, "5");
        click(send, R.id.tv_send_packet);
        pay(send, "123456");

        await(send::isFinishing);
        // 100 - 5 = 95.
        assertBalance("95", alice);
        // stripTrailingZeros turns a scaled amount such as 5.00000000 into "5", so Bob gets the
        // whole packet.
        assertEquals("5", new BigDecimal(claim(bob, lastPacket(alice)).get("receivceAmount").getAsString()).stripTrailingZeros().toPlainString());
    }

    @Test
    public void ordinaryPacketAmountIsEachShare() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        // Switches the page to an ordinary packet; the currency label is filled again afterwards,
        // so the test waits for it.
        click(send, R.id.tv_change_normal_packet);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !text(send, R.id.tv_currency).isEmpty());
        type(send, R.id.et_input_total_amount, "3");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);
        pay(send, "123456");

        await(send::isFinishing);
        // For an ordinary packet the amount is per share: 3 x 2 = 6 is taken, and 100 - 6 = 94.
        assertBalance("94", alice);
        assertBalance(claim(bob, lastPacket(alice)).get("receivceAmount").getAsString(), bob);
        // Bob's one share is the full 3.
        assertBalance("3", bob);
    }

    @Test
    public void payModeChoosesTheAccountThatPays() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        // A second account, "1002", with 40 USDT, for the pay mode to choose.
        server().credit(alice.userId, "1002", "USDT", new BigDecimal("40"), "test deposit");
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        type(send, R.id.et_input_total_amount, "10");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);
        shadowOf(Looper.getMainLooper()).idle();
        // tv_pay_account in the pay dialog opens PayModeFragment as its child.
        payDialog(send).requireView().findViewById(R.id.tv_pay_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment mode = (DialogFragment) payDialog(send).getChildFragmentManager().findFragmentByTag("PayModeFragment");
        RecyclerView accounts = mode.requireView().findViewById(R.id.recyclerView);
        // The list is laid out by hand so its rows exist to be clicked.
        accounts.measure(0, 0);
        accounts.layout(0, 0, 1000, 2000);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            // The row whose label starts with "Mining account" is the one picked.
            if (text(accounts.getChildAt(i), R.id.tv_asset_account).startsWith("Mining account")) {
                accounts.getChildAt(i).performClick();
            }
        }
        pay(send, "123456");

        await(send::isFinishing);
        // Account "1001" keeps its 100, and "1002" goes from 40 to 30, so the chosen account paid
        // the 10.
        assertBalance("100", alice);
        assertEquals(0, new BigDecimal("30").compareTo(server().balance(alice.userId, "1002", "USDT")));
    }

    @Test
    public void aTurnWhilePayingClosesThePayDialogsAndPayingGoesOn() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        type(send, R.id.et_input_total_amount, "10");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);
        shadowOf(Looper.getMainLooper()).idle();
        payDialog(send).requireView().findViewById(R.id.tv_pay_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Recreates the activity while the pay dialog and the pay-mode dialog are open.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SendRedPacketActivity again = balancesIn(screen.get());
        // The pay dialog is not restored after recreation.
        assertNull(page(again).getChildFragmentManager().findFragmentByTag(PayPasswordFragment.class.getSimpleName()));
        // The form is filled in again on the new screen before paying.
        type(again, R.id.et_input_total_amount, "10");
        type(again, R.id.et_packet_count, "2");
        click(again, R.id.tv_send_packet);
        pay(again, "123456");
        await(again::isFinishing);
        // Only one payment of 10 is taken: 100 - 10 = 90.
        assertBalance("90", alice);
    }

    @Test
    public void wrongFundPasswordIsRefusedAndNothingIsPaid() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        type(send, R.id.et_input_total_amount, "10");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);
        // A password other than the one payer() set.
        pay(send, "654321");

        // The refusal shows a dialog offering the forget_password action.
        await(() -> dialogShows(app().getString(R.string.forget_password)));
        assertFalse(send.isFinishing());
        assertBalance("100", alice);
    }

    @Test
    public void withoutFundPasswordTheUserIsSentToSetOne() {
        User bob = account("bob@example.com", "secret123");
        // A plain account, not payer(), so no fund password is set; the balance is credited by
        // hand.
        User alice = account("alice@example.com", "secret123");
        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        signIn(alice);
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        type(send, R.id.et_input_total_amount, "10");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);
        // Taps set_now in the dialog that asks for a fund password.
        tap(app().getString(R.string.set_now));

        // The screen started next is the first-time fund password screen, and nothing was paid.
        next(send, FirstSetTransactionPwdActivity.class);
        assertBalance("100", alice);
    }

    @Test
    public void lowBalanceOffersARecharge() {
        User bob = account("bob@example.com", "secret123");
        // 5 USDT is less than the 10 asked for below.
        User alice = signIn(payer("alice@example.com", "5"));
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        type(send, R.id.et_input_total_amount, "10");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);
        // The low-balance dialog's recharge action leads to the assets screen.
        tap(app().getString(R.string.recharge));

        next(send, AssetsActivity.class);
        assertBalance("5", alice);
    }

    @Test
    public void shareBelowTheCurrencyMinimumIsRefused() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        // 0.01 over 2 shares is 0.005 each, which the screen refuses.
        type(send, R.id.et_input_total_amount, "0.01");
        type(send, R.id.et_packet_count, "2");
        click(send, R.id.tv_send_packet);

        // The toast names the floor as "0.01000000USDT", and no pay dialog shows.
        assertEquals(app().getString(R.string.single_packet_not_below, "0.01000000USDT"), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void currencyPickerSwitchesThePacketCurrency() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        // A BTC balance in account "1001" so the picker can offer BTC.
        server().credit(alice.userId, "1001", "BTC", new BigDecimal("0.5"), "test deposit");
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        click(send, R.id.ll_current_currency);
        // The picker is started for a result; the test builds it from that same intent.
        Intent ask = shadowOf(send).getNextStartedActivityForResult().intent;
        RedPacketCurrencySelectActivity picker = Robolectric.buildActivity(RedPacketCurrencySelectActivity.class, ask).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Position 1 is the row the test expects to be BTC.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.tv_title_right).performClick();
        // The picker's result is handed back to the send screen, as the system would do.
        shadowOf(send).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("BTC", text(send, R.id.tv_currency));
        // The balances list is reloaded for the new currency.
        await(() -> "BTC".equals(send.getRedPacketViewModel().getAccountBalances().getValue().get(0).getCurrency()));
    }

    @Test
    public void packetCountIsCappedAtTheGroupSize() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "100"));
        String gid = groupWith(alice, bob);
        SendRedPacketActivity send = send(groupChat(alice, gid));
        // The group has two members, the owner and Bob, so a count of 5 is cut to 2.
        type(send, R.id.et_packet_count, "5");

        assertEquals("2", text(send, R.id.et_packet_count));
    }

    // ---- helpers

    private String groupWith(User owner, User member) {
        String gid = group(owner, "Hikers");
        join(member, gid);
        return gid;
    }

    /** The group chat, with its details loaded the way the conversation screen loads them. */
    private Conversation groupChat(User as, String gid) {
        // ChatManager holds the group info as shared state, so each group test sets it from the
        // server reply before the send screen is built.
        ChatManager.Instance().setCurrentGroupInfo(new Gson().fromJson(
                call(as, "contracts/api/group/queryGroupByGroupId", Map.of("groupId", gid)), GroupDataBean.class));
        return new Conversation(Conversation.ConversationType.Group, "Hikers", Long.parseLong(gid), "");
    }

    /** The last send screen opened. */
    private ActivityController<SendRedPacketActivity> screen;

    /** The send screen as the chat's red packet entry opens it, once currencies and balances are in. */
    private SendRedPacketActivity send(Conversation conversation) {
        // The Conversation goes in the "conversation" extra; the controller is kept in screen for
        // recreation.
        screen = Robolectric.buildActivity(SendRedPacketActivity.class,
                new Intent(app(), SendRedPacketActivity.class).putExtra("conversation", conversation)).setup();
        return balancesIn(screen.get());
    }

    private static SendRedPacketActivity balancesIn(SendRedPacketActivity send) {
        // Waits for both the balances LiveData and the currency label, since the form and the pay
        // dialog need them.
        await(() -> send.getRedPacketViewModel().getAccountBalances().getValue() != null && !text(send, R.id.tv_currency).isEmpty());
        return send;
    }

    private static Fragment page(SendRedPacketActivity send) {
        // type, click and text go through this fragment, so they also work after switching between
        // packet types.
        return send.getSupportFragmentManager().findFragmentById(R.id.fl_redpacket_container);
    }

    private static PayPasswordFragment payDialog(SendRedPacketActivity send) {
        // The pay dialog is a child of the page, tagged with the class's simple name.
        PayPasswordFragment dialog = (PayPasswordFragment) page(send).getChildFragmentManager()
                .findFragmentByTag(PayPasswordFragment.class.getSimpleName());
        assertNotNull("no pay dialog", dialog);
        return dialog;
    }

    /** Types the fund password in the pay dialog and pays. */
    private static void pay(SendRedPacketActivity send, String password) {
        // Runs pending main-thread work so the pay dialog is added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PayPasswordFragment dialog = payDialog(send);
        ((EditText) dialog.requireView().findViewById(R.id.et_pay_password)).setText(password);
        dialog.requireView().findViewById(R.id.payButton).performClick();
    }

    private JsonObject claim(User who, String packetId) {
        return call(who, "redpacket/redpacket/receivceRedpacket", Map.of("redPacketId", packetId)).getAsJsonObject();
    }

    private static void type(SendRedPacketActivity send, int id, String text) {
        ((EditText) page(send).requireView().findViewById(id)).setText(text);
    }

    private static void click(SendRedPacketActivity send, int id) {
        page(send).requireView().findViewById(id).performClick();
    }

    private static String text(SendRedPacketActivity send, int id) {
        // Delegates to the inherited View-based text() on the page's root view.
        return text(page(send).requireView(), id);
    }
}
