/*
 * Tests friend requests: writing one on the add screen, listing the ones received in age sections,
 * accepting one, and refusing a second request to an existing friend. Requests are made either
 * through the screens or by direct server calls, and are checked both in the server's list and on
 * the request screens. ask moves a stored request back in time by rewriting the stub server's own
 * record, which sets up the age sections.
 */
package com.valsalio.didi.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.main.im.NewFriendsInfoActivity;
import com.valsalio.didi.stubserver.ContactArea;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

public class FriendRequestTest extends ContactTest {

    @Test
    public void requestWaitsOnTheServerAndShowsInTheOthersList() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        AddContactFriendsActivity add = start(AddContactFriendsActivity.class,
                new Intent().putExtra("friendId", bob.userId));
        assertEquals("I am alice", ((EditText) add.findViewById(R.id.et_send_message)).getText().toString());
        assertEquals("10/30", ((TextView) add.findViewById(R.id.tv_message_num)).getText().toString());
        ((EditText) add.findViewById(R.id.et_send_message)).append(" from the hills, hello there");
        // The appended text is 28 characters, which would make 38, but the counter stops at
        // "30/30". The stored content is the first 30 characters, so the field cuts input at 30.
        assertEquals("30/30", ((TextView) add.findViewById(R.id.tv_message_num)).getText().toString());
        add.findViewById(R.id.tv_title_right).performClick();
        // The add screen closes only after sending, so waiting for it to finish means the request
        // is stored.
        await(add::isFinishing);

        JsonObject pending = requestsOf(bob).get(0).getAsJsonObject();
        assertEquals(alice.userId, pending.get("userId").getAsString());
        // -1 is the waiting status; befriend accepts a request by setting the status to "1".
        assertEquals(-1, pending.get("applyStatus").getAsInt());
        assertEquals("I am alice from the hills, hel", pending.get("content").getAsString());

        // Switches the signed-in user to Bob, so the request list is the one he received.
        signIn(bob);
        AddNewFriendsActivity requests = start(AddNewFriendsActivity.class);
        ListView lv = rows(requests, 1);
        assertEquals("alice", text(lv, 0, R.id.tv_name));
        assertEquals(app().getString(R.string.contacts_request_pending), text(lv, 0, R.id.tv_status));
        click(lv, 0);
        Intent open = shadowOf(requests).getNextStartedActivity();
        assertEquals(NewFriendsInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(pending.get("id").getAsString(), open.getStringExtra("id"));
        assertEquals(alice.userId, open.getStringExtra("friendId"));
    }

    /**
     * Requests from 0, 5 and 10 days ago fall into the 3-day, 7-day and earlier sections, newest
     * first. Dave's request is accepted, so tapping his row starts nothing.
     */
    @Test
    public void requestsAreSortedIntoAgeSectionsAndOnlyPendingOnesOpen() throws Exception {
        User bob = account("bob@example.com", "secret123");
        User alice = account("alice@example.com", "secret123");
        User carol = account("carol@example.com", "secret123");
        User dave = account("dave@example.com", "secret123");
        ask(alice, bob, 0);
        ask(carol, bob, 10);
        String daves = ask(dave, bob, 5);
        call(bob, "contracts/api/friendsapply/updateSimple", Map.of("id", daves, "applyStatus", "1"));

        signIn(bob);
        AddNewFriendsActivity requests = start(AddNewFriendsActivity.class);
        ListView lv = rows(requests, 3);
        assertEquals("alice", text(lv, 0, R.id.tv_name));
        // Each section here holds one row, so every row shows its section header.
        assertEquals(app().getString(R.string.contacts_requests_3_days), text(lv, 0, R.id.tv_section));
        assertEquals("dave", text(lv, 1, R.id.tv_name));
        assertEquals(app().getString(R.string.contacts_requests_7_days), text(lv, 1, R.id.tv_section));
        assertEquals(app().getString(R.string.contacts_request_accepted), text(lv, 1, R.id.tv_status));
        assertEquals("carol", text(lv, 2, R.id.tv_name));
        assertEquals(app().getString(R.string.contacts_requests_earlier), text(lv, 2, R.id.tv_section));

        // Position 1 is Dave's accepted request, and tapping it starts no activity.
        click(lv, 1);
        assertNull(shadowOf(requests).getNextStartedActivity());
    }

    @Test
    public void acceptingARequestRefreshesTheRequestsAndTheFriends() {
        User alice = account("alice@example.com", "secret123");
        User bob = signIn("bob@example.com");
        call(alice, "contracts/api/friendsapply/add", Map.of("friendId", bob.userId, "content", "hi"));
        FragmentActivity tab = tab();
        // The tab's first adapter is kept, and the test waits for a different adapter. That marks
        // the tab's first load as done, so the later refresh is what gets observed.
        Object empty = list(tab).getAdapter();
        await(() -> list(tab).getAdapter() != empty);
        AddNewFriendsActivity requests = start(AddNewFriendsActivity.class);
        click(rows(requests, 1), 0);

        NewFriendsInfoActivity info = next(requests, NewFriendsInfoActivity.class);
        // The info screen loads the sender asynchronously, so the button is pressed only once her
        // name is shown.
        await(() -> "alice".equals(((TextView) info.findViewById(R.id.tv_friend_name)).getText().toString()));
        info.findViewById(R.id.tv_friend_sendmsg).performClick();
        await(info::isFinishing);
        // The press made the two friends on the server.
        assertTrue(server().area(ContactArea.class).areFriends(bob.userId, alice.userId));
        String accepted = app().getString(R.string.contacts_request_accepted);
        // The request screen, still open below, shows the accepted status without being restarted.
        await(() -> accepted.equals(text(list(requests), 0, R.id.tv_status)));
        // The friends tab grows to 2 rows after the acceptance, with Alice at position 1.
        await(() -> list(tab).getAdapter().getCount() == 2);
        assertEquals("alice", text(list(tab), 1, R.id.tv_contact_name));
    }

    @Test
    public void askingAFriendAgainIsRefusedAndTheScreenStays() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(bob, alice);
        AddContactFriendsActivity add = start(AddContactFriendsActivity.class,
                new Intent().putExtra("friendId", bob.userId));
        add.findViewById(R.id.tv_title_right).performClick();

        // String.valueOf lets the check run while no toast has been shown yet.
        await(() -> "already friends".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(add.isFinishing());
        // Bob received no request, so a refused request leaves nothing on the server.
        assertEquals(0, requestsOf(bob).size());
    }

    /**
     * The "rows" array of the request list as the server returns it to u.
     */
    private JsonArray requestsOf(User u) {
        return call(u, "contracts/api/friendsapply/list", Map.of()).getAsJsonObject().getAsJsonArray("rows");
    }

    /** A request from one to the other, made the given number of days ago; returns its id. */
    private String ask(User from, User to, int daysAgo) throws Exception {
        // Made through the server, then the stub's private request map, keyed by request id, is
        // read so the stored time can be rewritten.
        String id = call(from, "contracts/api/friendsapply/add", Map.of("friendId", to.userId, "content", "hi"))
                .getAsJsonObject().get("id").getAsString();
        Field requests = ContactArea.class.getDeclaredField("requests");
        requests.setAccessible(true);
        Object q = ((Map<?, ?>) requests.get(server().area(ContactArea.class))).get(id);
        Field time = q.getClass().getDeclaredField("applyTime");
        time.setAccessible(true);
        // A day is 86,400,000 ms, so 5 days back is 432,000,000 ms before now. The long literal
        // keeps the product from overflowing int once daysAgo is 25 or more, since 25 days is
        // 2,160,000,000 ms.
        time.setLong(q, System.currentTimeMillis() - daysAgo * 86_400_000L);
        return id;
    }
}
