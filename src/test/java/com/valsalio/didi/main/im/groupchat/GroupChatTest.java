/*
 * Exercises the group features through their real screens, built with Robolectric and clicked like
 * a user would, and then checks the outcome in three places: the stub server's group data and
 * member records, the local stores (chat history and stored group members), and what the screens
 * show or start next. Each test builds its own users and groups first, then opens one screen. The
 * private helpers at the end open a screen with the extras it needs and wait until a value appears
 * that exists only after loading from the server. Tests therefore act on a filled screen, never on
 * a blank one.
 */
package com.valsalio.didi.main.im.groupchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.valsalio.didi.R;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.db.GroupMemberDB;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.im.ConversationActivity;
import com.valsalio.didi.main.im.FriendsInfoActivity;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.main.im.redpacket.ChatAreaTest;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.MessageResponse;
import com.valsalio.didi.stubserver.ContactArea;
import com.valsalio.didi.stubserver.GroupArea;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The group jobs: creating, joining, the settings and management screens, members, reports. */
public class GroupChatTest extends ChatAreaTest {

    @Test
    public void createGroupMakesTheUserItsOwner() {
        // Alice signs in first so that the group created below is hers.
        User alice = signIn("alice@example.com");
        CreateGroupChatActivity create = Robolectric.buildActivity(CreateGroupChatActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_create_chat_group_name)).setText("Hikers");
        create.findViewById(R.id.rb_private).performClick();
        // The private choice is clicked before submitting so that the group's status can be
        // checked below.
        create.findViewById(R.id.tv_create_chat_group).performClick();

        // The screen finishes only after the group exists, so waiting for this orders the checks
        // after the server call.
        await(create::isFinishing);
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation handed to the chat carries the new group's id as its targetId, which is
        // the only way this test learns that id.
        Conversation conversation = chat.getParcelableExtra("conversation");
        JsonObject mine = personal(alice, String.valueOf(conversation.targetId), alice);
        assertEquals("Hikers", mine.get("groupName").getAsString());
        // The value 2 is the one the private choice produces; manageMakesTheGroupPrivate expects
        // the same value after switching an existing group to private.
        assertEquals(2, mine.get("groupStatus").getAsInt());
        // The creator's authStatus is expected to be 1, while a member promoted to manager reads 2
        // in ownerMakesAMemberManagerAndMutesHim.
        assertEquals(1, mine.get("authStatus").getAsInt());
    }

    @Test
    public void inviteCodeOpensTheGroupCard() {
        User bob = account("bob@example.com", "secret123");
        // Bob owns the group, so Alice is an outsider who can reach it only through its code.
        String gid = group(bob, "Climbers");
        signIn("alice@example.com");
        EnterGroupChatActivity enter = Robolectric.buildActivity(EnterGroupChatActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.et_msg_search)).setText(code(bob, gid));
        enter.findViewById(R.id.tv_add_group).performClick();

        // peekNextStartedActivity leaves the started intent in the queue, so next below can still
        // take it once it is there.
        await(() -> shadowOf(enter).peekNextStartedActivity() != null);
        GroupChatDetailActivity card = next(enter, GroupChatDetailActivity.class);
        assertEquals(gid, card.getIntent().getStringExtra("groupId"));
    }

    @Test
    public void groupCardJoinsTheGroup() {
        User bob = account("bob@example.com", "secret123");
        String gid = group(bob, "Climbers");
        User alice = signIn("alice@example.com");
        // The card is opened directly with both the group id and its code, as extras.
        GroupChatDetailActivity card = Robolectric.buildActivity(GroupChatDetailActivity.class,
                new Intent(app(), GroupChatDetailActivity.class).putExtra("groupId", gid).putExtra("groupCode", code(bob, gid)))
                .setup().get();
        await(() -> text(card, R.id.tv_group_name).equals("Climbers"));
        // For a non-member the button reads as a join action, not as an entry into the chat.
        assertEquals(app().getString(R.string.enter_group_add), text(card, R.id.tv_add_group));
        card.findViewById(R.id.tv_add_group).performClick();

        // Joining ends with the card finishing and opening the conversation, so both are checked
        // only after it finishes.
        await(card::isFinishing);
        assertTrue(server().area(GroupArea.class).isMember(gid, alice.userId));
        assertEquals(ConversationActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsPinAndMuteTheGroupForTheUser() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        // Alice owns the group, so this checks her own pin and mute flags as a member.
        GroupChatSettingActivity settings = settings(gid);
        settings.findViewById(R.id.tb_group_chat_setting_top).performClick();
        // Each toggle is awaited separately, so a failure points at the flag that did not reach
        // the server.
        await(() -> personal(alice, gid, alice).get("stickyStatus").getAsInt() == 1);
        settings.findViewById(R.id.tb_group_chat_setting_disturb).performClick();
        await(() -> personal(alice, gid, alice).get("muteNotifications").getAsInt() == 1);
    }

    @Test
    public void settingsShowMemberLevelsForTheGroup() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        settings(gid).findViewById(R.id.tb_group_chat_setting_level).performClick();
        // The member-level flag belongs to the group as a whole, so it is read from the group
        // record and not from Alice's personal one.
        await(() -> call(alice, "contracts/api/group/queryGroupByGroupId", Map.of("groupId", gid))
                .getAsJsonObject().get("memberLevelStatus").getAsInt() == 1);
        // A fresh settings screen is opened so that the check covers the value loaded back from
        // the server, not just the toggle's own state after the click.
        assertTrue(((CompoundButton) settings(gid).findViewById(R.id.tb_group_chat_setting_level)).isChecked());
    }

    @Test
    public void ownerDissolvesTheGroup() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        GroupChatSettingActivity settings = settings(gid);
        // For the owner the bottom button offers to dissolve the group.
        assertEquals(app().getString(R.string.group_to_dissolve), text(settings, R.id.tv_group_chat_delete));
        settings.findViewById(R.id.tv_group_chat_delete).performClick();
        // The action goes through a confirmation dialog, and only the sure button carries it out.
        tap(app().getString(R.string.sure));

        await(settings::isFinishing);
        // A dissolved group is gone from the server entirely, and the app goes back to its main
        // screen.
        assertNull(server().area(GroupArea.class).group(gid));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberLeavesTheGroup() {
        User bob = account("bob@example.com", "secret123");
        String gid = group(bob, "Climbers");
        User alice = signIn("alice@example.com");
        // Alice joins Bob's group, so she is a plain member there.
        join(alice, gid);
        GroupChatSettingActivity settings = settings(gid);
        // For a non-owner the same button reads as leaving; the test waits for this label because
        // the screen learns the user's place only after loading.
        await(() -> text(settings, R.id.tv_group_chat_delete).equals(app().getString(R.string.group_to_out)));
        settings.findViewById(R.id.tv_group_chat_delete).performClick();
        tap(app().getString(R.string.sure));

        await(settings::isFinishing);
        assertFalse(server().area(GroupArea.class).isMember(gid, alice.userId));
        // Leaving removes only Alice; Bob, the owner, stays in the group.
        assertTrue(server().area(GroupArea.class).isMember(gid, bob.userId));
    }

    @Test
    public void manageRenamesTheGroup() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        GroupChatManageActivity manage = manage(gid);
        manage.findViewById(R.id.ll_group_chat_manage_name).performClick();
        // The rename screen is started for a result, so its intent is kept to hand the result back
        // below.
        Intent ask = shadowOf(manage).getNextStartedActivity();
        // Building the rename screen from that intent gives it the same extras, which is how it
        // shows the current name.
        ChangeGroupChatNameActivity rename = Robolectric.buildActivity(ChangeGroupChatNameActivity.class, ask).setup().get();
        assertEquals("Hikers", text(rename, R.id.et_group_name_or_sign));
        ((EditText) rename.findViewById(R.id.et_group_name_or_sign)).setText("Mountain hikers");
        rename.findViewById(R.id.tv_title_right).performClick();

        await(rename::isFinishing);
        assertEquals("Mountain hikers", groupData(alice, gid).get("groupName").getAsString());
        // Robolectric does not pass results between activities built on their own, so the rename
        // screen's result code and data are delivered to the manage screen by hand before its
        // label is checked.
        shadowOf(manage).receiveResult(ask, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Mountain hikers", text(manage, R.id.tv_group_chat_manage_name));
    }

    @Test
    public void manageMakesTheGroupPrivate() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        GroupChatManageActivity manage = manage(gid);
        manage.findViewById(R.id.ll_group_chat_setting_type).performClick();
        // The type is chosen from a dialog by its visible label.
        tap(app().getString(R.string.type_private));

        await(() -> groupData(alice, gid).get("groupStatus").getAsInt() == 2);
        // The server's status 2 and the label on the screen both change after a single choice.
        assertEquals(app().getString(R.string.type_private), text(manage, R.id.tv_group_type));
    }

    @Test
    public void manageSetsHowLongMessagesAreKept() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        GroupChatManageActivity manage = manage(gid);
        manage.findViewById(R.id.ll_group_chat_manage_save).performClick();
        // The keep-time choices appear as a list in the latest dialog.
        ListView times = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // Position 4 is expected to mean 72 hours: the server stores saveTime as 72, and the
        // screen shows it as 3 days (72 / 24).
        times.performItemClick(null, 4, 4);

        await(() -> groupData(alice, gid).get("saveTime").getAsInt() == 72);
        assertEquals(String.format(app().getString(R.string.people_day), "3"), text(manage, R.id.tv_group_save_time));
    }

    @Test
    public void permissionToggleMutesTheWholeGroup() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        // Copying is turned on at the server before the permission screen opens, so the screen has
        // a known value to load.
        call(alice, "contracts/api/group/setGroupBase", Map.of("id", gid, "copyMessagesStauts", "1"));
        GroupChatManageActivity manage = manage(gid);
        manage.findViewById(R.id.ll_group_chat_manage_permisson).performClick();
        GroupChatPermissionActivity permissions = next(manage, GroupChatPermissionActivity.class);
        // The copy toggle showing the server's value proves that the screen has loaded the group's
        // settings before the silent toggle is clicked.
        await(() -> ((CompoundButton) permissions.findViewById(R.id.tb_copy)).isChecked());
        permissions.findViewById(R.id.tb_silent).performClick();

        // Silencing the whole group is stored as forbiddenWordsStatus 1 on the group.
        await(() -> groupData(alice, gid).get("forbiddenWordsStatus").getAsInt() == 1);
    }

    @Test
    public void clearHistoryEmptiesTheGroupChat() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        ChatHistoryTable store = ChatHistoryTable.getInstance(app());
        // The group's messages are fetched from the server and put into the local history marked
        // as sent, the same store the clear action empties.
        for (JsonElement m : call(alice, "chat/chat/group/queryGroupMsgs", Map.of("targetId", gid)).getAsJsonArray()) {
            MessageResponse r = new Gson().fromJson(m, MessageResponse.class);
            r.setMessageStatus(MessageStatus.Sent);
            store.insertHistory(r);
        }
        // The history must hold something before clearing; otherwise the empty check at the end
        // would pass without any clearing.
        assertFalse(store.findHistory(gid, 0, 20).isEmpty());
        GroupChatSettingActivity settings = settings(gid);
        settings.findViewById(R.id.ll_group_chat_clean).performClick();
        tap(app().getString(R.string.sure));

        // Clearing goes through a confirmation and empties only the local history of this group.
        await(() -> store.findHistory(gid, 0, 20).isEmpty());
    }

    @Test
    public void manageUploadsTheGroupAvatar() throws Exception {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        // The storage permission is granted before the screen opens, as the album path is
        // exercised with it held.
        shadowOf((android.app.Application) app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GroupChatManageActivity manage = manage(gid);
        manage.findViewById(R.id.iv_group_chat_manage_avater).performClick();
        tap(app().getString(R.string.select_from_album));
        // The picker's intent is kept so that its result can be delivered back to the manage
        // screen as a reply to that same request.
        Intent picker = shadowOf(manage).getNextStartedActivityForResult().intent;
        // The picker (outside the app) answers with one cropped picture.
        File picture = new File(app().getCacheDir(), "avatar.png");
        // A few bytes are written so that the file exists with some content for the upload.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        // The picker's result holds one media item that points at the file; putIntentResult builds
        // the result data the way the picker library reads it back.
        shadowOf(manage).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));

        // The group record has no groupAvatar key until an upload has been stored, so the key
        // appearing is the signal.
        await(() -> groupData(alice, gid).has("groupAvatar"));
    }

    @Test
    public void settingsShowTheGroupProfile() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        // The profile text is set at the server, so the sign screen can show only what it loaded.
        call(alice, "contracts/api/group/setGroupBase", Map.of("id", gid, "groupProfile", "Weekend walks in the hills"));
        GroupChatSettingActivity settings = settings(gid);
        settings.findViewById(R.id.tv_group_chat_setting_sign).performClick();
        GroupChatSignActivity sign = next(settings, GroupChatSignActivity.class);
        assertEquals("Weekend walks in the hills", text(sign, R.id.tv_group_sign));
    }

    @Test
    public void memberListShowsAndStoresTheMembers() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        // Bob joins Alice's group, which gives the list two members: the owner and Bob.
        join(bob, gid);
        GroupChatContactFriendsListActivity list = members(gid);
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        // Opening the list also stores its members locally, one row per member of this group.
        assertEquals(2, LitePal.where("groupId = ?", gid).find(GroupMemberDB.class).size());
        // Position 1 is expected to be Bob's row; tapping it opens his info screen with his id as
        // userId.
        rows.performItemClick(null, 1, 1);
        FriendsInfoActivity info = next(list, FriendsInfoActivity.class);
        assertEquals(bob.userId, info.getIntent().getStringExtra("userId"));
    }

    /** A member of two groups stays stored for the first group once both member lists are opened. */
    @Test
    public void memberOfTwoGroupsStaysStoredForBoth() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn("alice@example.com");
        String hikers = group(alice, "Hikers");
        String climbers = group(alice, "Climbers");
        join(bob, hikers);
        join(bob, climbers);
        // The order matters: the Hikers list is stored first, and the check below is on Hikers
        // after the Climbers list has been stored too.
        members(hikers);
        members(climbers);
        // Exactly one row must remain; none means the second load removed it, and two means it was
        // stored again.
        assertEquals(1, LitePal.where("groupId = ? and userId = ?", hikers, bob.userId).find(GroupMemberDB.class).size());
    }

    @Test
    public void invitedFriendJoinsTheGroup() {
        User carol = account("carol@example.com", "secret123");
        User alice = signIn("alice@example.com");
        // Carol is Alice's only friend, so the invite list is expected to hold one row.
        befriend(alice, carol);
        String gid = group(alice, "Hikers");
        GroupChatContactFriendsListActivity list = members(gid);
        list.findViewById(R.id.iv_title_right).performClick();
        GroupChatAddContactFriendsActivity invite = next(list, GroupChatAddContactFriendsActivity.class);
        ListView friends = invite.findViewById(R.id.listview);
        await(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        // Tapping the row chooses Carol; the title's right button then sends the invitation.
        friends.performItemClick(null, 0, 0);
        invite.findViewById(R.id.tv_title_right).performClick();

        // The invite screen finishes after the invitation is sent, and Carol is then a member on
        // the server.
        await(invite::isFinishing);
        assertTrue(server().area(GroupArea.class).isMember(gid, carol.userId));
    }

    @Test
    public void ownerMakesAMemberManagerAndMutesHim() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        join(bob, gid);
        // The owner opens Bob's member settings, which wait until the controls are visible and
        // loaded.
        GroupChatPersonSettingActivity person = person(gid, bob);
        person.findViewById(R.id.tb_set_silent).performClick();
        // Muting is stored on Bob's personal record in the group, which is read as Alice.
        await(() -> personal(alice, gid, bob).get("mutedStatus").getAsInt() == 1);
        person.findViewById(R.id.tb_set_manager).performClick();
        // Making Bob a manager changes his authStatus from the member value to 2.
        await(() -> personal(alice, gid, bob).get("authStatus").getAsInt() == 2);
    }

    @Test
    public void ownerRemovesAMember() {
        User bob = account("bob@example.com", "secret123");
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        join(bob, gid);
        GroupChatPersonSettingActivity person = person(gid, bob);
        // Removing the member needs no confirmation here; the screen finishes once it is done.
        person.findViewById(R.id.tv_set_out).performClick();

        await(person::isFinishing);
        assertFalse(server().area(GroupArea.class).isMember(gid, bob.userId));
    }

    @Test
    public void reportOfTheGroupReachesTheServer() throws Exception {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        GroupChatSettingActivity settings = settings(gid);
        settings.findViewById(R.id.ll_group_chat_report).performClick();
        // Reporting from the group settings first asks for a reason, on its own screen.
        GroupChatReportActivity reasons = next(settings, GroupChatReportActivity.class);
        ListView rows = reasons.findViewById(R.id.listview);
        await(() -> rows.getAdapter() != null);
        // The first reason is taken; choosing one opens the screen where the report text is
        // written.
        rows.performItemClick(null, 0, 0);
        SendGroupChatReportActivity send = next(reasons, SendGroupChatReportActivity.class);
        ((EditText) send.findViewById(R.id.post_content)).setText("Spam links all day");
        send.findViewById(R.id.tv_title_right).performClick();

        await(send::isFinishing);
        // The stub server's stored reports are read directly, and this report is the first in the
        // list.
        JsonObject report = reports().get(0);
        assertEquals(gid, report.get("othersId").getAsString());
        // A group report carries type "2", the same value the direct report screen receives in
        // reportShorterThanFiveCharactersIsRefused; a person's report from the one-to-one settings
        // carries "1".
        assertEquals("2", report.get("impeachType").getAsString());
        assertEquals("Spam links all day", report.get("content").getAsString());
    }

    @Test
    public void ownerPostsAnAnnouncement() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        GroupChatSettingActivity settings = settings(gid);
        settings.findViewById(R.id.ll_group_chat_setting_news).performClick();
        SendGroupChatNewsActivity news = next(settings, SendGroupChatNewsActivity.class);
        ((EditText) news.findViewById(R.id.et_news_content)).setText("Meet at the station at 8");
        news.findViewById(R.id.tv_title_right).performClick();

        await(news::isFinishing);
        // After posting, the news screen opens the announcement list, which is expected to show
        // the single announcement.
        GroupChatNewsListActivity list = next(news, GroupChatNewsListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // The server keeps the announcement with the text as written.
        assertEquals("Meet at the station at 8", call(alice, "contracts/api/group/queryGroupAnnouce", Map.of("gId", gid))
                .getAsJsonArray().get(0).getAsJsonObject().get("content").getAsString());
    }

    // ---- rules and refusals

    @Test
    public void groupNameWithASensitiveWordIsRefusedAndCleared() {
        User alice = signIn("alice@example.com");
        CreateGroupChatActivity create = Robolectric.buildActivity(CreateGroupChatActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_create_chat_group_name)).setText("Casino nights");
        create.findViewById(R.id.tv_create_chat_group).performClick();

        // A refused name is cleared from the field, and the screen stays open.
        await(() -> text(create, R.id.et_create_chat_group_name).isEmpty());
        assertFalse(create.isFinishing());
        // No group was created: the owner's list at the server is empty.
        assertEquals(0, call(alice, "contracts/api/group/queryGroupList", Map.of()).getAsJsonObject().getAsJsonArray("ownerList").size());
    }

    @Test
    public void unknownInviteCodeOpensNothing() {
        signIn("alice@example.com");
        EnterGroupChatActivity enter = Robolectric.buildActivity(EnterGroupChatActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.et_msg_search)).setText("9999999");
        enter.findViewById(R.id.tv_add_group).performClick();

        // The refusal shows as a toast, and no group card is started.
        await(() -> app().getString(R.string.enter_group_chat_tips).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(enter).getNextStartedActivity());
    }

    @Test
    public void plainMemberCannotOpenMembersWhenPrivateChatsAreOff() {
        // Alice is made without signing in, since Bob is the user whose screens are opened here.
        User alice = account("alice@example.com", "secret123");
        String gid = group(alice, "Hikers");
        // Alice turns off private chats between members for her group before Bob joins.
        call(alice, "contracts/api/group/setGroupBase", Map.of("id", gid, "memberSingleChatStatus", "1"));
        User bob = signIn("bob@example.com");
        join(bob, gid);
        GroupChatSettingActivity settings = settings(gid);
        // A plain member does not see the management entry.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_group_chat_manage).getVisibility());
        settings.findViewById(R.id.ll_group_chat_setting_group_num).performClick();
        GroupChatContactFriendsListActivity list = next(settings, GroupChatContactFriendsListActivity.class);
        ListView rows = list.findViewById(R.id.listview);
        await(() -> rows.getAdapter() != null);
        // With private chats off, tapping a member only shows a toast and opens nothing.
        rows.performItemClick(null, 0, 0);

        assertEquals(app().getString(R.string.fobidon_single_chat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void managerCannotActOnAnotherManager() {
        User alice = account("alice@example.com", "secret123");
        User carol = account("carol@example.com", "secret123");
        String gid = group(alice, "Hikers");
        User bob = signIn("bob@example.com");
        join(bob, gid);
        join(carol, gid);
        // Both Bob and Carol are made managers by the owner, so Bob, signed in, is a manager
        // looking at another manager.
        for (User u : new User[]{bob, carol}) {
            call(alice, "contracts/api/group/updateGroupPersonalInfo", Map.of("groupId", gid, "userId", u.userId, "authStatus", "2"));
        }
        // Type 2 is passed here, while the owner's helper below passes 1.
        GroupChatPersonSettingActivity person = Robolectric.buildActivity(GroupChatPersonSettingActivity.class,
                new Intent(app(), GroupChatPersonSettingActivity.class).putExtra("type", 2).putExtra("groupId", gid)
                        .putExtra("userId", carol.userId)).setup().get();

        // The screen must have loaded Carol's status as 2 before the hidden controls mean
        // anything.
        await(() -> person.getPersonAuthStatus() == 2);
        // All three actions, removing, muting and changing the role, are hidden for an equal.
        assertEquals(View.GONE, person.findViewById(R.id.tv_set_out).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.rl_set_silent).getVisibility());
        assertEquals(View.GONE, person.findViewById(R.id.rl_set_manager).getVisibility());
    }

    @Test
    public void inviteWithNobodyChosenSendsNothing() {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        GroupChatContactFriendsListActivity list = members(gid);
        list.findViewById(R.id.iv_title_right).performClick();
        GroupChatAddContactFriendsActivity invite = next(list, GroupChatAddContactFriendsActivity.class);
        // Sending with no friend chosen shows a tip and keeps the screen open.
        invite.findViewById(R.id.tv_title_right).performClick();

        assertEquals(app().getString(R.string.add_contact_people_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void reportShorterThanFiveCharactersIsRefused() throws Exception {
        User alice = signIn("alice@example.com");
        String gid = group(alice, "Hikers");
        SendGroupChatReportActivity send = Robolectric.buildActivity(SendGroupChatReportActivity.class,
                new Intent(app(), SendGroupChatReportActivity.class).putExtra("reportId", "1").putExtra("othersId", gid)
                        .putExtra("type", "2")).setup().get();
        ((EditText) send.findViewById(R.id.post_content)).setText(" spam ");
        send.findViewById(R.id.tv_title_right).performClick();

        assertEquals(app().getString(R.string.report_group_tips_num), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // A refused report never reaches the server, so the stored list stays empty.
        assertTrue(reports().isEmpty());
    }

    // ---- helpers

    @SuppressWarnings("unchecked")
    private List<JsonObject> reports() throws Exception {
        // The stub server keeps reports in a private field, read here by reflection; the list
        // object itself is returned, so it reflects later additions.
        Field f = ContactArea.class.getDeclaredField("reports");
        f.setAccessible(true);
        return (List<JsonObject>) f.get(server().area(ContactArea.class));
    }

    /** The member list as the settings screen opens it for the owner, once loaded. */
    private GroupChatContactFriendsListActivity members(String gid) {
        // Type 1 is the value used when the owner opens the list.
        GroupChatContactFriendsListActivity list = Robolectric.buildActivity(GroupChatContactFriendsListActivity.class,
                new Intent(app(), GroupChatContactFriendsListActivity.class).putExtra("groupId", gid).putExtra("type", 1)).setup().get();
        // The adapter is set only once the members have loaded, so waiting for it means the list
        // and the local store are filled.
        await(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter() != null);
        return list;
    }

    /** A member's settings as the owner opens them from the member's card, once loaded. */
    private GroupChatPersonSettingActivity person(String gid, User member) {
        GroupChatPersonSettingActivity person = Robolectric.buildActivity(GroupChatPersonSettingActivity.class,
                new Intent(app(), GroupChatPersonSettingActivity.class).putExtra("type", 1).putExtra("groupId", gid)
                        .putExtra("userId", member.userId)).setup().get();
        // The owner's view is ready when the mute row is visible and both loaded values read 3;
        // tests click only after that.
        await(() -> person.findViewById(R.id.rl_set_silent).getVisibility() == View.VISIBLE && person.getPersonAuthStatus() == 3
                && person.getSetManger() == 3);
        return person;
    }

    private String code(User as, String gid) {
        // The invite code is part of the group's data as seen by the given user.
        return groupData(as, gid).get("groupCode").getAsString();
    }

    private JsonObject personal(User as, String gid, User who) {
        // The first user makes the call and the second is the member asked about, so one user can
        // read another member's record in the group.
        JsonElement e = call(as, "contracts/api/group/queryPersonalOfGroup", Map.of("gId", gid, "queryUserId", who.userId));
        return e.getAsJsonObject();
    }

    /** The settings screen as the conversation opens it, once the user's place is loaded. */
    private GroupChatSettingActivity settings(String gid) {
        GroupChatSettingActivity settings = Robolectric.buildActivity(GroupChatSettingActivity.class,
                new Intent(app(), GroupChatSettingActivity.class).putExtra("groupId", gid)).setup().get();
        // The id and the group code are filled only after loading, so both being non-empty means
        // the user's place in the group is known.
        await(() -> !settings.getId().isEmpty() && !settings.getGroupCode().isEmpty());
        return settings;
    }

    private GroupChatManageActivity manage(String gid) {
        GroupChatManageActivity manage = Robolectric.buildActivity(GroupChatManageActivity.class,
                new Intent(app(), GroupChatManageActivity.class).putExtra("groupId", gid).putExtra("type", 1)).setup().get();
        // The code label is filled from the server's group data, so its text marks the screen as
        // loaded.
        await(() -> !text(manage, R.id.tv_group_chat_setting_code).isEmpty());
        return manage;
    }

    private static String text(Activity a, int id) {
        // The decor view is the window's root, so the lookup covers the whole screen.
        return text(a.getWindow().getDecorView(), id);
    }
}
