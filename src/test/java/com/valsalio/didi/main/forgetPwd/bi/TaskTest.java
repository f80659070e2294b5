package com.valsalio.didi.main.forgetPwd.bi;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.StartScreensTest;
import com.valsalio.didi.main.me.bindMobile.BindMobileActivity;
import com.valsalio.didi.stubserver.TaskArea;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class TaskTest extends StartScreensTest {

    /** The task centre as it opens: the layout reads "Sign in" until the server's state arrives. */
    private TaskActivity taskCentre() {
        return start(TaskActivity.class);
    }

    /** Day 1 of the streak gives its power once; the screen then shows the day as signed. */
    @Test
    public void signInCountsTheDayOnce() {
        User alice = signIn("alice@example.com");
        TaskActivity task = taskCentre();
        click(task, R.id.tv_daily_sign);
        Dialog done = awaitDialog(R.id.tv_get_power);
        assertEquals("+5", ((TextView) done.findViewById(R.id.tv_get_power)).getText().toString());
        click(done.findViewById(R.id.iv_close));
        assertEquals(app().getString(R.string.signed), text(task, R.id.tv_daily_sign));
        click(task, R.id.tv_daily_sign);

        TaskActivity again = taskCentre();
        await(() -> text(again, R.id.tv_daily_sign).equals(app().getString(R.string.signed)));
        assertEquals(5, server().area(TaskArea.class).power(alice.userId));
    }

    /** Signed on another phone meanwhile: the server's refusal is shown, no second power. */
    @Test
    public void secondSignInOfTheDayIsRefused() {
        User alice = signIn("alice@example.com");
        TaskActivity task = taskCentre();
        call(alice, "user/sign/in", Map.of("days", "1"));
        click(task, R.id.tv_daily_sign);

        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("signed in today already", ShadowToast.getTextOfLatestToast());
        assertEquals(5, server().area(TaskArea.class).power(alice.userId));
    }

    /** The card offers the first open task of the server's list; a tap opens its screen. */
    @Test
    public void theRecommendedTaskOpensItsScreen() {
        User alice = signIn("alice@example.com");
        alice.headImg = "face.png";
        alice.personalSign = "hello";
        TaskActivity task = taskCentre();
        await(() -> text(task, R.id.tv_task_name).equals("Bind a mobile number"));
        click(task, R.id.tv_task_name);
        assertEquals(BindMobileActivity.class.getName(), nextScreen(task));
    }

    /** Without VIP the levels are offered, 30 days first; buying asks for a currency, then pays. */
    @Test
    public void vipLevelsLeadToThePayment() {
        signIn("alice@example.com");
        TaskActivity task = taskCentre();
        GridView levels = task.findViewById(R.id.gv_level);
        await(() -> levels.getAdapter() != null && levels.getAdapter().getCount() == 12);
        levels.performItemClick(null, 2, 2);
        idle();
        assertEquals(app().getString(R.string.buy_level_day, "VIP2", "30" + app().getString(R.string.day)), text(task, R.id.btn_buy));
        click(task, R.id.btn_buy);
        GridView currencies = awaitDialog(R.id.gv_currency).findViewById(R.id.gv_currency);
        await(() -> currencies.getAdapter().getCount() == 2);
        currencies.performItemClick(null, 1, 1);
        idle();
        click(awaitDialog(R.id.gv_currency).findViewById(R.id.btn_buy));

        OnlinePaymentVipActivity pay = open(task, OnlinePaymentVipActivity.class);
        assertEquals("0.0006", text(pay, R.id.tv_buy_number));
        assertEquals("BTC", text(pay, R.id.tv_buy_currency));
    }
}
