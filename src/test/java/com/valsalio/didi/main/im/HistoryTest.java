package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.AESUtil;
import com.valsalio.didi.utils.RSAUtil;

import org.junit.Test;

import java.security.KeyPair;
import java.util.Map;

/** The chat's history: the server's pages, decrypted and stored, then the device's own pages. */
public class HistoryTest extends ImTest {

    /** Pulls the list down, as the user does to see older messages. */
    static void pull(Activity a) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // it can be pulled once the device's page is shown
        await(swipe::isEnabled);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** First open: every page the server has, decrypted; next open: the newest page from the device, older ones on a pull. */
    @Test
    public void historyComesFromTheServerThenFromTheDevice() throws ReflectiveOperationException {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        for (int i = 1; i <= 35; i++) {
            say(bob, alice, "m" + i);
        }
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 36);
        assertEquals("m35", text(a, 35, R.id.contentTextView));
        // shown first, stored on a background thread
        await(() -> ChatHistoryTable.getInstance(app()).findHistory(bob.userId, 0, 40).size() == 36);

        ConversationActivity again = openChat(bob);
        await(() -> messages(again).getItemCount() == 30);
        assertEquals("m6", text(again, 0, R.id.contentTextView));
        pull(again);
        await(() -> messages(again).getItemCount() == 36);
        assertEquals("m1", text(again, 1, R.id.contentTextView));
    }

    /** What the device never had (sent before the socket connected) comes from the server on a pull. */
    @Test
    public void pullingPastTheDeviceLoadsOlderPagesFromTheServer() throws ReflectiveOperationException {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "m1");
        say(bob, alice, "m2");
        socket();
        say(bob, alice, "m3");
        await(() -> ChatHistoryTable.getInstance(app()).findHistory(bob.userId, 0, 30).size() == 1);
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 1);
        pull(a);

        await(() -> messages(a).getItemCount() == 4);
        assertEquals("m1", text(a, 1, R.id.contentTextView));
        assertEquals("m3", text(a, 3, R.id.contentTextView));
    }

    /** A group's history is decrypted with the group id. */
    @Test
    public void groupHistoryIsDecryptedWithTheGroupId() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String gid = group(bob, "Hikers");
        call(alice, "contracts/api/group/addGroupByQr", Map.of("groupId", gid));
        JsonObject body = new JsonObject();
        body.addProperty("text", AESUtil.encrypt("trail closed", gid));
        call(bob, "chat/chat/rest/send", Map.of("reqId", "g1", "targetType", "2", "targetId", gid, "fromType", "999",
                "fromId", bob.userId, "msgType", "1", "msgHeader", "{}", "msgBody", body.toString(), "refMsgBody", "{}"));
        ConversationActivity a = open(new Conversation(Conversation.ConversationType.Group, "Hikers", Long.parseLong(gid), ""));

        await(() -> messages(a).getItemCount() > 0 && "trail closed".equals(text(a, messages(a).getItemCount() - 1, R.id.contentTextView)));
        assertEquals("bob", text(a, messages(a).getItemCount() - 1, R.id.nameTextView));
    }

    /** A text encrypted with a key that is not the reader's says that it could not be read. */
    @Test
    public void textForAnotherKeySaysItCannotBeRead() throws Exception {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        KeyPair other = RSAUtil.initKey();
        JsonObject body = new JsonObject();
        body.addProperty("text", RSAUtil.encryptByPublicKey("secret", RSAUtil.getPublicKeyBase64(other)));
        send(bob, alice, 1, body);
        ConversationActivity a = openChat(bob);

        await(() -> messages(a).getItemCount() == 2);
        assertEquals(a.getString(R.string.decrypt_fail), text(a, 1, R.id.contentTextView));
    }
}
