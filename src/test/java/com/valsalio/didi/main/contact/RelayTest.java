/*
 * Drives the relay screens under Robolectric against the stub server, and every test signs alice
 * in first. Each test builds the friend or group to share with through server calls and starts a
 * relay activity with the extras its caller would pass. It then picks a row and taps the title's
 * right-hand action; all but one test then poll the server's stored chat until the sent message
 * shows up. The friend chooser can hand over to the group chooser, and confirming there closes
 * both. Assertions read the sent message as JSON: its msgType, sender and body, with group text
 * decrypted by the group id.
 */
package com.valsalio.didi.main.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.TextMessageContent;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.FriendsLsitBean;
import com.valsalio.didi.model.GroupMembersBean;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.AESUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Sharing a card or an image with friends or groups, and forwarding a message to groups. */
public class RelayTest extends ContactTest {

    @Test
    public void aCardReachesTheFriendsChat() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(bob, alice);
        RelayContactFriendsActivity relay = start(RelayContactFriendsActivity.class, card(alice));
        // The friend list is expected to hold two rows; row 0 carries the groups entry (its view
        // holds ll_group, as the next test uses), so clicking row 1 selects bob.
        ListView lv = rows(relay, 2);
        click(lv, 1);
        relay.findViewById(R.id.tv_title_right).performClick();

        assertTrue(relay.isFinishing());
        // Befriending already leaves one message in the chat, as the no-choice test's count of 1
        // shows, so a size of 2 means the card arrived; polling gives the asynchronous send time
        // to finish.
        await(() -> chat(alice, bob).size() == 2);
        JsonObject sent = last(chat(alice, bob));
        // A card is expected as msgType 15, with the sharer's id and invite code in its body.
        assertEquals(15, sent.get("msgType").getAsInt());
        JsonObject body = sent.getAsJsonObject("msgBody");
        assertEquals(alice.userId, body.get("id").getAsString());
        assertEquals(alice.inviteCode, body.get("code").getAsString());
        assertEquals("1", body.get("type").getAsString());
    }

    @Test
    public void aCardGoesToAGroupThroughTheGroupsRow() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String groupId = group(bob, "Hiking");
        // Alice joins bob's group through the QR join call, so the group chooser later has the one
        // row clicked below.
        call(alice, "contracts/api/group/addGroupByQr", Map.of("groupId", groupId));
        RelayContactFriendsActivity relay = start(RelayContactFriendsActivity.class, card(alice));
        ListView friends = list(relay);
        // getView builds a fresh row from the adapter; that row's ll_group child is the entry from
        // the friend chooser into the group chooser.
        friends.getAdapter().getView(0, null, friends).findViewById(R.id.ll_group).performClick();

        RelayGroupChatActivity groups = next(relay, RelayGroupChatActivity.class);
        click(rows(groups, 1), 0);
        groups.findViewById(R.id.tv_title_right).performClick();
        assertTrue(groups.isFinishing());
        // Confirming in the group chooser also finishes the friend chooser behind it.
        assertTrue(relay.isFinishing());
        // Bob, as the group's creator, reads its history; the wait ends once the newest message is
        // a card (type 15).
        await(() -> last(groupChat(bob, groupId)).get("msgType").getAsInt() == 15);
        assertEquals(alice.inviteCode, last(groupChat(bob, groupId)).getAsJsonObject("msgBody").get("code").getAsString());
    }

    @Test
    public void aForwardedMessageReachesTheGroup() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String groupId = group(bob, "Hiking");
        call(alice, "contracts/api/group/addGroupByQr", Map.of("groupId", groupId));
        Message message = new Message();
        // The message comes from a single chat with bob, and the test checks that its text lands
        // in the group instead.
        message.conversation = new Conversation(Conversation.ConversationType.Single, "bob", Long.parseLong(bob.userId), null);
        message.content = new TextMessageContent("see you at 8");
        // as the chat's "forward" item starts it
        RelayGroupChatActivity relay = start(RelayGroupChatActivity.class, new Intent().putExtra("message", message));
        click(rows(relay, 1), 0);
        relay.findViewById(R.id.tv_title_right).performClick();

        await(() -> last(groupChat(bob, groupId)).get("msgType").getAsInt() == 1);
        JsonObject sent = last(groupChat(bob, groupId));
        assertEquals(alice.userId, sent.get("fromId").getAsString());
        // Group text is stored AES-encrypted with the group id as key, so decrypting with groupId
        // recovers the typed words.
        assertEquals("see you at 8", AESUtil.decrypt(sent.getAsJsonObject("msgBody").get("text").getAsString(), groupId));
    }

    @Test
    public void anImageIsUploadedThenSent() throws Exception {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(bob, alice);
        // A 40 by 40 bitmap written as PNG to the cache directory gives the share a real file to
        // upload; PNG ignores the quality argument of 100.
        File png = new File(app().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RelayContactFriendsActivity relay = start(RelayContactFriendsActivity.class,
                new Intent().putExtra("share_img", true).putExtra("post_file", Uri.fromFile(png)));
        click(rows(relay, 2), 1);
        relay.findViewById(R.id.tv_title_right).performClick();

        await(() -> chat(alice, bob).size() == 2);
        JsonObject sent = last(chat(alice, bob));
        assertEquals(2, sent.get("msgType").getAsInt());
        // An image is expected as type 2 whose body refers to the file by a path containing
        // /files/, which shows the upload came before the send.
        assertTrue(sent.getAsJsonObject("msgBody").toString().contains("/files/"));
        assertTrue(relay.isFinishing());
    }

    @Test
    public void nothingIsSentWithoutAChoice() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(bob, alice);
        RelayContactFriendsActivity relay = start(RelayContactFriendsActivity.class, card(alice));
        // Waits for the two rows but selects none, so the confirm tap meets an empty selection.
        rows(relay, 2);
        relay.findViewById(R.id.tv_title_right).performClick();

        assertEquals(app().getString(R.string.place_select_one_conversion), ShadowToast.getTextOfLatestToast());
        assertFalse(relay.isFinishing());
        assertEquals(1, chat(alice, bob).size());
    }

    @Test
    public void aMessageForwardedFromTheMemberSearchReachesTheFriend() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(bob, alice);
        // the friend's key, as the contact list caches it
        ChatManager.Instance().getFriendPubKeyCache().put(bob.userId, bob.rsaPub);
        FriendsLsitBean.RowsBean friend = new FriendsLsitBean.RowsBean();
        friend.setFriendId(bob.userId);
        friend.setFriendNickName(bob.nickName);
        Message message = new Message();
        message.content = new TextMessageContent("see you at 8");
        // matchGroupMembers lists only bob, so searching his nickname leaves the one row that row
        // 0 selects; groupMembers is empty and groupId blank.
        GroupChatAddFriendsSearchListActivity search = start(GroupChatAddFriendsSearchListActivity.class,
                new Intent().putExtra("groupId", "").putExtra("groupMembers", new ArrayList<GroupMembersBean>())
                        .putExtra("matchGroupMembers", new ArrayList<>(List.of(friend)))
                        .putExtra("fromType", 2).putExtra("message", message));
        ((TextView) search.findViewById(R.id.et_search)).setText(bob.nickName);
        click(rows(search, 1), 0);
        search.findViewById(R.id.tv_title_right).performClick();

        assertTrue(search.isFinishing());
        await(() -> chat(alice, bob).size() == 2);
        // The forward reaches bob's one-to-one chat as a text message, type 1.
        assertEquals(1, last(chat(alice, bob)).get("msgType").getAsInt());
    }

    /** The extras of the user's own card, as the invite screen passes them. */
    private static Intent card(User u) {
        return new Intent().putExtra("share_card", true).putExtra("share_group_card", false)
                .putExtra("share_card_id", u.userId).putExtra("share_card_nick_name", u.nickName)
                .putExtra("share_card_invite_code", u.inviteCode).putExtra("share_card_url", "");
    }

    /**
     * Reads the group's history as the given user through the stub server and returns it as a JSON
     * array.
     */
    private JsonArray groupChat(User reader, String groupId) {
        return call(reader, "chat/chat/group/queryGroupMsgs", Map.of("targetId", groupId)).getAsJsonArray();
    }
}
