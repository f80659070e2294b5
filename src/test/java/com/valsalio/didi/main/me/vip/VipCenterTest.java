/*
 * Walks through buying a VIP level. The level grid loads and a 360-day row is picked, and buy
 * opens a currency dialog where BTC is picked. The dialog's buy button starts the payment screen.
 * The test checks the level id, days, currency and amount carried in that intent's extras.
 */
package com.valsalio.didi.main.me.vip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.forgetPwd.bi.OnlinePaymentVipActivity;
import com.valsalio.didi.main.me.MeScreenTest;

import org.junit.Test;

public class VipCenterTest extends MeScreenTest {

    /** The levels are listed (30 days first); buying one asks for a currency, then the payment. */
    @Test
    public void aLevelIsBoughtInTheChosenCurrency() {
        signIn("alice@example.com");
        VipCenterActivity vip = start(VipCenterActivity.class);
        GridView levels = vip.findViewById(R.id.gv_level);
        // The grid fills asynchronously, and twelve entries means the whole list has arrived.
        await(() -> levels.getAdapter().getCount() == 12);
        // The bonus line reads +0% before any level is bought.
        assertEquals("+0%", text(vip, R.id.tv_profit_up_number));
        clickRow(levels, "360" + str(R.string.day));
        click(vip, R.id.btn_buy);
        GridView currencies = awaitDialog(R.id.gv_currency).findViewById(R.id.gv_currency);
        clickRow(currencies, "BTC");
        click(dialog().findViewById(R.id.btn_buy));

        // The payment screen is started from the VIP screen, so its intent is read there.
        Intent pay = shadowOf(vip).getNextStartedActivity();
        assertEquals(OnlinePaymentVipActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("101", pay.getStringExtra("levelId"));
        assertEquals("360", pay.getStringExtra("days"));
        assertEquals("BTC", pay.getStringExtra("currency"));
        assertEquals("0.002", pay.getStringExtra("amount"));
    }
}
