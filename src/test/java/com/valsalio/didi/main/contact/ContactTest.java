package com.valsalio.didi.main.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valsalio.didi.main.fragments.ContactListFragment;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.testing.AppTest;
import com.valsalio.didi.utils.MyAppUtil;

import org.robolectric.Robolectric;

import java.util.Map;

/** What the contacts tests share: friends and groups made as their users would, and list rows. */
abstract class ContactTest extends AppTest {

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

    /** The messages of the single chat between the two, as the second reads them. */
    JsonArray chat(User from, User reader) {
        return call(reader, "chat/chat/user/queryUserMsgs", Map.of("fromId", from.userId, "targetId", reader.userId))
                .getAsJsonArray();
    }

    static <T extends Activity> T start(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(app(), type)).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** The contacts tab in a plain host (MainActivity hosts it in the app). */
    static FragmentActivity tab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactListFragment()).commitNow();
        return host;
    }

    static ListView list(Activity a) {
        return a.findViewById(com.valsalio.didi.R.id.listview);
    }

    /** Waits until the list shows this many rows (headers included). */
    static ListView rows(Activity a, int count) {
        ListView lv = list(a);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        return lv;
    }

    /** A text view of a row as the list draws it; "" when it is hidden. */
    static String text(ListView lv, int position, int id) {
        TextView v = lv.getAdapter().getView(position, null, lv).findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /**
     * A tap that the app's double-tap guard lets through, as one a second after the last: the
     * guard's time is static and would otherwise carry over from the test before.
     */
    static void tap(View v) {
        try {
            java.lang.reflect.Field last = MyAppUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        v.performClick();
    }

    /** The code of a group, as its card reads it. */
    String codeOf(User member, String groupId) {
        return call(member, "contracts/api/group/queryGroupByGroupId", Map.of("groupId", groupId))
                .getAsJsonObject().get("groupCode").getAsString();
    }

    static void click(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
    }

    static JsonObject last(JsonArray messages) {
        return messages.get(messages.size() - 1).getAsJsonObject();
    }
}
