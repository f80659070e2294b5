package com.valsalio.didi.main.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valsalio.didi.R;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.main.me.info.MyQRCodeActivity;
import com.valsalio.didi.main.me.vip.VipCenterActivity;
import com.valsalio.didi.main.opinion.BlogMessageActivity;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

import java.util.Map;

public class TabsTest extends StartScreensTest {

    /** The "me" tab shows the stored user and leads to the account screens. */
    @Test
    public void meTabShowsTheUserAndOpensItsScreens() {
        User alice = signIn("alice@example.com");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rl_tab_mine);

        assertEquals("alice", text(main, R.id.tv_me_nickname));
        assertEquals(app().getString(R.string.personal_pass, alice.inviteCode), text(main, R.id.tv_me_id));
        click(main, R.id.tv_me_vip);
        assertEquals(VipCenterActivity.class.getName(), nextScreen(main));
        click(main, R.id.tv_me_qr_code);
        MyQRCodeActivity card = open(main, MyQRCodeActivity.class);
        assertEquals("alice", text(card, R.id.tv_nick_name));
        assertEquals(app().getString(R.string.personal_pass, alice.inviteCode), text(card, R.id.tv_per_pass_code));
    }

    /** The square tab holds the square and following feeds; a like on one's post lights the message dot. */
    @Test
    public void opinionTabHoldsTheFeedsAndTheMessageDot() {
        User alice = signIn("alice@example.com");
        User bob = account("bob@example.com", "secret123");
        String post = call(alice, "perspective/invitation/addOrUpdateInvitation", Map.of("content", "hello"))
                .getAsJsonObject().get("id").getAsString();
        call(bob, "perspective/userLiked/userLiked", Map.of("invitationId", post));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rl_tab_opinion);

        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp_opinion)).getAdapter().getCount());
        View dot = main.findViewById(R.id.v_opinion_message_dot);
        await(() -> dot.getVisibility() == View.VISIBLE);
        click(main, R.id.fl_opinion_message);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(BlogMessageActivity.class.getName(), nextScreen(main));
    }
}
