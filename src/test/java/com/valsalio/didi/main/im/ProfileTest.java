/*
 * Drives the two profile screens against the stub server. Each test creates accounts and starts a
 * FriendsInfoActivity or NewFriendsInfoActivity with ids in its Intent. It waits through profile
 * until the name is filled in, clicks a view, then checks the screen started next, the server's
 * friendship state and the local stores. Friends, strangers and pending requests each get a
 * different label on the same tv_friend_sendmsg view, so the tests check that label before
 * clicking it.
 */
package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.db.ContactFriendsDB;
import com.valsalio.didi.db.LastMessageTable;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.contact.AddContactFriendsActivity;
import com.valsalio.didi.main.im.groupchat.GroupChatReportActivity;
import com.valsalio.didi.main.im.media.MMPreviewActivity;
import com.valsalio.didi.main.me.InvitationFriendActivity;
import com.valsalio.didi.main.opinion.BlogUserDetailActivity;
import com.valsalio.didi.stubserver.ContactArea;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** A user's profile: the friend's (FriendsInfoActivity) and the asking user's (NewFriendsInfoActivity). */
public class ProfileTest extends ImTest {

    /**
     * Starts the activity with the given extras and returns it only once await's condition holds:
     * tv_friend_name shows a non-empty text, which the tests take as the profile being loaded.
     * Both profile layouts must contain that view, or findViewById returns null and the check
     * throws.
     */
    static <T extends Activity> T profile(Class<T> type, Intent extras) {
        T p = start(type, extras);
        await(() -> !"".equals(((TextView) p.findViewById(R.id.tv_friend_name)).getText().toString()));
        return p;
    }

    /**
     * Casts the view with the given id to TextView, so it throws for an id missing from the
     * activity or bound to another kind of view.
     */
    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The friend's name and ID show; "send message" opens the chat with him. */
    @Test
    public void friendsProfileShowsHimAndOpensTheChat() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        FriendsInfoActivity p = profile(FriendsInfoActivity.class, new Intent().putExtra("friendId", bob.userId));
        assertEquals("bob", shown(p, R.id.tv_friend_name));
        // The ID row is the contact_pass string with bob's invite code appended directly after it,
        // no separator.
        assertEquals(p.getString(R.string.contact_pass) + bob.inviteCode, shown(p, R.id.tv_friend_id));
        assertEquals(p.getString(R.string.contact_send_message), shown(p, R.id.tv_friend_sendmsg));
        p.findViewById(R.id.tv_friend_sendmsg).performClick();

        // The chat opened by the click is titled with the friend's name.
        ConversationActivity chat = next(p, ConversationActivity.class);
        assertEquals("bob", chat.getTitle().toString());
    }

    /** Someone who is no friend can only be added. */
    @Test
    public void strangersProfileOffersToAddHim() {
        signIn("alice@example.com");
        User carol = account("carol@example.com", "secret123");
        FriendsInfoActivity p = profile(FriendsInfoActivity.class, new Intent().putExtra("friendId", carol.userId));
        // For a non-friend the same button reads add_friends and the delete row is GONE; clicking
        // it passes carol's id on as the friendId extra.
        assertEquals(p.getString(R.string.add_friends), shown(p, R.id.tv_friend_sendmsg));
        assertEquals(android.view.View.GONE, p.findViewById(R.id.tv_friend_delete).getVisibility());
        p.findViewById(R.id.tv_friend_sendmsg).performClick();
        assertEquals(carol.userId, next(p, AddContactFriendsActivity.class).getIntent().getStringExtra("friendId"));
    }

    /** Delete (after its confirmation) ends the friendship on the server, forgets the contact and the chat, and goes home. */
    @Test
    public void deletingAFriendEndsItEverywhere() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "hello");
        ConversationActivity chat = openChat(bob);
        // Waiting for both rows means the chat is stored locally before the deletion is expected
        // to clear it.
        await(() -> messages(chat).getItemCount() == 2);
        // A local contact row for bob is saved here so the test can see the delete remove it.
        ContactFriendsDB contact = new ContactFriendsDB();
        contact.setFriendId(bob.userId);
        contact.save();
        FriendsInfoActivity p = profile(FriendsInfoActivity.class, new Intent().putExtra("friendId", bob.userId));
        p.findViewById(R.id.tv_friend_delete).performClick();
        // The delete button only asks; tapping the make_contact_delete label in the confirmation
        // performs it.
        tap(p.getString(R.string.make_contact_delete));

        // After the profile finishes, the server must no longer pair them, MainActivity must be
        // started and the contact row gone; the history and conversation for bob are awaited
        // rather than asserted.
        await(p::isFinishing);
        assertFalse(server().area(ContactArea.class).areFriends(alice.userId, bob.userId));
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, LitePal.where("friendId = ?", bob.userId).find(ContactFriendsDB.class).size());
        await(() -> ChatHistoryTable.getInstance(app()).findHistory(bob.userId, 0, 30).isEmpty());
        await(() -> LastMessageTable.getInstance(app()).findConversation(Long.parseLong(bob.userId)) == null);
    }

    /** The delete confirmation names the friend, a percent sign in his name too. */
    @Test
    public void deleteConfirmationNamesAFriendWithAPercentSign() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        // The expected dialog text is built with getString's format argument, where "50% Bob" is
        // plain data, so the confirmation must show the percent sign literally.
        bob.nickName = "50% Bob";
        befriend(alice, bob);
        FriendsInfoActivity p = profile(FriendsInfoActivity.class, new Intent().putExtra("friendId", bob.userId));
        p.findViewById(R.id.tv_friend_delete).performClick();
        // idle lets the confirmation dialog appear before getLatestDialog is read.
        idle();

        // find searches the dialog's view tree for the expected text; null means it is not shown.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                p.getString(R.string.contact_delete_tips, "50% Bob")));
    }

    /** The menu shares or reports him; the avatar shows full size; the blog row opens his posts. */
    @Test
    public void profileOpensShareReportPreviewAndBlog() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        FriendsInfoActivity p = profile(FriendsInfoActivity.class, new Intent().putExtra("friendId", bob.userId));
        // The right title icon is clicked once for each menu entry tapped.
        p.findViewById(R.id.iv_title_right).performClick();
        tap(p.getString(R.string.share));
        assertEquals(bob.inviteCode, next(p, InvitationFriendActivity.class).getIntent().getStringExtra("inviteCode"));
        p.findViewById(R.id.iv_title_right).performClick();
        tap(p.getString(R.string.contact_report));
        // The report screen is checked through the raw started Intent, which must name
        // GroupChatReportActivity and carry bob's id as othersId.
        Intent report = shadowOf(p).getNextStartedActivity();
        assertEquals(GroupChatReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(bob.userId, report.getStringExtra("othersId"));
        p.findViewById(R.id.iv_friend_avater).performClick();
        next(p, MMPreviewActivity.class);
        p.findViewById(R.id.ll_blog_list).performClick();
        assertEquals(bob.userId, next(p, BlogUserDetailActivity.class).getIntent().getStringExtra("extra_user_id"));
    }

    /** The request's profile: accepting makes them friends and opens the chat. */
    @Test
    public void acceptingARequestOpensTheChat() {
        User alice = account("alice@example.com", "secret123");
        User bob = signIn("bob@example.com");
        // Alice files the request through the API; the id it returns is the request id this screen
        // needs in its extras.
        String id = call(alice, "contracts/api/friendsapply/add", Map.of("friendId", bob.userId, "content", "hi"))
                .getAsJsonObject().get("id").getAsString();
        // as the request list opens it
        NewFriendsInfoActivity p = profile(NewFriendsInfoActivity.class,
                new Intent().putExtra("id", id).putExtra("friendId", alice.userId).putExtra("userId", bob.userId));
        // For a pending request the button reads add_friends_pass, and clicking it accepts.
        assertEquals(p.getString(R.string.add_friends_pass), shown(p, R.id.tv_friend_sendmsg));
        p.findViewById(R.id.tv_friend_sendmsg).performClick();

        await(p::isFinishing);
        assertTrue(server().area(ContactArea.class).areFriends(bob.userId, alice.userId));
        ConversationActivity chat = next(p, ConversationActivity.class);
        assertEquals("alice", chat.getTitle().toString());
    }

    /** Declining answers the request and makes no friends. */
    @Test
    public void decliningARequestAnswersIt() {
        User alice = account("alice@example.com", "secret123");
        User bob = signIn("bob@example.com");
        String id = call(alice, "contracts/api/friendsapply/add", Map.of("friendId", bob.userId, "content", "hi"))
                .getAsJsonObject().get("id").getAsString();
        NewFriendsInfoActivity p = profile(NewFriendsInfoActivity.class,
                new Intent().putExtra("id", id).putExtra("friendId", alice.userId).putExtra("userId", bob.userId));
        // On this screen the delete view declines the request.
        p.findViewById(R.id.tv_friend_delete).performClick();

        await(p::isFinishing);
        assertFalse(server().area(ContactArea.class).areFriends(bob.userId, alice.userId));
        // Bob's request list is read back: its first row must carry applyStatus 0, and declining
        // starts no screen.
        assertEquals(0, call(bob, "contracts/api/friendsapply/list", Map.of("friendId", bob.userId)).getAsJsonObject()
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("applyStatus").getAsInt());
        assertEquals(null, shadowOf(p).getNextStartedActivity());
    }
}
