/*
 * Checks the square feed fragment end to end: hosting, paging, opening posts and authors,
 * following, liking, three kinds of sharing and translating. Another account makes posts on the
 * server, and the signed-in user's fragment is awaited until its list shows the expected rows.
 * Clicks on list rows start activities, which are read back as intents. Counts the actions change,
 * such as fans, likes and shares, are read from the server with call and polled with await, since
 * replies arrive on other threads.
 */
package com.valsalio.didi.main.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valsalio.didi.R;
import com.valsalio.didi.main.contact.RelayContactFriendsActivity;
import com.valsalio.didi.main.opinion.fragments.SquareFragment;
import com.valsalio.didi.model.SquareList;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class SquareTest extends OpinionAppTest {

    /**
     * Looks the list up afresh on each call, from the fragment's current view.
     */
    private RecyclerView feed(SquareFragment f) {
        return f.requireView().findViewById(R.id.square_list);
    }

    /**
     * Hosts a new square fragment and waits for exactly this many rows; any other count fails once
     * await's 15 s run out.
     */
    private SquareFragment square(int rows) {
        SquareFragment f = host(new SquareFragment());
        await(() -> rows(feed(f)) == rows);
        return f;
    }

    @Test
    public void feedRefreshesLoadsMoreAndOpensAPost() {
        User bob = account("bob@example.com", "secret123");
        // Twelve posts with "post 12" made last, so it should lead the feed.
        for (int i = 1; i <= 12; i++) {
            post(bob, "post " + i);
        }
        signIn("alice@example.com");
        // The first page shows ten rows, newest first.
        SquareFragment f = square(10);
        assertEquals("post 12", text(item(feed(f), 0, R.id.weibo_Content)));

        ((SmartRefreshLayout) f.requireView().findViewById(R.id.refresh_layout)).autoLoadMore();
        await(() -> rows(feed(f)) == 12);
        assertEquals("post 1", text(item(feed(f), 11, R.id.weibo_Content)));

        // Clicking row 1, which holds "post 11", opens the detail screen with that post as a
        // parcel.
        item(feed(f), 1, 0).performClick();
        Intent detail = started(f.requireActivity());
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("post 11", ((SquareList.RowsBean) detail.getParcelableExtra("extra_blog_detail")).getContent());
        // The author's name opens the author screen with the author's user id.
        item(feed(f), 1, R.id.profile_name).performClick();
        Intent author = started(f.requireActivity());
        assertEquals(BlogUserDetailActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(bob.userId, author.getStringExtra("extra_user_id"));
    }

    @Test
    public void theFeedReloadsAfterAPostIsSent() {
        User bob = account("bob@example.com", "secret123");
        post(bob, "first");
        signIn("alice@example.com");
        SquareFragment f = square(1);
        ViewGroup root = (ViewGroup) f.requireView();
        ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(0).performClick();
        Intent write = started(f.requireActivity());
        assertEquals(PostBlogActivity.class.getName(), write.getComponent().getClassName());

        // A second post is made behind the feed's back, so only a reload can show it.
        post(bob, "fresh");
        // RESULT_OK with no data from the writer makes the feed show two rows, the new post first.
        shadowOf(f.requireActivity()).receiveResult(write, Activity.RESULT_OK, null);
        await(() -> rows(feed(f)) == 2);
        assertEquals("fresh", text(item(feed(f), 0, R.id.weibo_Content)));
    }

    @Test
    public void followAndUnfollowAnAuthor() {
        User bob = account("bob@example.com", "secret123");
        post(bob, "hello");
        post(signIn("alice@example.com"), "my own");
        SquareFragment f = square(2);
        // No follow button on one's own post.
        assertEquals(View.GONE, item(feed(f), 0, R.id.iv_follow).getVisibility());

        // The first tap follows and the author's fan count becomes "1"; the same button tapped
        // again unfollows, taking it back to "0".
        item(feed(f), 1, R.id.iv_follow).performClick();
        await(() -> fans(bob).equals("1"));
        item(feed(f), 1, R.id.iv_follow).performClick();
        await(() -> fans(bob).equals("0"));
    }

    /**
     * The user's follower count as the server reports it, as a string.
     */
    private String fans(User u) {
        return call(u, "perspective/user/focusCount", Map.of("sysUserId", u.userId))
                .getAsJsonObject().get("beAttention").getAsString();
    }

    @Test
    public void likeAPostOnce() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "hello");
        User alice = signIn("alice@example.com");
        SquareFragment f = square(1);

        item(feed(f), 0, R.id.iv_blog_like).performClick();
        // Waits until the server marks the post as liked for the viewer.
        await(() -> postOf(alice, id).get("likeStatus").getAsInt() == 1);
        assertEquals("1", text(item(feed(f), 0, R.id.tv_blog_like)));
        // A liked post is not liked again.
        item(feed(f), 0, R.id.tv_blog_like).performClick();
        // A tap on the count's text leaves it at 1, and the author's copy of the post shows one
        // point.
        assertEquals("1", text(item(feed(f), 0, R.id.tv_blog_like)));
        assertEquals(1, postOf(bob, id).get("numberOfPoints").getAsInt());
    }

    @Test
    public void shareAPostToFriends() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "hello");
        User alice = signIn("alice@example.com");
        SquareFragment f = square(1);

        // The share icon opens a dialog. Choice 0 starts the friend picker with the "share_blog"
        // flag and the post as a parcel, and the server counts one share.
        item(feed(f), 0, R.id.iv_blog_share).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        shareTo(0);
        Intent friends = started(f.requireActivity());
        assertEquals(RelayContactFriendsActivity.class.getName(), friends.getComponent().getClassName());
        assertTrue(friends.getBooleanExtra("share_blog", false));
        assertEquals(id, ((SquareList.RowsBean) friends.getParcelableExtra("extra_blog_detail")).getId());
        await(() -> postOf(alice, id).get("sharedTimes").getAsInt() == 1);

        // The post has no pictures: it reaches a friend as a card all the same.
        String apply = call(alice, "contracts/api/friendsapply/add", Map.of("friendId", bob.userId, "content", "hi"))
                .getAsJsonObject().get("id").getAsString();
        // Makes the two users friends: one applies and the other accepts with applyStatus "1".
        call(bob, "contracts/api/friendsapply/updateSimple", Map.of("id", apply, "applyStatus", "1"));
        // Builds the friend picker from the exact intent the feed started.
        RelayContactFriendsActivity relay = Robolectric.buildActivity(RelayContactFriendsActivity.class, friends).setup().get();
        ListView lv = relay.findViewById(R.id.listview);
        // Waits for two list entries, then picks position 1 with a full item click that passes its
        // view and id.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, lv.getAdapter().getItemId(1));
        // Sending must put a message in the chat with the author, and the last message there must
        // be of type 14.
        relay.findViewById(R.id.tv_title_right).performClick();
        await(() -> {
            JsonArray chat = call(bob, "chat/chat/user/queryUserMsgs", Map.of("fromId", alice.userId, "targetId", bob.userId)).getAsJsonArray();
            return chat.get(chat.size() - 1).getAsJsonObject().get("msgType").getAsInt() == 14;
        });
    }

    @Test
    public void shareAPostToTheSquareAsAPicture() {
        Gallery.install();
        User bob = account("bob@example.com", "secret123");
        post(bob, "hello");
        User alice = signIn("alice@example.com");
        SquareFragment f = square(1);

        // The share text, not just the icon, opens the sheet; choice 1 opens the post writer.
        item(feed(f), 0, R.id.tv_blog_share).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        shareTo(1);
        PostBlogActivity write = next(f.requireActivity(), PostBlogActivity.class);
        ((EditText) write.findViewById(R.id.post_content)).setText("look at this");
        write.findViewById(R.id.iv_title_right).performClick();
        await(() -> mine(alice).size() == 1);
        JsonObject mine = mine(alice).get(0).getAsJsonObject();
        assertEquals("look at this", mine.get("content").getAsString());
        // The new post carries the typed text and exactly one picture.
        assertEquals(1, mine.getAsJsonArray("picShortObjs").size());
    }

    /**
     * The user's own post rows from the server's list page.
     */
    private JsonArray mine(User u) {
        return call(u, "perspective/invitation/getInvitationListPage", Map.of("userInfoId", u.userId))
                .getAsJsonObject().getAsJsonArray("rows");
    }

    @Test
    public void shareAPostToOtherAppsUpToTheChooser() {
        Gallery.install();
        User bob = account("bob@example.com", "secret123");
        post(bob, "hello");
        signIn("alice@example.com");
        SquareFragment f = square(1);

        item(feed(f), 0, R.id.iv_blog_share).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        shareTo(2);
        // Choice 2 goes to the system chooser for a result under ShareUtil's request code. Inside
        // is a send intent with an image type and a stream Uri; the test stops at the chooser.
        ShadowActivity.IntentForResult chooser = shadowOf(f.requireActivity()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(ShareUtil.REQUEST_SHARE_CODE, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    @Test
    public void translateAPostAndBack() {
        User bob = account("bob@example.com", "secret123");
        post(bob, "早上好");
        signIn("alice@example.com");
        SquareFragment f = square(1);

        item(feed(f), 0, R.id.blog_translate).performClick();
        // The first tap fetches the translation and has to be awaited. The second tap restores the
        // original at once, and the third shows the translation again with no wait.
        await(() -> text(item(feed(f), 0, R.id.weibo_Content)).equals("good morning"));
        item(feed(f), 0, R.id.blog_translate).performClick();
        assertEquals("早上好", text(item(feed(f), 0, R.id.weibo_Content)));
        item(feed(f), 0, R.id.blog_translate).performClick();
        assertEquals("good morning", text(item(feed(f), 0, R.id.weibo_Content)));
    }
}
