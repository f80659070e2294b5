/*
 * Covers opening red packets from the chat screen under Robolectric. Each test sets up the server
 * through the API (payer, group, sent packet), builds ConversationActivity, and waits until the
 * packet bubble exists. It then taps the bubble and checks which appears, the open dialog fragment
 * or OpenedRedPacketActivity, and what the balances become. The screen field keeps the controller
 * of the last chat built, so rotation tests can recreate it. openDialog finds the dialog as a
 * child of the fragment tagged "content".
 */
package com.valsalio.didi.main.im.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.im.ConversationActivity;
import com.valsalio.didi.main.im.MyRedPacketRecordActivity;
import com.valsalio.didi.main.im.OpenedRedPacketActivity;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.Map;

/** Opening a red packet from its bubble in the group chat, and the records. */
public class OpenRedPacketTest extends ChatAreaTest {

    @Test
    public void memberClaimsAShareFromTheBubble() {
        User bob = payer("bob@example.com", "50");
        User alice = signIn("alice@example.com");
        String gid = packetIn(bob, alice, 2);
        ConversationActivity chat = chat(gid);
        chat.findViewById(R.id.packetContentLayout).performClick();
        // The bubble tap adds the dialog fragment asynchronously, so the test polls until it is
        // found.
        await(() -> openDialog(chat) != null);
        // the dialog comes out at its card's size, 280 x 400 dp
        shadowOf(Looper.getMainLooper()).idle();
        View card = openDialog(chat).requireView();
        assertEquals(Math.round(280 * app().getResources().getDisplayMetrics().density), card.getWidth());
        assertEquals(Math.round(400 * app().getResources().getDisplayMetrics().density), card.getHeight());
        // imageView6 is the control inside the dialog that claims; this test expects it to lead to
        // the opened-packet screen.
        openDialog(chat).requireView().findViewById(R.id.imageView6).performClick();

        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        OpenedRedPacketActivity opened = next(chat, OpenedRedPacketActivity.class);
        await(() -> ((RecyclerView) opened.findViewById(R.id.recyclerView)).getAdapter() != null);
        // Alice gets no deposit in this test, so her whole balance is the share she claimed, and
        // the screen must show the same amount.
        BigDecimal share = server().balance(alice.userId, "1001", "USDT");
        assertTrue(share.signum() > 0);
        assertEquals(0, share.compareTo(new BigDecimal(text(opened.findViewById(R.id.textView16), R.id.textView16))));
        // One row, because only Alice has claimed one of the two shares.
        assertEquals(1, ((RecyclerView) opened.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void secondTapShowsTheRecordAndPaysNothingMore() {
        User bob = payer("bob@example.com", "50");
        User alice = signIn("alice@example.com");
        String gid = packetIn(bob, alice, 2);
        // The claim goes through the API before the chat opens, so the bubble tap meets a packet
        // already taken.
        call(alice, "redpacket/redpacket/receivceRedpacket", Map.of("redPacketId", lastPacket(bob)));
        BigDecimal share = server().balance(alice.userId, "1001", "USDT");
        ConversationActivity chat = chat(gid);
        chat.findViewById(R.id.packetContentLayout).performClick();

        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        // No dialog this time; the tap goes straight to the record screen.
        assertNull(openDialog(chat));
        OpenedRedPacketActivity opened = next(chat, OpenedRedPacketActivity.class);
        await(() -> ((RecyclerView) opened.findViewById(R.id.recyclerView)).getAdapter() != null);
        // The balance is the same as after the first claim, so the second visit paid nothing.
        assertEquals(0, share.compareTo(server().balance(alice.userId, "1001", "USDT")));
    }

    @Test
    public void lastShareTakenMeanwhileLeavesTheDialogShowingTheEnd() {
        User bob = payer("bob@example.com", "50");
        User carol = account("carol@example.com", "secret123");
        User alice = signIn("alice@example.com");
        // Only one share, so Carol's claim below uses it up.
        String gid = packetIn(bob, alice, 1);
        join(carol, gid);
        ConversationActivity chat = chat(gid);
        chat.findViewById(R.id.packetContentLayout).performClick();
        await(() -> openDialog(chat) != null);
        // Carol claims while Alice's dialog is still open, so Alice's tap comes after the packet
        // is empty.
        call(carol, "redpacket/redpacket/receivceRedpacket", Map.of("redPacketId", lastPacket(bob)));
        View dialog = openDialog(chat).requireView();
        dialog.findViewById(R.id.imageView6).performClick();

        // The dialog's textView14 switches to the packet_is_finish string instead of moving on.
        await(() -> text(dialog, R.id.textView14).equals(app().getString(R.string.packet_is_finish)));
        assertEquals(View.GONE, dialog.findViewById(R.id.imageView6).getVisibility());
        // No screen is started and Alice gets nothing.
        assertNull(shadowOf(chat).peekNextStartedActivity());
        assertBalance("0", alice);
    }

    @Test
    public void myRecordsListTheSharesTaken() {
        User bob = payer("bob@example.com", "50");
        User alice = signIn("alice@example.com");
        packetIn(bob, alice, 2);
        call(alice, "redpacket/redpacket/receivceRedpacket", Map.of("redPacketId", lastPacket(bob)));
        // Builds the opened screen directly with the packet id in extra_money_id, without going
        // through the chat.
        OpenedRedPacketActivity opened = Robolectric.buildActivity(OpenedRedPacketActivity.class,
                new Intent(app(), OpenedRedPacketActivity.class).putExtra("extra_money_id", lastPacket(bob))).setup().get();
        shadowOf(opened).clickMenuItem(R.id.menu_conversation_info);
        MyRedPacketRecordActivity records = next(opened, MyRedPacketRecordActivity.class);

        RecyclerView rows = records.findViewById(R.id.rv_packet_record);
        // One row, for Alice's single claim.
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, records.findViewById(R.id.tv_no_record).getVisibility());
    }

    @Test
    public void senderOfAnExclusivePacketSeesItWaitingInsteadOfClaiming() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn(payer("alice@example.com", "50"));
        befriend(alice, bob);
        // Alice sends an exclusive packet of 5 to Bob; she is the sender and is the one who opens
        // it.
        call(alice, "redpacket/redpacket/sendRedpacket", Map.of("accountType", "1001", "amount", "5", "currencyType", "USDT",
                "exclusiveLists", bob.userId, "greetings", "For you", "password", State.md5("123456"), "redPacketType", "EXCLUSIVE",
                "sendCount", "1"));
        // A single chat with Bob's user id as the conversation id.
        ConversationActivity chat = chat(Conversation.ConversationType.Single, bob.userId);
        chat.findViewById(R.id.packetContentLayout).performClick();

        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertNull(openDialog(chat));
        OpenedRedPacketActivity opened = next(chat, OpenedRedPacketActivity.class);
        // The sender's path marks the screen with extra_receive_mine set to true instead of
        // showing the dialog.
        assertTrue(opened.getIntent().getBooleanExtra("extra_receive_mine", false));
        // 50 - 5 = 45; opening her own exclusive packet took nothing back.
        assertBalance("45", alice);
    }

    @Test
    public void aTurnWhileTheDialogShowsClosesIt() {
        User bob = payer("bob@example.com", "50");
        User alice = signIn("alice@example.com");
        ConversationActivity chat = chat(packetIn(bob, alice, 2));
        chat.findViewById(R.id.packetContentLayout).performClick();
        await(() -> openDialog(chat) != null);
        shadowOf(Looper.getMainLooper()).idle();

        // Recreating the activity stands for a configuration change while the dialog is up.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog does not come back after recreation.
        assertNull(openDialog(screen.get()));
        // The new activity's list must be laid out again before the bubble exists.
        bubble(screen.get());
        // Nothing was claimed, so Alice's balance stays 0.
        assertBalance("0", alice);
    }

    // ---- helpers

    /** The last chat screen opened. */
    private ActivityController<ConversationActivity> screen;

    /** A group of the sender with the user in it, and a lucky packet of 10 USDT in shares sent there. */
    private String packetIn(User sender, User member, int shares) {
        // The sender owns the group and the member joins it before the packet is sent, so the
        // member can claim.
        String gid = group(sender, "Hikers");
        join(member, gid);
        // The password hash matches the one payer() sets; the 10 USDT total is split into the
        // given number of shares.
        call(sender, "redpacket/redpacket/sendRedpacket", Map.of("accountType", "1001", "amount", "10", "currencyType", "USDT",
                "groupId", gid, "greetings", "Cheers", "password", State.md5("123456"), "redPacketType", "LUCKY",
                "sendCount", String.valueOf(shares)));
        return gid;
    }

    /** The group chat, once the packet's bubble is in the list. */
    private ConversationActivity chat(String gid) {
        return chat(Conversation.ConversationType.Group, gid);
    }

    private ConversationActivity chat(Conversation.ConversationType type, String id) {
        // Long.parseLong needs a numeric id; the controller is kept in screen so tests can
        // recreate it.
        screen = Robolectric.buildActivity(ConversationActivity.class, ConversationActivity.buildConversationIntent(app(),
                type, "Hikers", Long.parseLong(id), "")).setup();
        return bubble(screen.get());
    }

    private static ConversationActivity bubble(ConversationActivity chat) {
        RecyclerView list = chat.findViewById(R.id.msgRecyclerView);
        await(() -> {
            // RecyclerView makes item views only when laid out, so each poll measures it and lays
            // it out at 1000 x 5000 px until the bubble view appears.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            return chat.findViewById(R.id.packetContentLayout) != null;
        });
        return chat;
    }

    private static Fragment openDialog(ConversationActivity chat) {
        // Throws NullPointerException if no fragment is tagged "content"; returns null while the
        // open dialog is not added.
        return chat.getSupportFragmentManager().findFragmentByTag("content").getChildFragmentManager()
                .findFragmentByTag("OpenRedPacketFragment");
    }
}
