package com.valsalio.didi.main.forgetPwd.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsalio.didi.R;
import com.valsalio.didi.http.HttpUrl;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.model.MineBean;
import com.valsalio.didi.stubserver.MiningArea;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.TaskUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google's map does not render here: no camera, no markers, no place under the camera. These tests
 * follow the app up to that boundary.
 */
public class MiningTest extends StartScreensTest {

    /** Bob, with the power of a sign-in and 100 USDT, opens a mine; answers its id. */
    private String mineOf(User bob, boolean open, String latitude) {
        call(bob, "user/sign/in", Map.of("days", "1"));
        server().credit(bob.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        return call(bob, "comm/v2/mine/open", Map.of("name", "Bob's", "marginCurrency", "USDT", "margin", "10",
                "open", String.valueOf(open), "longitude", "103.85", "latitude", latitude, "power", "2")).getAsString();
    }

    /**
     * The map's numbers, the 4-digit code that joins a private mine (then its page), and on coming
     * back the mine list around the map's centre, which the map would draw.
     */
    @Test
    public void mapJoinsAPrivateMineAndListsMines() throws Exception {
        User bob = account("bob@example.com", "secret123");
        String mine = mineOf(bob, false, "1.333");
        signIn("alice@example.com");
        ActivityController<MapActivity2> c = Robolectric.buildActivity(MapActivity2.class).setup();
        MapActivity2 map = c.get();
        await(() -> text(map, R.id.tv_total_mine).equals("1") && text(map, R.id.tv_power).matches("\\d+"));
        // opening the map is the task "view the mines" (+5 power); the power is read beside it
        assertTrue(text(map, R.id.tv_power).matches("[05]"));
        assertEquals("1", text(map, R.id.tv_team_number));

        click(map, R.id.iv_invite);
        Dialog code = awaitDialog(R.id.pwdEdit);
        ((TextView) code.findViewById(R.id.pwdEdit)).setText(mineCode(bob));
        click(code.findViewById(R.id.tv_go));
        // the map may have asked for the location permission (an intent without a component) meanwhile
        Intent[] started = {null};
        await(() -> {
            Intent i = shadowOf(map).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                started[0] = i;
            }
            return started[0] != null;
        });
        Intent page = started[0];
        assertFalse(code.isShowing());
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HttpUrl.webViewMineDetailUrl + mine, page.getStringExtra("url"));

        c.pause().stop().restart().start().resume();
        await(() -> text(map, R.id.tv_team_number).equals("2"));
        Map<String, MineBean> listed = listed(map);
        await(() -> listed.containsKey(mine));
        assertEquals(0, listed.get(mine).type);
        c.pause().stop().destroy();
    }

    /** The task of the mine list (3010) opens the mine list's page. */
    @Test
    public void mineListTaskOpensItsPage() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TaskUtil.jumpActivity(from, "3010");
        assertEquals(HttpUrl.webViewMineListUrl, shadowOf(from).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    /** The code of a private mine, as its owner sees it in his mine list. */
    private String mineCode(User owner) throws Exception {
        Request request = new Request.Builder().url(base + "/api/comm/mine/mymine?pageNo=1")
                .header("Authorization", (String) owner.extra.get("testToken")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return body.getAsJsonArray("data").get(0).getAsJsonObject().get("pwd").getAsString();
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, MineBean> listed(MapActivity2 map) throws Exception {
        Field f = MapActivity2.class.getDeclaredField("totalMineBeanMap");
        f.setAccessible(true);
        return (Map<String, MineBean>) f.get(map);
    }

    /**
     * The bond currency is picked from the list, its balance fills the bond; without the place
     * under the map's camera the mine is not sent.
     */
    @Test
    public void openMineOffersTheBondAndNeedsTheMapsPlace() {
        User alice = signIn("alice@example.com");
        call(alice, "user/sign/in", Map.of("days", "1"));
        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        OpenMineActivity open = start(OpenMineActivity.class, new Intent(app(), OpenMineActivity.class).putExtra("isOpen", true));
        await(() -> text(open, R.id.tv_use_power).endsWith("5"));

        click(open, R.id.tv_type);
        ListView currencies = shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        await(() -> currencies.getAdapter().getCount() == 3);
        currencies.performItemClick(null, 2, 2);
        assertEquals("USDT", text(open, R.id.et_name));
        await(() -> text(open, R.id.tv_number).equals(app().getString(R.string.mine_canuse_num) + "100.00"));
        click(open, R.id.tv_all);
        assertEquals("100.00", text(open, R.id.et_bond));
        type(open, R.id.et_content, "Alice's");
        click(open, R.id.tv_use_power_all);
        click(open, R.id.tv_submit);

        awaitToast(R.string.map_location_false);
        assertFalse(open.isFinishing());
        assertEquals(0, server().area(MiningArea.class).opened(alice.userId));
        assertEquals(0, new BigDecimal("100").compareTo(server().balance(alice.userId, "1001", "USDT")));
    }

    /** A lone decimal point as the bond is asked for again, and no mine is opened. */
    @Test
    public void openMineAsksForABondInsteadOfALonePoint() {
        User alice = signIn("alice@example.com");
        OpenMineActivity open = start(OpenMineActivity.class, new Intent(app(), OpenMineActivity.class).putExtra("isOpen", true));
        await(() -> !text(open, R.id.tv_use_power).isEmpty());
        click(open, R.id.tv_type);
        ListView currencies = shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        await(() -> currencies.getAdapter().getCount() == 3);
        currencies.performItemClick(null, 2, 2);
        type(open, R.id.et_content, "Alice's");
        type(open, R.id.et_bond, ".");
        click(open, R.id.tv_submit);

        awaitToast(R.string.plese_input_bond);
        assertFalse(open.isFinishing());
        assertEquals(0, server().area(MiningArea.class).opened(alice.userId));
    }
}
