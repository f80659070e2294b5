/*
 * Checks what reaches the signed-in user when others act on the stub server: a text into an open
 * chat, an AES-encrypted group text on the conversation list, a friend request on the contacts
 * badge, a deletion by the friend, and a friend's new RSA key. Each test sets up accounts through
 * the server, calls socket() before the event, and triggers the event as the other user through
 * call or say. It then awaits the effect on screens, local tables or ChatManager's key cache.
 */
package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.valsalio.didi.R;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.db.ContactFriendsDB;
import com.valsalio.didi.main.im.message.notification.FriendDeleteNotificationContent;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.utils.AESUtil;
import com.valsalio.didi.utils.RSAUtil;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;
import org.litepal.LitePal;

import java.security.KeyPair;
import java.util.List;
import java.util.Map;


/** Receiving: the server's socket notice, the service's broadcast, MainActivity's receiver, the fetch and the stores. */
public class ReceiveTest extends ImTest {

    /**
     * A text from bob while his chat is open adds exactly one row, at the index equal to the row
     * count before it arrived.
     */
    @Test
    public void textFromAFriendReachesTheOpenChat() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        socket();
        ConversationActivity chat = openChat(bob);
        await(() -> messages(chat).getItemCount() > 0);
        // The count is taken after the chat has loaded, so the wait below counts only the incoming
        // text.
        int before = messages(chat).getItemCount();
        say(bob, alice, "hi alice");

        await(() -> messages(chat).getItemCount() == before + 1);
        assertEquals("hi alice", ((TextView) row(chat, before).itemView.findViewById(R.id.contentTextView)).getText().toString());
    }

    /** A group text arrives decrypted with the group id and counts on the list. */
    @Test
    public void groupTextArrivesDecrypted() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String gid = group(bob, "Hikers");
        call(alice, "contracts/api/group/addGroupByQr", Map.of("groupId", gid));
        MainActivity main = socket();
        JsonObject body = new JsonObject();
        // The text is AES-encrypted with the group id as key and posted as bob with targetType 2
        // and the group as target.
        body.addProperty("text", AESUtil.encrypt("trail closed", gid));
        call(bob, "chat/chat/rest/send", Map.of("reqId", "g1", "targetType", "2", "targetId", gid, "fromType", "999",
                "fromId", bob.userId, "msgType", "1", "msgHeader", "{}", "msgBody", body.toString(), "refMsgBody", "{}"));

        // The list's first row shows the decrypted text prefixed with the sender's name, plus one
        // unread message.
        await(() -> "bob: trail closed".equals(ConversationListTest.shown(main, 0, R.id.contentTextView)));
        assertEquals("1", ConversationListTest.shown(main, 0, R.id.unreadCountTextView));
    }

    /** A friend request's notice raises the contacts tab's badge. */
    @Test
    public void friendRequestRaisesTheContactsBadge() {
        signIn("alice@example.com");
        User carol = account("carol@example.com", "secret123");
        MainActivity main = socket();
        // SpUtil.getUserId supplies alice's id, since signIn's result is not kept here.
        call(carol, "contracts/api/friendsapply/add", Map.of("friendId", SpUtil.getUserId(), "content", "hi"));

        TextView badge = main.findViewById(R.id.tv_contact_unread);
        await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
    }

    /** A friend who deletes the user takes the chat with him off the device. */
    @Test
    public void deletionByTheFriendRemovesTheChat() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "bye");
        openChat(bob).finish();
        ContactFriendsDB contact = new ContactFriendsDB();
        contact.setFriendId(bob.userId);
        contact.save();
        MainActivity main = socket();
        // Waiting for the one conversation first means the zero at the end shows it was removed,
        // not that it never loaded.
        await(() -> ConversationListTest.conversations(main).getAdapter().getItemCount() == 1);
        call(bob, "contracts/api/friends/delete", Map.of("friendId", alice.userId));

        await(() -> LitePal.where("friendId = ?", bob.userId).find(ContactFriendsDB.class).isEmpty());
        await(() -> ChatHistoryTable.getInstance(app()).findHistory(bob.userId, 0, 30).isEmpty());
        // the notice itself is fetched and kept, deleted, in the history; the chat stays off the list
        await(() -> {
            List<UiMessage> l = ChatHistoryTable.getInstance(app()).findLastHistory(bob.userId);
            return !l.isEmpty() && l.get(0).message.content instanceof FriendDeleteNotificationContent;
        });
        // idle lets the list adapter apply the change before its count is read.
        idle();
        assertEquals(0, ConversationListTest.conversations(main).getAdapter().getItemCount());
    }

    /** A friend's new key, announced on the socket, is the one the next text is encrypted with. */
    @Test
    public void friendsNewKeyEncryptsTheNextText() throws Exception {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        socket();
        ConversationActivity chat = openChat(bob);
        // A freshly generated key pair is published as bob's new public key, and its private half
        // is kept to read the next text.
        KeyPair keys = RSAUtil.initKey();
        String pub = RSAUtil.getPublicKeyBase64(keys);
        call(bob, "user/rsa/set", Map.of("rsaPub", pub));

        // Typing waits until ChatManager's cache holds the new key, so the check below is against
        // the key actually cached.
        await(() -> pub.equals(ChatManager.Instance().getFriendPubKeyCache(bob.userId)));
        SendTest.type(chat, "new key?");
        // The typed text is the second message the server holds for the pair.
        await(() -> chat(alice, bob).size() == 2);
        assertEquals("new key?", RSAUtil.decryptByPrivateKey(last(chat(alice, bob)).getAsJsonObject("msgBody").get("text").getAsString(),
                RSAUtil.getPrivateKeyBase64(keys)));
    }
}
