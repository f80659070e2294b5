/*
 * Tests the user page opened from a post's avatar: its name, fan count and post list, following
 * its owner, and deleting posts on one's own page. Data is seeded through server calls, and the
 * page helper returns only once both the list and the fan count have loaded. The same iv_follow id
 * serves as the page's follow button and as a delete button on one's own post rows.
 */
package com.valsalio.didi.main.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class BlogUserDetailTest extends OpinionAppTest {

    /** Opened as a post's avatar opens it. */
    private static BlogUserDetailActivity page(User u, int posts) {
        // The intent carries the user id, avatar and nickname, as a tap on a post's avatar passes
        // them.
        Intent i = new Intent(app(), BlogUserDetailActivity.class).putExtra("extra_user_id", u.userId)
                .putExtra("extra_user_img", u.headImg).putExtra("extra_user_name", u.nickName);
        BlogUserDetailActivity p = Robolectric.buildActivity(BlogUserDetailActivity.class, i).setup().get();
        // Waits for the expected number of posts and for the fan count text to be filled in, so
        // counts are not read while still blank.
        await(() -> rows(list(p)) == posts && !text(p.findViewById(R.id.fans_count)).isEmpty());
        return p;
    }

    private static RecyclerView list(Activity p) {
        return p.findViewById(R.id.user_blog_list);
    }

    private String fans(User u) {
        return call(u, "perspective/user/focusCount", Map.of("sysUserId", u.userId))
                .getAsJsonObject().get("beAttention").getAsString();
    }

    @Test
    public void aUserPageShowsCountsAndPostsAndFollows() {
        User bob = account("bob@example.com", "secret123");
        post(bob, "older");
        post(bob, "newer");
        // A third account follows the user first, so the fan count shows 1.
        call(account("carol@example.com", "secret123"), "perspective/user/focusUser",
                Map.of("focusStatus", "1", "focusUserId", bob.userId));
        signIn("alice@example.com");
        BlogUserDetailActivity p = page(bob, 2);
        assertEquals("bob", text(p.findViewById(R.id.profile_name)));
        assertEquals(p.getString(R.string.fans) + ": 1", text(p.findViewById(R.id.fans_count)));
        // Newest posts come first, so "newer" is row 0.
        assertEquals("newer", text(item(list(p), 0, R.id.weibo_Content)));
        // Another user's posts carry no delete button.
        assertTrue(item(list(p), 0, R.id.iv_follow).getVisibility() != View.VISIBLE);

        p.findViewById(R.id.iv_follow).performClick();
        // Following sets the page's result to RESULT_OK, and the server's fan count goes from 1 to
        // 2.
        await(() -> shadowOf(p).getResultCode() == Activity.RESULT_OK);
        assertEquals("2", fans(bob));

        item(list(p), 1, 0).performClick();
        Intent detail = started(p);
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A detail opened after following carries extra_blog_user_follow as true.
        assertTrue(detail.getBooleanExtra("extra_blog_user_follow", false));
    }

    @Test
    public void deleteOwnPost() {
        User alice = signIn("alice@example.com");
        post(alice, "keep");
        post(alice, "drop");
        BlogUserDetailActivity p = page(alice, 2);
        // On one's own page the follow button is hidden.
        assertEquals(View.GONE, p.findViewById(R.id.iv_follow).getVisibility());

        // On one's own rows iv_follow acts as delete, and row 0 is the newer post, "drop".
        item(list(p), 0, R.id.iv_follow).performClick();
        await(() -> rows(list(p)) == 1);
        assertEquals("keep", text(item(list(p), 0, R.id.weibo_Content)));
        // The server's totalRow of 1 shows the delete happened on the server and not only in the
        // list.
        assertEquals(1, call(alice, "perspective/invitation/getInvitationListPage", Map.of())
                .getAsJsonObject().get("totalRow").getAsInt());
    }
}
