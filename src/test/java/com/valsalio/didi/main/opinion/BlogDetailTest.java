/*
 * Drives the post detail screen under Robolectric against the stub server. Each test sets up
 * accounts, posts and comments through server calls, signs a viewer in, opens BlogDetailActivity
 * by post id, then taps views and checks both the rendered list and the replies the server stores.
 * The comment list's header row carries the post text, picture grid and comment count, and comment
 * rows follow it. The screen field keeps the last controller so a test can recreate the activity
 * mid-flow.
 */
package com.valsalio.didi.main.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.previewlibrary.GPreviewActivity;
import com.valsalio.didi.R;
import com.valsalio.didi.main.opinion.fragments.CommentDialog;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class BlogDetailTest extends OpinionAppTest {

    /** The last post screen opened. */
    private ActivityController<BlogDetailActivity> screen;

    /** Opened by id, as a post card in a chat opens it. */
    private BlogDetailActivity open(String postId, String content) {
        // Only the post id travels in the intent, so the header text the caller awaits comes from
        // what the screen itself loads.
        Intent i = new Intent(app(), BlogDetailActivity.class).putExtra("blog_id", postId);
        // setup() takes the activity through create, start and resume; the controller is kept in
        // screen so a later recreate() acts on this same activity.
        screen = Robolectric.buildActivity(BlogDetailActivity.class, i).setup();
        BlogDetailActivity d = screen.get();
        // Returns only once the header's content view shows exactly the expected text, so each
        // test starts from a loaded post.
        await(() -> text(header(comments(d), R.id.weibo_Content)).equals(content));
        return d;
    }

    private static RecyclerView comments(Activity d) {
        // Comment rows sit after the header row in this list, and item() skips that header through
        // the adapter's header count.
        return d.findViewById(R.id.comment_list);
    }

    /** Types into the comment dialog that is showing and sends it. */
    private static void send(BlogDetailActivity d, String text) {
        // dialog() runs the main looper first, so a dialog opened by the preceding tap is attached
        // before its fields are filled.
        View dialog = dialog(d);
        ((EditText) dialog.findViewById(R.id.et_comment_content)).setText(text);
        // Tapping send does not wait for anything; callers await the row count or the server's
        // reply list themselves.
        dialog.findViewById(R.id.iv_comment_send).performClick();
    }

    private static View dialog(BlogDetailActivity d) {
        // The dialog fragment's transaction is queued on the main looper, and idling it lets
        // findFragmentByTag see the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tag is CommentDialog's simple class name; with no dialog showing, f is null and the
        // next line throws, so call this only after a tap that opens one.
        DialogFragment f = (DialogFragment) d.getSupportFragmentManager().findFragmentByTag(CommentDialog.class.getSimpleName());
        return f.requireView();
    }

    private JsonArray serverComments(User viewer, String postId) {
        // Reads the reply list as the given viewer; the tests treat index 0 as the first reply and
        // index 1 as the later one.
        return call(viewer, "perspective/reply/getAllReply", Map.of("invitationId", postId))
                .getAsJsonObject().getAsJsonArray("rows");
    }

    @Test
    public void aPostOpensWithItsPicturesAndComments() {
        User bob = account("bob@example.com", "secret123");
        String id = postWithPictures(bob, "hello world", 2);
        // The comment exists before the viewer opens the post, so it has to appear in the first
        // load of the list.
        comment(account("carol@example.com", "secret123"), id, "nice one");
        signIn("alice@example.com");
        BlogDetailActivity d = open(id, "hello world");

        await(() -> rows(comments(d)) == 1);
        assertEquals("nice one", text(item(comments(d), 0, R.id.comment_content)));
        assertEquals("carol", text(item(comments(d), 0, R.id.comment_profile_name)));
        // The count in the header is shown as text, here "1" for the single comment.
        assertEquals("1", text(header(comments(d), R.id.tv_blog_comment)));

        // The pictures form a nested RecyclerView inside the header, with one row per uploaded
        // image, so two here.
        RecyclerView pictures = (RecyclerView) header(comments(d), R.id.weibo_image);
        assertEquals(2, rows(pictures));
        item(pictures, 1, R.id.iv_blog_image).performClick();
        Intent preview = started(d);
        assertEquals(GPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is told which picture was tapped; the default of -1 would mean the extra was
        // missing.
        assertEquals(1, preview.getIntExtra("preview_index", -1));
    }

    @Test
    public void commentOnAPost() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "hello");
        User alice = signIn("alice@example.com");
        BlogDetailActivity d = open(id, "hello");

        // Tapping the comment label is what opens the CommentDialog.
        d.findViewById(R.id.tv_comment_label).performClick();
        send(d, "first!");
        await(() -> rows(comments(d)) == 1);
        // Reading as the post's author shows the comment reached the server and carries the
        // sender's user id, not only a local row.
        JsonObject c = serverComments(bob, id).get(0).getAsJsonObject();
        assertEquals("first!", c.get("replyComment").getAsString());
        assertEquals(alice.userId, c.get("replyUserId").getAsString());
        assertEquals("1", text(header(comments(d), R.id.tv_blog_comment)));
        // After a comment succeeds, the screen's result becomes RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
    }

    @Test
    public void replyToAnotherUsersComment() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "hello");
        User carol = account("carol@example.com", "secret123");
        comment(carol, id, "nice one");
        signIn("alice@example.com");
        BlogDetailActivity d = open(id, "hello");
        await(() -> rows(comments(d)) == 1);

        // The reply button on the other user's row opens the dialog addressed to that user, which
        // shows as the "@carol" hint.
        item(comments(d), 0, R.id.tv_replay).performClick();
        assertEquals("@carol", ((TextView) dialog(d).findViewById(R.id.et_comment_content)).getHint().toString());
        send(d, "thanks");
        await(() -> rows(comments(d)) == 2);
        JsonObject reply = serverComments(bob, id).get(1).getAsJsonObject();
        assertEquals("thanks", reply.get("replyComment").getAsString());
        // beReplyUserId names the author of the comment being answered.
        assertEquals(carol.userId, reply.get("beReplyUserId").getAsString());
        // A reply renders as "@name: text" in its row.
        assertEquals("@carol: thanks", text(item(comments(d), 1, R.id.comment_content)));
        // No reply button on one's own comment.
        assertEquals(View.GONE, item(comments(d), 1, R.id.tv_replay).getVisibility());
    }

    @Test
    public void aCancelledCommentStaysAsADraftAndAnEmptyOneIsRefused() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "hello");
        signIn("alice@example.com");
        BlogDetailActivity d = open(id, "hello");

        // With nothing typed, the bottom send button is refused with a toast and nothing goes to
        // the server.
        d.findViewById(R.id.iv_comment_bottom_send).performClick();
        assertEquals(d.getString(R.string.please_input_comment), ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.tv_comment_label).performClick();
        View dialog = dialog(d);
        ((EditText) dialog.findViewById(R.id.et_comment_content)).setText("later");
        // Closing the dialog with text in it keeps that text as a draft in the label instead of
        // sending it.
        dialog.findViewById(R.id.iv_comment_close).performClick();
        assertEquals("later", text(d.findViewById(R.id.tv_comment_label)));
        assertEquals(0, serverComments(bob, id).size());

        // The bottom button sends the kept draft directly, without reopening the dialog.
        d.findViewById(R.id.iv_comment_bottom_send).performClick();
        await(() -> serverComments(bob, id).size() == 1);
        assertTrue(serverComments(bob, id).get(0).getAsJsonObject().get("replyComment").getAsString().equals("later"));
        // the sent draft is gone, so another tap posts nothing
        await(() -> rows(comments(d)) == 1);
        assertEquals("", text(d.findViewById(R.id.tv_comment_label)));
    }

    @Test
    public void aTurnWhileCommentingClosesTheDialogAndCommentingGoesOn() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "hello");
        signIn("alice@example.com");
        // The post is opened and the label tapped in one chain; dialog() then throws unless the
        // comment dialog is really showing.
        open(id, "hello").findViewById(R.id.tv_comment_label).performClick();
        dialog(screen.get());

        // recreate() rebuilds the activity as a configuration change such as a rotation does, so d
        // must be fetched again from the controller.
        screen.recreate();
        BlogDetailActivity d = screen.get();
        await(() -> text(header(comments(d), R.id.weibo_Content)).equals("hello"));
        // No CommentDialog survives the recreation.
        assertNull(d.getSupportFragmentManager().findFragmentByTag(CommentDialog.class.getSimpleName()));
        d.findViewById(R.id.tv_comment_label).performClick();
        send(d, "first!");
        await(() -> serverComments(bob, id).size() == 1);
    }

    @Test
    public void aCommentOnAPostDeletedMeanwhileIsRefused() {
        User bob = account("bob@example.com", "secret123");
        String id = post(bob, "hello");
        signIn("alice@example.com");
        BlogDetailActivity d = open(id, "hello");
        // The post is deleted on the server after the screen has loaded it, so the screen still
        // shows it when the comment is sent.
        call(bob, "perspective/invitation/delInvitation", Map.of("invitationId", id));

        d.findViewById(R.id.tv_comment_label).performClick();
        send(d, "too late");
        // The refusal reaches the user as a toast with the text "no such post".
        await(() -> "no such post".equals(ShadowToast.getTextOfLatestToast()));
        // A refused comment leaves the count at "0" and the result at RESULT_CANCELED.
        assertEquals("0", text(header(comments(d), R.id.tv_blog_comment)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
    }
}
