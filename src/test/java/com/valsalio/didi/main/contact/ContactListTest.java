/*
 * Tests the contacts tab against the stub server. Friendships are made there with befriend, the
 * tab is opened in a host activity by tab(), and rows(host, n) is given the expected row count
 * before the list is read. In the contacts list, position 0 is a header, so friends start at
 * position 1 and the counts are friends plus one; the search list has no header. Navigation is
 * checked through the intent the host started last, including its friendId extra.
 */
package com.valsalio.didi.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valsalio.didi.R;
import com.valsalio.didi.db.ContactFriendsDB;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.fragments.ContactListFragment;
import com.valsalio.didi.main.im.FriendsInfoActivity;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.view.MyQuickIndexBar;

import org.junit.Test;
import org.litepal.LitePal;

import java.time.Duration;

/** The contacts tab: the friends from the server, kept in LitePal, with the A-Z bar and the search. */
public class ContactListTest extends ContactTest {

    @Test
    public void friendsComeFromTheServerSortedAndKept() {
        User alice = signIn("alice@example.com");
        User carol = account("carol@example.com", "secret123");
        User bob = account("bob@example.com", "secret123");
        befriend(carol, alice);
        befriend(bob, alice);
        FragmentActivity host = tab();

        ListView lv = rows(host, 3);
        // Rows 1 and 2 are bob and then carol although carol was befriended first, so the list is
        // ordered by name; bob's row shows the letter B.
        assertEquals("bob", text(lv, 1, R.id.tv_contact_name));
        assertEquals("B", text(lv, 1, R.id.tv_contact_letter));
        assertEquals("carol", text(lv, 2, R.id.tv_contact_name));
        // Both friends are also kept locally in LitePal.
        assertEquals(2, LitePal.findAll(ContactFriendsDB.class).size());
        click(lv, 2);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(FriendsInfoActivity.class.getName(), open.getComponent().getClassName());
        // The tapped friend's user id is passed as the friendId extra.
        assertEquals(carol.userId, open.getStringExtra("friendId"));
    }

    @Test
    public void theLetterBarScrollsToTheFirstFriendOfTheLetter() {
        User alice = signIn("alice@example.com");
        for (String name : new String[]{"anna", "bob", "bert", "carol", "dave", "eve", "fay", "gus", "hal", "ivy", "jon", "kim"}) {
            befriend(account(name + "@example.com", "secret123"), alice);
        }
        FragmentActivity host = tab();
        ListView lv = rows(host, 13);
        MyQuickIndexBar bar = host.findViewById(R.id.my_quick_index_bar);
        // (1 + 0.5) / 27 of the height is the middle of band 1 of 27 equal bands, the band that
        // the assertion below treats as B.
        float y = bar.getHeight() * (1 + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Runs the work the touch posted to the main looper, with 100 ms of time allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // "B": bert, the second friend, below the header
        assertEquals(2, lv.getFirstVisiblePosition());
    }

    @Test
    public void inTheMainScreenTheHeaderOpensTheRequestsAndTheGroups() {
        signIn("alice@example.com");
        MainActivity main = start(MainActivity.class);
        ContactListFragment tab = null;
        // Keeps the last ContactListFragment found among the fragments of the main screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            tab = f instanceof ContactListFragment ? (ContactListFragment) f : tab;
        }
        ListView lv = tab.requireView().findViewById(R.id.listview);
        // The header is made by asking the adapter for position 0; its row views are clicked
        // directly.
        View header = lv.getAdapter().getView(0, null, lv);
        // Drains every intent the main screen started on its own, so the assertions see only the
        // intents from the header clicks.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened by itself
        }

        header.findViewById(R.id.llNewFriend).performClick();
        assertEquals(AddNewFriendsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        header.findViewById(R.id.llGroup).performClick();
        assertEquals(GroupChatListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on the header itself, beside its two rows, opens nothing. */
    @Test
    public void aTapOnTheHeaderOpensNoFriend() {
        User alice = signIn("alice@example.com");
        befriend(account("bob@example.com", "secret123"), alice);
        FragmentActivity host = tab();
        ListView lv = rows(host, 2);

        // Position 0 is the header, not a friend, so no screen is started.
        click(lv, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void friendSearchFindsTheKeptFriendsByName() {
        User alice = signIn("alice@example.com");
        User carol = account("carol@example.com", "secret123");
        befriend(carol, alice);
        befriend(account("bob@example.com", "secret123"), alice);
        FragmentActivity host = tab();
        rows(host, 3);
        // The search entry on the tab opens the search screen, which next then starts.
        host.findViewById(R.id.tv_msg_search).performClick();

        ContactFriendsSearchListActivity search = next(host, ContactFriendsSearchListActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("car");
        ListView lv = rows(search, 1);
        assertEquals("carol", text(lv, 0, R.id.tv_name));
        click(lv, 0);
        assertEquals(carol.userId, shadowOf(search).getNextStartedActivity().getStringExtra("friendId"));
    }
}
