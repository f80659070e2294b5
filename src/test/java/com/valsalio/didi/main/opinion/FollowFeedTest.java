/*
 * Checks the following feed hosted in a bare activity: it lists only posts by followed authors and
 * opens a tapped post's detail, and with nobody followed it offers a way to search.
 */
package com.valsalio.didi.main.opinion;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.opinion.fragments.FollowFragment;
import com.valsalio.didi.model.SquareList;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

import java.util.Map;

public class FollowFeedTest extends OpinionAppTest {

    @Test
    public void theFollowingFeedShowsTheFollowedAuthors() {
        User bob = account("bob@example.com", "secret123");
        post(bob, "from bob");
        post(account("carol@example.com", "secret123"), "from carol");
        User alice = signIn("alice@example.com");
        // Following happens before the fragment is hosted, so its first load already includes the
        // followed author's post.
        call(alice, "perspective/user/focusUser", Map.of("focusStatus", "1", "focusUserId", bob.userId));
        FollowFragment f = host(new FollowFragment());
        RecyclerView list = f.requireView().findViewById(R.id.follow_list);

        await(() -> rows(list) == 1);
        assertEquals("from bob", text(item(list, 0, R.id.weibo_Content)));
        item(list, 0, 0).performClick();
        Intent detail = started(f.requireActivity());
        // The detail screen receives the whole post as a parcelable RowsBean under
        // extra_blog_detail, not just an id.
        assertEquals("from bob", ((SquareList.RowsBean) detail.getParcelableExtra("extra_blog_detail")).getContent());
    }

    @Test
    public void withNobodyFollowedTheFeedLeadsToSearch() {
        signIn("alice@example.com");
        FollowFragment f = host(new FollowFragment());
        RecyclerView list = f.requireView().findViewById(R.id.follow_list);
        // With nobody followed, row 0 of the list holds a btn_follow button, and tapping it opens
        // the search screen.
        item(list, 0, 0).findViewById(R.id.btn_follow).performClick();
        assertEquals(BlogSearchActivity.class.getName(), started(f.requireActivity()).getComponent().getClassName());
    }
}
