package com.valsalio.didi.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.config.Config;
import com.valsalio.didi.main.contact.RelayGroupChatActivity;
import com.valsalio.didi.main.im.groupchat.GroupChatDetailActivity;
import com.valsalio.didi.main.im.groupchat.GroupChatSettingActivity;
import com.valsalio.didi.main.im.message.ChatManager;
import com.valsalio.didi.main.opinion.BlogDetailActivity;
import com.valsalio.didi.model.Conversation;
import com.valsalio.didi.model.Message;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.AESUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/** The chat screen itself: its title and menu, the rows' taps and long-press menus, the "more" panel. */
public class ChatScreenTest extends ImTest {

    /** Titled with the friend; the menu opens the chat's settings, or the group's for a group. */
    @Test
    public void chatIsTitledAndItsMenuOpensItsSettings() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        ConversationActivity a = openChat(bob);
        assertEquals("bob", a.getTitle().toString());
        shadowOf(a).clickMenuItem(R.id.menu_conversation_info);
        SingleConversationSettingActivity settings = next(a, SingleConversationSettingActivity.class);
        assertEquals(bob.userId, settings.getIntent().getStringExtra("friendId"));

        String gid = group(alice, "Hikers");
        ConversationActivity g = open(new Conversation(Conversation.ConversationType.Group, "Hikers", Long.parseLong(gid), ""));
        shadowOf(g).clickMenuItem(R.id.menu_conversation_info);
        Intent groupSettings = shadowOf(g).getNextStartedActivity();
        assertEquals(GroupChatSettingActivity.class.getName(), groupSettings.getComponent().getClassName());
        assertEquals(gid, groupSettings.getStringExtra("groupId"));
    }

    /** The system account's chat: the app's name, no settings, its three tabs, no file or red packet entry. */
    @Test
    public void systemChatIsTitledWithTheAppAndOffersItsTabs() {
        signIn("alice@example.com");
        long admin = ChatManager.Instance().getSuperAdmin();
        ConversationActivity a = open(new Conversation(Conversation.ConversationType.Single, "", admin, ""));
        assertEquals(a.getString(R.string.app_name), a.getTitle().toString());
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_conversation_info).isVisible());
        assertEquals(View.VISIBLE, a.findViewById(R.id.admin_tab).getVisibility());
        a.findViewById(R.id.extImageView).performClick();
        row(a, 0);
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1000, 1600);
        GridView grid = (GridView) ((ViewPager) a.findViewById(R.id.conversationExtViewPager)).getChildAt(0);
        assertEquals(2, grid.getAdapter().getCount());

        idle();
        a.findViewById(R.id.tv_help_center).performClick();
        String label = ((TextView) a.findViewById(R.id.tv_help_center)).getText().toString();
        await(() -> messages(a).getItemCount() > 0 && label.equals(text(a, messages(a).getItemCount() - 1, R.id.contentTextView)));
    }

    /** A tap on a text shows it full screen. */
    @Test
    public void tappedTextOpensFullScreen() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "a long story");
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 2);
        row(a, 1).itemView.findViewById(R.id.contentTextView).performClick();

        CopyBigTextActivity big = next(a, CopyBigTextActivity.class);
        assertEquals("a long story", ((TextView) big.findViewById(R.id.tv_big_text)).getText().toString());
    }

    /** Translate asks the server and shows the translation; "original" shows the text again. */
    @Test
    public void translateShowsTheTranslationInTheBubble() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "早上好");
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 2);
        menu(a, 1, R.string.view_translation);

        await(() -> "good morning".equals(text(a, 1, R.id.contentTextView)));
        menu(a, 1, R.string.view_original);
        assertEquals("早上好", text(a, 1, R.id.contentTextView));
    }

    /** Forward opens the chat picker with the message; picking the group sends it there. */
    @Test
    public void forwardedTextReachesTheChosenGroup() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        String gid = group(alice, "Hikers");
        say(bob, alice, "meet at eight");
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 2);
        menu(a, 1, R.string.message_forward);

        RelayGroupChatActivity relay = next(a, RelayGroupChatActivity.class);
        assertEquals("meet at eight", ((com.valsalio.didi.main.im.message.TextMessageContent)
                ((Message) relay.getIntent().getParcelableExtra("message")).content).getContent());
        android.widget.ListView groups = relay.findViewById(R.id.listview);
        await(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        relay.findViewById(R.id.tv_title_right).performClick();
        await(() -> {
            com.google.gson.JsonArray all = call(alice, "chat/chat/group/queryGroupMsgs", Map.of("targetId", gid)).getAsJsonArray();
            JsonObject m = last(all);
            return m.get("msgType").getAsInt() == 1
                    && "meet at eight".equals(AESUtil.decrypt(m.getAsJsonObject("msgBody").get("text").getAsString(), gid));
        });
    }

    /** Delete (after its confirmation) takes the message off the chat and out of its history. */
    @Test
    public void deletedMessageLeavesTheChat() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        say(bob, alice, "oops");
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 2);
        menu(a, 1, R.string.message_delete);
        tap(a.getString(R.string.sure));

        assertEquals(1, messages(a).getItemCount());
        ConversationActivity again = openChat(bob);
        await(() -> messages(again).getItemCount() >= 1);
        idle();
        assertEquals(1, messages(again).getItemCount());
    }

    /** A person's card opens his profile; a group's card opens the group's page. */
    @Test
    public void cardsOpenTheProfileOrTheGroup() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        User carol = account("carol@example.com", "secret123");
        befriend(alice, bob);
        String gid = group(bob, "Hikers");
        JsonObject person = new JsonObject();
        person.addProperty("id", carol.userId);
        person.addProperty("name", "carol");
        person.addProperty("type", "1");
        person.addProperty("code", carol.inviteCode);
        send(bob, alice, 15, person);
        JsonObject group = new JsonObject();
        group.addProperty("id", gid);
        group.addProperty("name", "Hikers");
        group.addProperty("type", "2");
        group.addProperty("code", "G1");
        send(bob, alice, 15, group);
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 3);

        assertEquals("carol", text(a, 1, R.id.tv_card_name));
        row(a, 1).itemView.findViewById(R.id.cardContentLayout).performClick();
        FriendsInfoActivity profile = next(a, FriendsInfoActivity.class);
        await(() -> "carol".equals(((TextView) profile.findViewById(R.id.tv_friend_name)).getText().toString()));
        idle();
        row(a, 2).itemView.findViewById(R.id.cardContentLayout).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupChatDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(gid, detail.getStringExtra("groupId"));
    }

    /** A link to a blog post opens the post; any other link opens the web page. */
    @Test
    public void linksOpenTheBlogPostOrTheWebPage() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        JsonObject post = new JsonObject();
        post.addProperty("title", "Trail notes");
        post.addProperty("type", "1");
        post.addProperty("url", "42");
        post.addProperty("source", "Square");
        send(bob, alice, 14, post);
        JsonObject page = new JsonObject();
        page.addProperty("title", "Weather");
        page.addProperty("type", "2");
        page.addProperty("url", "https://weather.example/today");
        send(bob, alice, 14, page);
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 3);

        assertEquals("Trail notes", text(a, 1, R.id.tv_link_title));
        row(a, 1).itemView.findViewById(R.id.linkContentLayout).performClick();
        Intent blog = shadowOf(a).getNextStartedActivity();
        assertEquals(BlogDetailActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("42", blog.getStringExtra("blog_id"));
        idle();
        row(a, 2).itemView.findViewById(R.id.linkContentLayout).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals("https://weather.example/today", web.getStringExtra("url"));
    }

    /** The red packet entry opens the send screen for this chat. */
    @Test
    public void redPacketEntryOpensTheSendScreen() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        ConversationActivity a = openChat(bob);
        ext(a, R.string.money);

        Intent send = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SendRedPacketActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(Long.parseLong(bob.userId), ((Conversation) send.getParcelableExtra("conversation")).targetId);
        assertTrue(Robolectric.buildActivity(SendRedPacketActivity.class, send).setup().get() != null);
    }

    /** A received file downloads on a tap, into the app's file folder. */
    @Test
    public void receivedFileIsDownloadedOnATap() throws Exception {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        State.StoredFile stored = server().storeFile(bob.userId, "plan.txt", "text/plain", "day one: lake".getBytes());
        JsonObject body = new JsonObject();
        body.addProperty("fileId", base + "/files/" + stored.id + "/plan.txt");
        body.addProperty("fname", "plan.txt");
        body.addProperty("fsize", 13);
        send(bob, alice, 6, body);
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 2);
        row(a, 1).itemView.findViewById(R.id.fileContentLayout).performClick();

        java.io.File saved = new java.io.File(Config.FILE_SAVE_DIR, lastRow(a).message.msgUuid + "-plan.txt");
        await(() -> saved.exists() && !messages(a).getItem(1).isDownloading);
        assertEquals("day one: lake", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    /** A received picture opens full size on a tap. */
    @Test
    public void receivedPictureOpensThePreview() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        JsonObject body = new JsonObject();
        body.addProperty("mediaId", "https://img.example/lake.png");
        body.addProperty("mediaCondenseId", "https://img.example/lake_thumb.png");
        body.addProperty("width", 400);
        body.addProperty("height", 300);
        send(bob, alice, 2, body);
        ConversationActivity a = openChat(bob);
        await(() -> messages(a).getItemCount() == 2);
        row(a, 1).itemView.findViewById(R.id.imageView).performClick();

        next(a, com.valsalio.didi.main.im.media.MMPreviewActivity.class);
    }

    /** An emoji goes into the text; back closes an open panel before it closes the chat. */
    @Test
    public void emojiPanelTypesAndBackClosesItFirst() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        befriend(alice, bob);
        ConversationActivity a = openChat(bob);
        a.findViewById(R.id.emotionImageView).performClick();
        GridView emotions = a.findViewById(R.id.emotionGridView);
        emotions.performItemClick(null, 0, 0);
        assertEquals(new String(Character.toChars(0x1F600)), ((TextView) a.findViewById(R.id.editText)).getText().toString());

        a.onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.emotionContainerFrameLayout).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
