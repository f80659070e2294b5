/*
 * Tests for the screens that find people and groups, run in Robolectric against the stub server.
 * Each test signs in, creates the other accounts or groups with direct server calls, and starts
 * the screen. It then types and taps as a user would, waits for the rows that arrive
 * asynchronously, and checks them and the intent that a tap starts. Phone-book tests install
 * PhoneBook, an in-memory contacts provider, before the screen starts, so the app's contact
 * queries read the rows the test set.
 */
package com.valsalio.didi.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valsalio.didi.R;
import com.valsalio.didi.db.LocalContactBD;
import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.main.im.FriendsInfoActivity;
import com.valsalio.didi.main.im.groupchat.GroupChatDetailActivity;
import com.valsalio.didi.stubserver.User;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding people and groups: by invite code, by group name, and in the phone book. */
public class FindTest extends ContactTest {

    /**
     * Bob's invite code, typed into Alice's search, gives exactly one row, his name. Tapping that
     * row starts the friend card with his id as "friendId".
     */
    @Test
    public void inviteCodeFindsTheUserAndOpensHisCard() {
        signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        SearchAddFriendsActivity find = start(SearchAddFriendsActivity.class);
        ((EditText) find.findViewById(R.id.et_msg_search)).setText(bob.inviteCode);
        tap(find.findViewById(R.id.tv_msg_commit));

        // The search answers asynchronously, so the rows must be awaited; a count of 1 also proves
        // no other user matched.
        ListView lv = rows(find, 1);
        assertEquals("bob", text(lv, 0, R.id.tv_name));
        click(lv, 0);
        // getNextStartedActivity hands back the intents in the order they were started, so this is
        // the one the row click started.
        Intent open = shadowOf(find).getNextStartedActivity();
        assertEquals(FriendsInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob.userId, open.getStringExtra("friendId"));
    }

    /** A second search that finds nobody leaves the list without rows. */
    @Test
    public void aSearchThatFindsNobodyEmptiesTheList() {
        signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        SearchAddFriendsActivity find = start(SearchAddFriendsActivity.class);
        ((EditText) find.findViewById(R.id.et_msg_search)).setText(bob.inviteCode);
        tap(find.findViewById(R.id.tv_msg_commit));
        ListView lv = rows(find, 1);

        ((EditText) find.findViewById(R.id.et_msg_search)).setText("nobody");
        tap(find.findViewById(R.id.tv_msg_commit));
        // Waits until the latest dialog, the one the second search opened, has closed, so that
        // search's answer has been handled before the row count is read.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // lv is the same ListView that held Bob's row, so a count of 0 shows that row was removed
        // by the failed search.
        assertEquals(0, lv.getCount());
    }

    /**
     * Input of only spaces counts as no text and shows the hint toast. A group's code instead
     * gives one row that opens the group detail screen with both its id and its code.
     */
    @Test
    public void aGroupsCodeOpensTheGroupAndNoTextAsksForSome() {
        signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String groupId = group(bob, "Hiking");
        // The code is read back from the server rather than built by the test, so the test holds
        // whatever form the server gives codes.
        String code = codeOf(bob, groupId);
        SearchAddFriendsActivity find = start(SearchAddFriendsActivity.class);
        ((EditText) find.findViewById(R.id.et_msg_search)).setText("   ");
        tap(find.findViewById(R.id.tv_msg_commit));
        assertEquals(app().getString(R.string.create_group_tips), ShadowToast.getTextOfLatestToast());

        ((EditText) find.findViewById(R.id.et_msg_search)).setText(code);
        tap(find.findViewById(R.id.tv_msg_commit));
        ListView lv = rows(find, 1);
        assertEquals("Hiking", text(lv, 0, R.id.tv_name));
        click(lv, 0);
        Intent open = shadowOf(find).getNextStartedActivity();
        assertEquals(GroupChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(groupId, open.getStringExtra("groupId"));
        assertEquals(code, open.getStringExtra("groupCode"));
    }

    @Test
    public void aScannedInviteOpensThePersonsCard() {
        signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        // Camera permission is granted before the screen starts, so the scan button can go
        // straight to the scanner instead of asking.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.CAMERA);
        SearchAddFriendsActivity find = start(SearchAddFriendsActivity.class);
        find.findViewById(R.id.ll_search_scan).performClick();
        // Runs the work posted to the main looper, so the scanner start is recorded before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult scan = shadowOf(find).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the scanner (a camera screen) stops here: its answer as it gives it
        shadowOf(find).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", HttpUrl.USER_QR_URL + bob.inviteCode + "&userId=" + bob.userId));
        // The scanned text ends with "&userId=" and Bob's id, and the app opens his card straight
        // from it with no result list in between.
        Intent open = shadowOf(find).getNextStartedActivity();
        assertEquals(FriendsInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob.userId, open.getStringExtra("friendId"));
    }

    /**
     * Ann has only a number, Ben only an email and Cy both, so the email dialog lists Ben and Cy.
     * Tapping Cy shows the select mark on his row and on no other row.
     */
    @Test
    public void theEmailListShowsTheContactsWithAnAddressAndMarksTheOneTapped() {
        signIn("alice@example.com");
        phoneBook().contacts = new String[][]{{"1", "Ann", "13800138000", null},
                {"2", "Ben", null, "ben@example.com"}, {"3", "Cy", "13900139000", "cy@example.com"}};
        // Without this grant the app could not read the contacts, and the dialog would have
        // nothing to list.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        SearchAddFriendsActivity find = start(SearchAddFriendsActivity.class);
        find.findViewById(R.id.ll_search_email).performClick();

        // The dialog opens once the contacts are read, and its list is only found after its layout
        // is set, so both are awaited.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_add_friend_contacts) != null);
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_add_friend_contacts);
        // 2 rows, because PhoneBook answers an email query only with contacts that have an email,
        // which leaves out Ann.
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 is Cy, so the provider's order, Ben then Cy, is kept.
        assertEquals("cy@example.com", text(lv, 1, R.id.tv_contact_detail));
        click(lv, 1);
        // getView with no view to reuse builds a fresh row from the adapter's state, so the
        // visible mark proves the adapter kept the selection, not just the clicked view.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_contact_select).getVisibility());
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_contact_select).getVisibility());
    }

    /**
     * The lower-case "hiking" finds "Hiking club", so at least here the match ignores case and
     * needs only part of the name.
     */
    @Test
    public void groupNameFindsAnOpenGroup() {
        signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String groupId = group(bob, "Hiking club");
        SearchAddGroupActivity find = start(SearchAddGroupActivity.class);
        ((EditText) find.findViewById(R.id.et_msg_search)).setText("hiking");
        tap(find.findViewById(R.id.tv_msg_commit));

        ListView lv = rows(find, 1);
        assertEquals("Hiking club", text(lv, 0, R.id.tv_name));
        click(lv, 0);
        Intent open = shadowOf(find).getNextStartedActivity();
        assertEquals(GroupChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(groupId, open.getStringExtra("groupId"));
    }

    /**
     * Bob and Carol are matched from the phone book by their numbers. Bob's row comes first under
     * index "B" and shows no note, while Carol's row notes she is a friend because she befriended
     * Alice. Both matches are also stored locally, and tapping Bob opens his card.
     */
    @Test
    public void phoneContactsShowTheUsersTheirNumbersBelongTo() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        // The numbers are set on the server's user records after the accounts exist, so the
        // phone-book lookup has something to match.
        bob.mobile = "13800138000";
        User carol = account("carol@example.com", "secret123");
        carol.mobile = "13900139000";
        befriend(carol, alice);
        // The three numbers are written differently. The two expected rows show that dashes,
        // spaces and the +86 prefix are set aside when matching, and "555 0100" matches no one.
        phoneBook().numbers("139-0013-9000", "+86 138 0013 8000", "555 0100");
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddNewFriendsActivity requests = start(AddNewFriendsActivity.class);
        tap(requests.findViewById(R.id.ll_phone_contact));
        // Lets the posted start of the contact list run before next looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        LocalContactListActivity contacts = next(requests, LocalContactListActivity.class);
        // The phone book lists Carol's number before Bob's, yet Bob's row comes first, so the rows
        // are ordered by name and not by phone-book order.
        ListView lv = rows(contacts, 2);
        assertEquals("bob", text(lv, 0, R.id.tv_name));
        assertEquals("B", text(lv, 0, R.id.tv_index));
        // An empty string here means the description view is hidden, because text returns "" for
        // hidden views.
        assertEquals("", text(lv, 0, R.id.tv_desc));
        assertEquals("carol", text(lv, 1, R.id.tv_name));
        assertEquals(app().getString(R.string.contacts_is_friend), text(lv, 1, R.id.tv_desc));
        // Only the two matched users are stored locally; the unmatched "555 0100" is not.
        assertEquals(2, LitePal.findAll(LocalContactBD.class).size());
        click(lv, 0);
        assertEquals(bob.userId, shadowOf(contacts).getNextStartedActivity().getStringExtra("friendId"));
    }

    /**
     * The search screen finds kept matches by name as the text changes. "bo" finds Bob, "carol"
     * finds nothing because she has no kept match, and "b" finds Bob again and opens his card.
     */
    @Test
    public void phoneContactSearchFindsTheKeptMatchesByName() {
        signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        bob.mobile = "13800138000";
        phoneBook().numbers("13800138000");
        LocalContactListActivity contacts = start(LocalContactListActivity.class);
        // Waiting for Bob's row means the match has been loaded and kept before the search screen
        // opens.
        rows(contacts, 1);
        contacts.findViewById(R.id.tv_msg_search).performClick();

        LocalContactSearchListActivity search = next(contacts, LocalContactSearchListActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("bo");
        ListView lv = rows(search, 1);
        assertEquals("bob", text(lv, 0, R.id.tv_name));
        ((EditText) search.findViewById(R.id.et_search)).setText("carol");
        rows(search, 0);
        ((EditText) search.findViewById(R.id.et_search)).setText("b");
        click(rows(search, 1), 0);
        assertEquals(bob.userId, shadowOf(search).getNextStartedActivity().getStringExtra("friendId"));
    }

    /**
     * A phone book with no matching number ends in the hint toast, and the list is left with no
     * adapter at all rather than an empty one.
     */
    @Test
    public void noMatchInThePhoneBookSaysSo() {
        signIn("alice@example.com");
        phoneBook().numbers("555 0100");
        LocalContactListActivity contacts = start(LocalContactListActivity.class);

        // The lookup is asynchronous, so the toast is awaited before its text is compared.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.add_local_contact_people_tips), ShadowToast.getTextOfLatestToast());
        assertNull(list(contacts).getAdapter());
    }

    /**
     * Each call builds, creates and registers a new provider under the contacts authority,
     * starting with no rows. A test therefore sets rows on the instance it gets back, and must do
     * so before starting the screen that reads them.
     */
    private static PhoneBook phoneBook() {
        return Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY).get();
    }

    /** The phone book: contacts of {id, name, number or null, email or null}, by the columns asked for. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each row is {id, name, number, email}. Empty by default, so every query returns a cursor
         * with no rows.
         */
        String[][] contacts = {};

        /**
         * Replaces all rows. Ids count from 1 and names from 0, so numbers("555 0100") gives {"1",
         * "contact 0", "555 0100", null}.
         */
        void numbers(String... numbers) {
            contacts = new String[numbers.length][];
            for (int i = 0; i < numbers.length; i++) {
                contacts[i] = new String[]{String.valueOf(i + 1), "contact " + i, numbers[i], null};
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the columns the caller asked for, so the app finds its columns
            // under the names it reads.
            MatrixCursor cursor = new MatrixCursor(projection);
            // kind is the index in a row that holds the query's data: 2 (number) for the phone
            // URI, 3 (email) for the email URI, and 1 (name) for any other URI.
            int kind = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? 2
                    : uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) ? 3 : 1;
            for (String[] c : contacts) {
                // A plain contacts query returns every row. A phone or email query skips rows
                // whose value for that kind is null.
                if (kind == 1 || c[kind] != null) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        // DISPLAY_NAME gets the name, any column ending in "_id" gets the id, and
                        // every other column gets the kind's value. So a phone query for
                        // {DISPLAY_NAME, NUMBER, CONTACT_ID} gives Cy as {"Cy", "13900139000",
                        // "3"}.
                        row[i] = projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? c[1]
                                : projection[i].endsWith("_id") ? c[0] : c[kind];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so queries reach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Only reads are served; type lookups, inserts, deletes and updates change nothing and
            // return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
