/*
 * Tests the group screens: the list of owned and joined groups, its reload on an event, and the
 * popup menu that creates a group or opens the group search. Also tests the local search of groups
 * and of members, and inviting a friend found by name. Groups are made with server calls, then the
 * screens are started and checked by their rows and the intents they start. Searches open only
 * after the screen below has loaded, and the server's membership check confirms each invite.
 */
package com.valsalio.didi.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valsalio.didi.R;
import com.valsalio.didi.db.GroupChatDB;
import com.valsalio.didi.main.im.ConversationActivity;
import com.valsalio.didi.main.im.FriendsInfoActivity;
import com.valsalio.didi.main.im.groupchat.CreateGroupChatActivity;
import com.valsalio.didi.main.im.groupchat.GroupChatAddContactFriendsActivity;
import com.valsalio.didi.main.im.groupchat.GroupChatContactFriendsListActivity;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.EventBusBean;
import com.valsalio.didi.stubserver.GroupArea;
import com.valsalio.didi.stubserver.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Map;

/** The user's groups, the local searches of groups and members, and inviting friends found by name. */
public class GroupsTest extends ContactTest {

    /**
     * Alice owns "Book club" and joins Bob's "Hiking" by the QR call. Owned groups come first, and
     * each section header carries its count in parentheses.
     */
    @Test
    public void myGroupsShowOwnedThenJoinedAndOpenTheirChat() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        group(alice, "Book club");
        String hiking = group(bob, "Hiking");
        call(alice, "contracts/api/group/addGroupByQr", Map.of("groupId", hiking));
        GroupChatListActivity groups = start(GroupChatListActivity.class);

        ListView lv = rows(groups, 2);
        assertEquals("Book club", text(lv, 0, R.id.tv_name));
        assertEquals(app().getString(R.string.contacts_groups_owned) + " (1)", text(lv, 0, R.id.tv_section));
        assertEquals("Hiking", text(lv, 1, R.id.tv_name));
        assertEquals(app().getString(R.string.contacts_groups_joined) + " (1)", text(lv, 1, R.id.tv_section));
        // Loading the list also stored both groups locally.
        assertEquals(2, LitePal.findAll(GroupChatDB.class).size());
        click(lv, 1);
        Intent open = shadowOf(groups).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        // The row opens a group conversation whose targetId is the group id read as a long.
        Conversation c = open.getParcelableExtra("conversation");
        assertEquals(Conversation.ConversationType.Group, c.type);
        assertEquals(Long.parseLong(hiking), c.targetId);
    }

    @Test
    public void theListReloadsWhenAGroupScreenSaysSoAndItsMenuOpensTheGroupSearch() {
        User alice = signIn("alice@example.com");
        group(alice, "Book club");
        String hiking = group(alice, "Hiking");
        GroupChatListActivity groups = start(GroupChatListActivity.class);
        rows(groups, 2);
        // The group is removed on the server, but the list only changes once the event below is
        // posted.
        call(alice, "contracts/api/group/releaseGroup", Map.of("gId", hiking));
        // as the group's settings post it once the user left or dissolved it
        EventBus.getDefault().post(new EventBusBean(104));
        // The reload leaves only "Book club".
        rows(groups, 1);

        groups.findViewById(R.id.iv_title_right).performClick();
        // The title button shows a popup, and its menu list is found by walking the popup's view
        // tree.
        ListView menu = listIn(shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView());
        // Menu position 2 opens the group search; in the next test, position 1 opens group
        // creation.
        menu.performItemClick(null, 2, 2);
        assertEquals(SearchAddGroupActivity.class.getName(),
                shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGroupCreatedFromTheMenuIsListedOnTheWayBack() {
        signIn("alice@example.com");
        GroupChatListActivity groups = start(GroupChatListActivity.class);
        // Waits for the empty list to finish loading before the menu is used.
        rows(groups, 0);
        groups.findViewById(R.id.iv_title_right).performClick();
        listIn(shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        CreateGroupChatActivity create = next(groups, CreateGroupChatActivity.class);
        ((EditText) create.findViewById(R.id.et_create_chat_group_name)).setText("Hiking");
        tap(create.findViewById(R.id.tv_create_chat_group));

        // Once the create screen closes, the list below shows the new group without being
        // restarted.
        await(create::isFinishing);
        assertEquals("Hiking", text(rows(groups, 1), 0, R.id.tv_name));
    }

    @Test
    public void groupSearchFindsTheSavedGroupsByName() {
        User alice = signIn("alice@example.com");
        group(alice, "Book club");
        String hiking = group(alice, "Hiking");
        GroupChatListActivity groups = start(GroupChatListActivity.class);
        rows(groups, 2);
        groups.findViewById(R.id.tv_msg_search).performClick();

        // The list was loaded first, so the search has both groups to look through.
        GroupChatSearchListActivity search = next(groups, GroupChatSearchListActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("hik");
        ListView lv = rows(search, 1);
        assertEquals("Hiking", text(lv, 0, R.id.tv_name));
        click(lv, 0);
        Conversation c = shadowOf(search).getNextStartedActivity().getParcelableExtra("conversation");
        assertEquals(Long.parseLong(hiking), c.targetId);
        ((EditText) search.findViewById(R.id.et_search)).setText("  ");
        // Blank text clears the results, and this is already true right after the text is set.
        assertEquals(0, list(search).getAdapter().getCount());
    }

    /**
     * Depth-first search for the first ListView in a view tree; returns null when there is none.
     * The loop's instanceof test makes any view that is not a group end the search at once.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void memberSearchFindsTheGroupsMembersByName() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String hiking = group(alice, "Hiking");
        call(bob, "contracts/api/group/addGroupByQr", Map.of("groupId", hiking));
        GroupChatContactFriendsListActivity members = start(GroupChatContactFriendsListActivity.class,
                new Intent().putExtra("groupId", hiking));
        // Waits until the member list has loaded before opening the member search.
        await(() -> list(members).getAdapter() != null);
        members.findViewById(R.id.tv_search).performClick();

        GroupMembersSearchListActivity search = next(members, GroupMembersSearchListActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("bo");
        ListView lv = rows(search, 1);
        assertEquals("bob", text(lv, 0, R.id.tv_name));
        click(lv, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(FriendsInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob.userId, open.getStringExtra("friendId"));
        // The card opened from a member search also gets the group's id.
        assertEquals(hiking, open.getStringExtra("groupId"));
    }

    @Test
    public void aFriendFoundByNameIsInvitedIntoTheGroup() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        User carol = account("carol@example.com", "secret123");
        befriend(bob, alice);
        befriend(carol, alice);
        String hiking = group(alice, "Hiking");
        // An empty member list leaves both of Alice's friends to pick from, so 2 rows are
        // expected.
        GroupChatAddContactFriendsActivity pick = start(GroupChatAddContactFriendsActivity.class,
                new Intent().putExtra("groupId", hiking).putExtra("groupMembers", new ArrayList<>()));
        rows(pick, 2);
        pick.findViewById(R.id.tv_search).performClick();

        GroupChatAddFriendsSearchListActivity search = next(pick, GroupChatAddFriendsSearchListActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("car");
        ListView lv = rows(search, 1);
        click(lv, 0);
        search.findViewById(R.id.tv_title_right).performClick();

        await(search::isFinishing);
        GroupArea groups = server().area(GroupArea.class);
        assertTrue(groups.isMember(hiking, carol.userId));
        // Bob was never picked, so he is not a member.
        assertTrue(!groups.isMember(hiking, bob.userId));
    }
}
