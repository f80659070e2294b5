package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.stubserver.User;

import io.javalin.websocket.WsContext;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

/** The conversation list, the first tab of the main screen. */
public class ConversationListTest extends ImTest {

    static RecyclerView conversations(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConversationListFragment) {
                return f.requireView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no conversation list");
    }

    static View conversation(MainActivity main, int position) {
        RecyclerView rv = conversations(main);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1600);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String shown(MainActivity main, int position, int id) {
        TextView v = conversation(main, position).findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** On start the list loads the last message of each chat since the last visit, decrypted; a tap opens the chat. */
    @Test
    public void listShowsTheLastMessagesAndOpensTheChat() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "lunch?");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        await(() -> conversations(main).getAdapter().getItemCount() == 1 && "lunch?".equals(shown(main, 0, R.id.contentTextView)));
        assertEquals("bob", shown(main, 0, R.id.nameTextView));
        idle();
        conversation(main, 0).performClick();
        ConversationActivity chat = next(main, ConversationActivity.class);
        assertEquals("bob", chat.getTitle().toString());
    }

    /** Messages that arrive while no chat is open count as unread, on the row and on the tab. */
    @Test
    public void receivedMessagesCountAsUnreadUntilTheChatIsOpened() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        MainActivity main = socket();
        say(bob, alice, "one");
        say(bob, alice, "two");

        await(() -> "2".equals(shown(main, 0, R.id.unreadCountTextView)));
        assertEquals("two", shown(main, 0, R.id.contentTextView));
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_home_unread)).getText().toString());
        idle();
        conversation(main, 0).performClick();
        next(main, ConversationActivity.class);
        await(() -> "".equals(shown(main, 0, R.id.unreadCountTextView)));
        assertEquals(View.GONE, main.findViewById(R.id.tv_home_unread).getVisibility());
    }

    /** What came while the socket was down is fetched once it is back, as on start. */
    @Test
    public void messagesSentWhileTheSocketWasDownCountOnceItIsBack() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        MainActivity main = socket();
        say(bob, alice, "one");
        await(() -> "1".equals(shown(main, 0, R.id.unreadCountTextView)));
        call(account("carol@example.com", "secret123"), "contracts/api/friendsapply/add", Map.of("friendId", alice.userId, "content", "hi"));
        await(() -> ChatManager.Instance().getFriendRequestUnreadCount() == 1);
        // the server drops the socket; bob writes meanwhile
        Set<WsContext> held = sockets().get(alice.userId);
        held.forEach(WsContext::closeSession);
        await(held::isEmpty);
        say(bob, alice, "two");

        // the service's heartbeat (every 10 s) reconnects
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return "2".equals(shown(main, 0, R.id.unreadCountTextView));
        });
        assertEquals("two", shown(main, 0, R.id.contentTextView));
        assertEquals(1, ChatManager.Instance().getFriendRequestUnreadCount());
    }

    /** The long-press menu marks a chat unread or read, and deletes it with its messages. */
    @Test
    public void longPressMarksUnreadAndReadAndDeletes() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "lunch?");
        openChat(bob).finish();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> conversations(main).getAdapter().getItemCount() == 1);

        conversation(main, 0).performLongClick();
        tap(main.getString(R.string.conv_mark_unread));
        await(() -> "1".equals(shown(main, 0, R.id.unreadCountTextView)));
        conversation(main, 0).performLongClick();
        tap(main.getString(R.string.conv_mark_read));
        await(() -> "".equals(shown(main, 0, R.id.unreadCountTextView)));
        conversation(main, 0).performLongClick();
        tap(main.getString(R.string.conv_delete_chat));
        tap(main.getString(R.string.sure));
        await(() -> conversations(main).getAdapter().getItemCount() == 0);
        assertEquals(0, ChatHistoryTable.getInstance(app()).findHistory(bob.userId, 0, 30).size());
    }
}
