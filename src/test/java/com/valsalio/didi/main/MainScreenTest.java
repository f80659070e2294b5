/*
 * Drives the launcher, guide and main screens end to end under Robolectric. It uses the start,
 * click, idle, nextScreen and awaitDialog helpers of StartScreensTest, together with the inherited
 * signIn, server and await helpers. Navigation is checked by reading the class name of the next
 * started activity instead of running that screen. Time is moved forward explicitly on the main
 * looper. Server state, such as a published version or dropped tokens, is changed before or during
 * a test to steer the screens.
 */
package com.valsalio.didi.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.valsalio.didi.R;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.db.ContactFriendsDB;
import com.valsalio.didi.main.guide.GuidePageActivity;
import com.valsalio.didi.main.guide.GuidePageItemView;
import com.valsalio.didi.main.im.groupchat.CreateGroupChatActivity;
import com.valsalio.didi.main.login.LoginActivity;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;
import org.litepal.LitePal;

import java.time.Duration;

public class MainScreenTest extends StartScreensTest {

    /** The launcher waits 2 s, then shows the guide on a first run, else login or main by the user id. */
    @Test
    public void launcherRoutesByFirstRunAndUser() {
        // With nothing changed, the first launch is expected to lead to the guide.
        assertEquals(GuidePageActivity.class.getName(), launch());
        SpUtil.setFirstTimeLogin(false);
        // With the first-run flag cleared and nobody signed in, the launcher leads to login.
        assertEquals(LoginActivity.class.getName(), launch());
        signIn("alice@example.com");
        assertEquals(MainActivity.class.getName(), launch());
    }

    private String launch() {
        LauncherActivity launcher = start(LauncherActivity.class);
        // Waits until SHOW_MINE holds "true" before moving the clock forward.
        await(() -> "true".equals(Constants.paramGetBean.getSHOW_MINE()));
        // 1500 ms and then 600 ms bracket the 2 s delay: the launcher has not finished at 1.5 s
        // and has finished by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(launcher.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(launcher.isFinishing());
        return nextScreen(launcher);
    }

    /** Three pages; the last one's button ends the first run and opens the login. */
    @Test
    public void guideEndsOnItsLastPage() {
        GuidePageActivity guide = start(GuidePageActivity.class);
        ViewPager pages = guide.findViewById(R.id.guide_page_vp);
        assertEquals(3, pages.getAdapter().getCount());
        // Jumps to the third page without animation; idle then lets the pager lay out its pages.
        pages.setCurrentItem(2, false);
        idle();
        GuidePageItemView last = null;
        // The pager can hold several pages as children, so the page is picked by its visible
        // button rather than by index.
        for (int i = 0; i < pages.getChildCount(); i++) {
            GuidePageItemView page = (GuidePageItemView) pages.getChildAt(i);
            if (page.getGuideButton().getVisibility() == View.VISIBLE) {
                last = page;
            }
        }
        assertNotNull(last);
        click(last.getGuideButton());

        assertFalse(SpUtil.getFirstTimeLogin());
        assertTrue(guide.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextScreen(guide));
    }

    /** The tabs switch the pages and titles; the "+" menu's rows open their screens. */
    @Test
    public void tabsSwitchPagesAndTheMenuOpensScreens() {
        signIn("alice@example.com");
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.pager);
        String[] titles = main.getResources().getStringArray(R.array.main_titles);

        // Pager indexes are contact 1, add 2 and opinion 3, and the title is main_titles at the
        // same index.
        click(main, R.id.rl_tab_opinion);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.iv_tab_opinion).isSelected());
        assertFalse(main.findViewById(R.id.iv_tab_home).isSelected());
        assertEquals(titles[3], main.getTitle().toString());
        click(main, R.id.iv_tab_add);
        assertEquals(2, pager.getCurrentItem());
        // The action bar is hidden on the add page and comes back on the contact page.
        assertFalse(main.getSupportActionBar().isShowing());
        click(main, R.id.rl_tab_contact);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.getSupportActionBar().isShowing());

        // The menu item shows a popup, which is then fetched as the latest one from the
        // application shadow.
        assertTrue(shadowOf(main).clickMenuItem(R.id.main_add));
        PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        ListView rows = findList(popup.getContentView());
        assertEquals(4, rows.getAdapter().getCount());
        // Row 1 opens the group chat creation screen and dismisses the popup.
        rows.performItemClick(null, 1, 1);
        idle();
        assertFalse(popup.isShowing());
        assertEquals(CreateGroupChatActivity.class.getName(), nextScreen(main));
    }

    /**
     * Depth-first search that returns the first ListView found, or null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A forced version published for the app's category shows the upgrade with no way around it. */
    @Test
    public void forcedUpgradeBlocksTheScreen() {
        // The version is put in the stub server before the main screen starts, so the screen's
        // check already finds it.
        server().versions.put("didi_gg", new State.Version(220, 1, base + "/files/didi.apk", "new"));
        signIn("alice@example.com");
        MainActivity main = start(MainActivity.class);

        Dialog upgrade = awaitDialog(R.id.btn_views_upgrade_now);
        // The later button is gone, and onKeyDown returns false for back while the upgrade shows.
        assertEquals(View.GONE, upgrade.findViewById(R.id.btn_views_upgrade_later).getVisibility());
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** A session ended on the server (code 010101) logs the app out: event 500 clears it and opens the login. */
    @Test
    public void anEndedSessionLogsOut() {
        User alice = signIn("alice@example.com");
        ContactFriendsDB friend = new ContactFriendsDB();
        friend.setFriendId("42");
        // A stored friend row, so the test can show that logging out empties the LitePal table.
        friend.save();
        MainActivity main = start(MainActivity.class);
        // Tokens are dropped only after the screen has started, so the request made when the add
        // tab is tapped meets the ended session.
        server().dropTokens(alice);
        click(main, R.id.iv_tab_add);

        await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
        assertEquals("", SpUtil.getUserId());
        assertEquals("", SpUtil.getAccessToken());
        assertTrue(LitePal.findAll(ContactFriendsDB.class).isEmpty());
    }
}
