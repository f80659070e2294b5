package com.valsalio.didi.main.opinion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.main.opinion.fragments.CommentDialog;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class BlogMessageTest extends OpinionAppTest {

    /**
     * Every list screen tested here uses the same my_comment_list id, so one lookup serves them
     * all.
     */
    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.my_comment_list);
    }

    /**
     * A like on the post by the given user, made directly on the server.
     */
    private void like(User as, String postId) {
        call(as, "perspective/userLiked/userLiked", Map.of("invitationId", postId));
    }

    /**
     * A share of the post by the given user, made directly on the server.
     */
    private void share(User as, String postId) {
        call(as, "perspective/share/shareInvitation", Map.of("invitationId", postId));
    }

    /**
     * Returns the visibility constant, View.VISIBLE or View.GONE, of a badge.
     */
    private static int dot(Activity m, int id) {
        return m.findViewById(id).getVisibility();
    }

    @Test
    public void theMessageCentreMarksWhatIsNewUntilItIsRead() {
        User alice = account("alice@example.com", "secret123");
        String id = post(alice, "mine");
        User bob = account("bob@example.com", "secret123");
        comment(bob, id, "nice");
        like(bob, id);
        signIn(alice);
        // A comment and a like exist but no share, so two badges show and the share one does not.
        BlogMessageActivity m = Robolectric.buildActivity(BlogMessageActivity.class).setup().get();
        await(() -> dot(m, R.id.iv_comment_dot) == View.VISIBLE);
        assertEquals(View.VISIBLE, dot(m, R.id.iv_like_dot));
        assertEquals(View.GONE, dot(m, R.id.iv_share_dot));

        m.findViewById(R.id.ll_comment).performClick();
        // The comment badge is gone straight after the tap, before the comment list has loaded.
        assertEquals(View.GONE, dot(m, R.id.iv_comment_dot));
        MyCommentListActivity comments = next(m, MyCommentListActivity.class);
        await(() -> rows(list(comments)) == 1);

        // A new instance loads badge state afresh: the comment badge stays gone because it was
        // read, while the unread like badge still shows.
        BlogMessageActivity again = Robolectric.buildActivity(BlogMessageActivity.class).setup().get();
        await(() -> dot(again, R.id.iv_like_dot) == View.VISIBLE);
        assertEquals(View.GONE, dot(again, R.id.iv_comment_dot));
    }

    @Test
    public void myCommentsListAndAReplyFromIt() {
        User alice = account("alice@example.com", "secret123");
        String id = post(alice, "mine");
        User bob = account("bob@example.com", "secret123");
        comment(bob, id, "nice");
        signIn(alice);
        MyCommentListActivity c = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
        await(() -> rows(list(c)) == 1);
        assertEquals("bob", text(item(list(c), 0, R.id.tv_comment_name)));
        assertEquals("nice", text(item(list(c), 0, R.id.tv_comment_comments)));
        // Each row shows the commenter's name, the comment, and the text of the post it was made
        // on.
        assertEquals("mine", text(item(list(c), 0, R.id.tv_reply_comment)));

        // The row's reply button opens the same CommentDialog the detail screen uses.
        item(list(c), 0, R.id.tv_comment_reply).performClick();
        // Idling the main looper lets the dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) c.getSupportFragmentManager()
                .findFragmentByTag(CommentDialog.class.getSimpleName())).requireView();
        ((EditText) dialog.findViewById(R.id.et_comment_content)).setText("thanks");
        dialog.findViewById(R.id.iv_comment_send).performClick();
        // The reply shows up as a second row in the list.
        await(() -> rows(list(c)) == 2);
        JsonObject reply = call(bob, "perspective/reply/getAllReply", Map.of("invitationId", id))
                .getAsJsonObject().getAsJsonArray("rows").get(1).getAsJsonObject();
        assertEquals("thanks", reply.get("replyComment").getAsString());
        // The reply is addressed to the commenter, so beReplyUserId is that user's id.
        assertEquals(bob.userId, reply.get("beReplyUserId").getAsString());
        // My own reply offers no reply button.
        assertEquals(View.GONE, item(list(c), 0, R.id.tv_comment_reply).getVisibility());
    }

    @Test
    public void theCommentsFilterShowsOthersOrMine() {
        User alice = account("alice@example.com", "secret123");
        String id = post(alice, "mine");
        User bob = account("bob@example.com", "secret123");
        comment(bob, id, "from bob");
        // The owner also comments on the other user's post, so the list starts with both comments.
        comment(alice, post(bob, "his"), "from me");
        signIn(alice);
        MyCommentListActivity c = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
        await(() -> rows(list(c)) == 2);

        // Tapping the title opens a popup whose ListView holds the filter choices.
        c.findViewById(R.id.tv_toolbar_title).performClick();
        ListView menu = find(shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView(), ListView.class);
        // Choosing item 2 keeps only the owner's own comments, and the title switches to the
        // my_comment string.
        menu.performItemClick(null, 2, 2);
        await(() -> rows(list(c)) == 1 && text(item(list(c), 0, R.id.tv_comment_comments)).equals("from me"));
        assertEquals(c.getString(R.string.my_comment), text(c.findViewById(R.id.tv_toolbar_title)));
    }

    @Test
    public void mySharesList() {
        User alice = account("alice@example.com", "secret123");
        String id = post(alice, "mine");
        User bob = account("bob@example.com", "secret123");
        share(bob, id);
        signIn(alice);
        MyShareListActivity s = Robolectric.buildActivity(MyShareListActivity.class).setup().get();
        // One share of the owner's post gives one row, showing who shared it and the post text.
        await(() -> rows(list(s)) == 1);
        assertEquals("bob", text(item(list(s), 0, R.id.tv_comment_name)));
        assertEquals("mine", text(item(list(s), 0, R.id.tv_reply_comment)));
    }

    @Test
    public void likesOnMyPosts() {
        User alice = account("alice@example.com", "secret123");
        String id = post(alice, "mine");
        like(account("bob@example.com", "secret123"), id);
        signIn(alice);
        LikeMyListActivity l = Robolectric.buildActivity(LikeMyListActivity.class).setup().get();
        await(() -> rows(list(l)) == 1);
        assertEquals("bob", text(item(list(l), 0, R.id.tv_comment_name)));
        // Tapping the liker's name opens that user's page, with the name passed as
        // extra_user_name.
        item(list(l), 0, R.id.tv_comment_name).performClick();
        assertEquals("bob", started(l).getStringExtra("extra_user_name"));
    }

    @Test
    public void postsILiked() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "his");
        // The second post is not liked, so only one row is expected.
        post(bob, "other");
        User alice = signIn("alice@example.com");
        like(alice, id);
        MyLikeListActivity l = Robolectric.buildActivity(MyLikeListActivity.class).setup().get();
        await(() -> rows(list(l)) == 1);
        assertEquals("his", text(item(list(l), 0, R.id.weibo_Content)));
        // An id of 0 gives the row view itself, and tapping it opens the liked post's detail
        // screen.
        item(list(l), 0, 0).performClick();
        assertEquals(BlogDetailActivity.class.getName(), started(l).getComponent().getClassName());
    }
}
