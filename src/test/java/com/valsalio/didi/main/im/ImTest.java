package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.im.adapter.ConversationMessageAdapter;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.im.message.MessageStatus;
import com.valsalio.didi.main.im.service.JWebSocketClientService;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.UiMessage;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.testing.AppTest;
import com.valsalio.didi.utils.RSAUtil;
import com.valsalio.didi.utils.SpUtil;

import io.javalin.websocket.WsContext;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Set;

/** What the chat tests share: friends and groups made as their users would, the chat screen and its rows. */
abstract class ImTest extends AppTest {

    /**
     * ButterKnife's click guard is process-wide: the post that lifts it after a click is lost when
     * the test before ends, which would swallow every click of this one.
     */
    @Before
    public void liftClickGuard() throws ReflectiveOperationException {
        java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** a asks b, b accepts: friends on the server. */
    void befriend(User a, User b) {
        String id = call(a, "contracts/api/friendsapply/add", Map.of("friendId", b.userId, "content", "hi"))
                .getAsJsonObject().get("id").getAsString();
        call(b, "contracts/api/friendsapply/updateSimple", Map.of("id", id, "applyStatus", "1"));
    }

    /** An open group of the owner; returns its id. */
    String group(User owner, String name) {
        return call(owner, "contracts/api/group/createGroup", Map.of("groupName", name, "groupStatus", "1"))
                .getAsJsonObject().get("groupId").getAsString();
    }

    /** The messages of the single chat between the two, as the reader reads them. */
    JsonArray chat(User with, User reader) {
        return call(reader, "chat/chat/user/queryUserMsgs", Map.of("fromId", reader.userId, "targetId", with.userId))
                .getAsJsonArray();
    }

    /** A text the friend sends from his own app: RSA-encrypted with the reader's key. */
    JsonObject say(User from, User to, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", RSAUtil.encryptByPublicKey(text, to.rsaPub));
        return send(from, to, 1, body);
    }

    /** A message of this type the friend sends from his own app. */
    JsonObject send(User from, User to, int msgType, JsonObject body) {
        return call(from, "chat/chat/rest/send", Map.of("reqId", "r" + System.nanoTime(), "targetType", "1",
                "targetId", to.userId, "fromType", "999", "fromId", from.userId, "msgType", String.valueOf(msgType),
                "msgHeader", "{}", "msgBody", body.toString(), "refMsgBody", "{}")).getAsJsonObject();
    }

    static JsonObject last(JsonArray messages) {
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** The chat with a friend as the contact list opens it (the friend's key cached by the list). */
    ConversationActivity openChat(User friend) {
        ChatManager.Instance().getFriendPubKeyCache().put(friend.userId, friend.rsaPub);
        Conversation c = new Conversation(Conversation.ConversationType.Single, friend.nickName, Long.parseLong(friend.userId), "");
        return open(c);
    }

    static ConversationActivity open(Conversation c) {
        return Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.buildConversationIntent(app(), c, null, -1)).setup().get();
    }

    static <T extends Activity> T start(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(app(), type)).setup().get();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(com.valsalio.didi.R.id.msgRecyclerView);
    }

    static ConversationMessageAdapter messages(Activity a) {
        return (ConversationMessageAdapter) list(a).getAdapter();
    }

    static UiMessage lastRow(Activity a) {
        ConversationMessageAdapter adapter = messages(a);
        return adapter.getItem(adapter.getItemCount() - 1);
    }

    /** Whether the chat's last row is there and in this state. */
    static boolean lastIs(Activity a, MessageStatus status) {
        UiMessage last = lastRow(a);
        return last != null && last.message.status == status;
    }

    /** The row's holder as the list lays it out. */
    static RecyclerView.ViewHolder row(Activity a, int position) {
        RecyclerView rv = list(a);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * The main screen with the socket service it starts, run as Android would run it: the server's
     * notices reach MainActivity's receiver.
     */
    static MainActivity socket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(JWebSocketClientService.class.getName(), started.getComponent().getClassName());
        JWebSocketClientService service = Robolectric.buildService(JWebSocketClientService.class, started).create().get();
        await(() -> service.client != null && service.client.isOpen());
        // the server holds the socket a moment after the client sees it open
        await(() -> !sockets().getOrDefault(SpUtil.getUserId(), Set.of()).isEmpty());
        return main;
    }

    /** The sockets that the server holds, by user id. */
    @SuppressWarnings("unchecked")
    static Map<String, Set<WsContext>> sockets() {
        try {
            java.lang.reflect.Field f = State.class.getDeclaredField("sockets");
            f.setAccessible(true);
            return (Map<String, Set<WsContext>>) f.get(server());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a row's view, as the list shows it. */
    static String text(Activity a, int position, int id) {
        return ((TextView) row(a, position).itemView.findViewById(id)).getText().toString();
    }

    /** Opens the chat's "more" panel and taps the entry with this title. */
    static void ext(Activity a, int titleRes) {
        a.findViewById(com.valsalio.didi.R.id.extImageView).performClick();
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1000, 1600);
        GridView grid = (GridView) ((ViewPager) a.findViewById(com.valsalio.didi.R.id.conversationExtViewPager)).getChildAt(0);
        String title = a.getString(titleRes);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) item.findViewById(com.valsalio.didi.R.id.extTitleTextView)).getText().toString())) {
                grid.performItemClick(item, i, i);
                idle();
                return;
            }
        }
        fail("no entry " + title);
    }

    /** Long-presses the row and picks the menu item with this title. */
    static void menu(Activity a, int position, int titleRes) {
        idle();
        View content = row(a, position).itemView.findViewById(com.valsalio.didi.R.id.contentTextView);
        (content != null ? content : row(a, position).itemView).performLongClick();
        tap(a.getString(titleRes));
    }

    /** Taps the control showing this text in the dialog on top. */
    static void tap(String text) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View v = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
