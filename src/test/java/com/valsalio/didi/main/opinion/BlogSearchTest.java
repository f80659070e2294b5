/*
 * Exercises the search screen: a keyword is entered and submitted through the keyboard's search
 * action, then the tabbed result pages are checked. The "all" page lists matching users and posts,
 * the posts tab pages results and restarts at page one for a new keyword, and the users tab can
 * follow a user. Results are read from whichever fragment of a page class currently has a view.
 */
package com.valsalio.didi.main.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valsalio.didi.R;
import com.valsalio.didi.main.opinion.fragments.SearchAllFragment;
import com.valsalio.didi.main.opinion.fragments.SearchSquareFragment;
import com.valsalio.didi.main.opinion.fragments.SearchUserFragment;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class BlogSearchTest extends OpinionAppTest {

    /**
     * Submitting through onEditorAction with IME_ACTION_SEARCH triggers the search the way the
     * keyboard's search key does.
     */
    private static BlogSearchActivity search(String keyword) {
        BlogSearchActivity s = Robolectric.buildActivity(BlogSearchActivity.class).setup().get();
        EditText box = s.findViewById(R.id.et_search_content);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return s;
    }

    /**
     * Returns null until a fragment of that class has a view, and rows() turns null into -1, so
     * waits on row counts keep going until the page exists.
     */
    private static RecyclerView list(BlogSearchActivity s, Class<? extends Fragment> page, int id) {
        for (Fragment f : s.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.requireView().findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void searchFindsUsersAndPosts() {
        User sunny = account("sunny@example.com", "secret123");
        post(sunny, "hello");
        User bob = account("bob@example.com", "secret123");
        // The keyword "sunny" matches this post regardless of case, while "hello" and "rain" do
        // not, so only one post is expected.
        post(bob, "a Sunny day");
        post(bob, "rain");
        signIn("alice@example.com");
        BlogSearchActivity s = search("sunny");

        await(() -> rows(list(s, SearchAllFragment.class, R.id.user_list)) == 1
                && rows(list(s, SearchAllFragment.class, R.id.square_list)) == 1);
        RecyclerView users = list(s, SearchAllFragment.class, R.id.user_list);
        assertEquals("sunny", text(item(users, 0, R.id.profile_name)));
        RecyclerView posts = list(s, SearchAllFragment.class, R.id.square_list);
        assertEquals("a Sunny day", text(item(posts, 0, R.id.weibo_Content)));

        item(posts, 0, 0).performClick();
        Intent detail = started(s);
        assertEquals(BlogDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A detail opened from search results is flagged with extra_is_search.
        assertTrue(detail.getBooleanExtra("extra_is_search", false));
        item(users, 0, 0).performClick();
        assertEquals(sunny.userId, started(s).getStringExtra("extra_user_id"));
    }

    @Test
    public void aNewKeywordStartsAtThePostsFirstPage() {
        User bob = account("bob@example.com", "secret123");
        // Twelve matching posts are more than the ten the first page shows, so one load-more is
        // needed to see them all.
        for (int i = 1; i <= 12; i++) {
            post(bob, "sun " + i);
        }
        post(bob, "rain");
        signIn("alice@example.com");
        BlogSearchActivity s = search("sun");
        s.getTab().selectTab(1);
        SearchSquareFragment page = s.getSearchSquareFragment();
        RecyclerView posts = page.requireView().findViewById(R.id.square_list);
        await(() -> rows(posts) == 10);
        ((SmartRefreshLayout) page.requireView().findViewById(R.id.refresh_layout)).autoLoadMore();
        await(() -> rows(posts) == 12);

        EditText box = s.findViewById(R.id.et_search_content);
        box.setText("rain");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The new keyword starts again from the first page, so the list holds the single "rain"
        // post instead of adding to the earlier twelve.
        await(() -> rows(posts) == 1);
        assertEquals("rain", text(item(posts, 0, R.id.weibo_Content)));
    }

    @Test
    public void theUsersTabSearchesAndFollows() {
        User sunny = account("sunny@example.com", "secret123");
        signIn("alice@example.com");
        BlogSearchActivity s = search("sun");
        s.getTab().selectTab(2);

        await(() -> rows(list(s, SearchUserFragment.class, R.id.user_list)) == 1);
        item(list(s, SearchUserFragment.class, R.id.user_list), 0, R.id.iv_follow).performClick();
        // Following from the users tab raises the followed user's beAttention count on the server
        // to "1".
        await(() -> call(sunny, "perspective/user/focusCount", Map.of("sysUserId", sunny.userId))
                .getAsJsonObject().get("beAttention").getAsString().equals("1"));
    }
}
