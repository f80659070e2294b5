package com.valsalio.didi.main.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.view.WaterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class HomeTabTest extends StartScreensTest {

    /** The home tab as the app opens it after a new key (MainActivity's page 2), with a funded pool. */
    private WaterView homeTab(MainActivity[] main) {
        server().params.put("BLOCK_POOL_BTC", "0.01");
        Bundle extras = new Bundle();
        extras.putInt(MainActivity.JUMP_FRAGMENT_NAME, 2);
        main[0] = start(MainActivity.class, extras);
        WaterView water = main[0].findViewById(R.id.water_view);
        await(() -> water.getChildCount() == 5);
        return water;
    }

    private BigDecimal miningBtc(User u) {
        return server().balance(u.userId, "1002", "BTC");
    }

    /** The operator's activity banners show as rows of their own height. */
    @Test
    public void activitiesShowAtTheirHeight() {
        server().params.put("BANNER_3_1", "Spring|");
        server().params.put("BANNER_3_2", "Summer|");
        signIn("alice@example.com");
        MainActivity[] main = new MainActivity[1];
        homeTab(main);
        ListView list = main[0].findViewById(R.id.lv_activity);
        await(() -> list.getAdapter().getCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(list.getMeasuredHeight() >= 240 * app().getResources().getDisplayMetrics().density);
    }

    /** A tapped reward goes to the mining account and leaves the tab; shown again, four are left. */
    @Test
    public void aRewardIsCollected() {
        User alice = signIn("alice@example.com");
        MainActivity[] main = new MainActivity[1];
        WaterView water = homeTab(main);
        click(water.getChildAt(0));

        await(() -> "+0.00001000 BTC".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new BigDecimal("0.00001").compareTo(miningBtc(alice)));
        click(main[0], R.id.rl_tab_contact);
        click(main[0], R.id.iv_tab_add);
        await(() -> water.getChildCount() == 4);
    }

    /** Two taps before the answer: the server pays the block once and refuses the second. */
    @Test
    public void aRewardIsPaidOnce() {
        User alice = signIn("alice@example.com");
        WaterView water = homeTab(new MainActivity[1]);
        View drop = water.getChildAt(0);
        drop.performClick();
        drop.performClick();

        await(() -> server().ledger(alice.userId).size() == 1 && ShadowToast.shownToastCount() == 2);
        assertEquals(0, new BigDecimal("0.00001").compareTo(miningBtc(alice)));
    }
}
