package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.db.ChatHistoryTable;
import com.valsalio.didi.db.LastMessageTable;
import com.valsalio.didi.main.im.groupchat.GroupChatReportActivity;
import com.valsalio.didi.model.ConversationInfo;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;

import java.util.Map;

/** The settings of a one-to-one chat: pin, mute, how long messages are kept, clearing, report. */
public class SettingsTest extends ImTest {

    User alice;
    User bob;

    /** The settings as the chat's menu opens them, once the server's state shows. */
    SingleConversationSettingActivity settings() {
        alice = signIn("alice@example.com");
        bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "hello");
        ConversationActivity chat = openChat(bob);
        await(() -> messages(chat).getItemCount() == 2);
        shadowOf(chat).clickMenuItem(R.id.menu_conversation_info);
        SingleConversationSettingActivity s = next(chat, SingleConversationSettingActivity.class);
        await(() -> "bob".equals(((android.widget.TextView) s.findViewById(R.id.tv_name)).getText().toString())
                && String.format(s.getString(R.string.people_day), "7").equals(((android.widget.TextView) s.findViewById(R.id.tv_chat_setting_save_time)).getText().toString()));
        return s;
    }

    JsonObject session() {
        return call(alice, "contracts/api/usersession/list", Map.of("userId", alice.userId, "friendId", bob.userId))
                .getAsJsonObject().getAsJsonArray("rows").get(0).getAsJsonObject();
    }

    ConversationInfo row() {
        return LastMessageTable.getInstance(app()).findConversation(Long.parseLong(bob.userId));
    }

    /** Pin and mute go to the server, then to the conversation list's row. */
    @Test
    public void pinAndMuteReachTheServerAndTheList() {
        SingleConversationSettingActivity s = settings();
        ((CompoundButton) s.findViewById(R.id.tb_group_chat_setting_top)).setChecked(true);
        ((CompoundButton) s.findViewById(R.id.tb_group_chat_setting_disturb)).setChecked(true);

        await(() -> row().isTop && row().isSilent);
        assertEquals(1, session().get("topFlag").getAsInt());
        assertEquals(1, session().get("noNoticeFlag").getAsInt());
        ((CompoundButton) s.findViewById(R.id.tb_group_chat_setting_top)).setChecked(false);
        await(() -> !row().isTop);
        assertEquals(0, session().get("topFlag").getAsInt());
    }

    /** The chosen time to keep messages goes to the server, and the chat's end time is kept on the device. */
    @Test
    public void keepTimeReachesTheServer() {
        SingleConversationSettingActivity s = settings();
        s.findViewById(R.id.ll_chat_setting_save).performClick();
        tap(String.format(s.getString(R.string.people_day), "3"));

        await(() -> session().get("msgExpireTime").getAsInt() == 72);
        // when the chat's messages end, as the device keeps it: three days from now
        await(() -> keptUntil() > 0);
        long left = keptUntil() - System.currentTimeMillis();
        assertTrue(left > 71 * 3_600_000L && left <= 72 * 3_600_000L);
    }

    /** The stored end (SpUtil's own getter tells only whether it has passed). */
    long keptUntil() {
        try {
            java.lang.reflect.Method prefs = SpUtil.class.getDeclaredMethod("getDefaultSharedPreferences");
            prefs.setAccessible(true);
            return ((SharedPreferences) prefs.invoke(null)).getLong("conversation_msg_timeout" + alice.userId + bob.userId, 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clearing (after its confirmation) empties the chat, also when it is opened again. */
    @Test
    public void clearedMessagesStayGoneFromTheChat() {
        SingleConversationSettingActivity s = settings();
        s.findViewById(R.id.ll_clear_msg).performClick();
        tap(s.getString(R.string.sure));

        await(() -> ChatHistoryTable.getInstance(app()).findHistory(bob.userId, 0, 30).isEmpty());
        ConversationActivity again = openChat(bob);
        idle();
        await(() -> !"".equals(again.getTitle().toString()));
        assertEquals(0, messages(again).getItemCount());
    }

    /** The avatar opens the friend's profile; report opens the report form about him. */
    @Test
    public void avatarAndReportOpenTheirScreens() {
        SingleConversationSettingActivity s = settings();
        s.findViewById(R.id.iv_avater).performClick();
        assertEquals(bob.userId, next(s, FriendsInfoActivity.class).getIntent().getStringExtra("friendId"));
        s.findViewById(R.id.ll_chat_person_report).performClick();
        Intent report = shadowOf(s).getNextStartedActivity();
        assertEquals(GroupChatReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(bob.userId, report.getStringExtra("othersId"));
        assertEquals("1", report.getStringExtra("type"));
    }
}
