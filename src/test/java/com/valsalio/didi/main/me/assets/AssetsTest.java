/*
 * Checks the wallet screen against balances credited on the stub server and a USD price table kept
 * in a static map. The totals are worked out from balance times price, per account type and
 * overall, plus an equivalent in BTC; rows open the currency's detail page. The list also filters
 * out zero balances and by a search text, and a toggle masks the sums. The price map is static, so
 * it is cleared before each test and again after it.
 */
package com.valsalio.didi.main.me.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.valsalio.didi.R;
import com.valsalio.didi.config.Constants;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.model.RateBean;
import com.valsalio.didi.stubserver.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

public class AssetsTest extends MeScreenTest {

    /** The USD prices that the main screen loads at the start (the server's table). */
    @Before
    public void prices() {
        // The price map outlives a test, so it is cleared before filling so that no earlier prices
        // stay.
        Constants.currencyPriceMap.clear();
        price("BTC", "60000");
        price("ETH", "3000");
        price("USDT", "1");
    }

    @After
    public void forgetPrices() {
        Constants.currencyPriceMap.clear();
    }

    @Test
    public void theWalletShowsBalancesAndTheirValue() {
        User alice = signIn("alice@example.com");
        // Type 1001 is the asset account and 1002 the mining account, as the two account values
        // below show.
        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        server().credit(alice.userId, "1002", "BTC", new BigDecimal("0.01"), "test deposit");
        AssetsActivity a = start(AssetsActivity.class);

        // Total value is 100 × 1 for USDT plus 0.01 × 60000 for BTC, so 700 dollars.
        await(() -> text(a, R.id.tv_rmb).equals("≈$700.00"));
        assertEquals("≈$100.00", text(a, R.id.tv_asset_account_value));
        assertEquals("≈$600.00", text(a, R.id.tv_mining_account_value));
        // The total in BTC is 700 / 60000 = 0.0116666…, shown rounded to eight decimals.
        assertEquals("0.01166667", text(a, R.id.tv_btc));
        ListView list = a.findViewById(R.id.lv_assets);
        clickRow(list, "USDT");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("USDT", detail.getStringExtra("currency"));
        // The detail page gets the currency, the account type of the row and the detailed flag.
        assertEquals("1001", detail.getStringExtra("type"));
        assertTrue(detail.getBooleanExtra("detailed", false));
    }

    @Test
    public void zeroBalancesHideTheSearchFiltersAndTheSumsMask() {
        User alice = signIn("alice@example.com");
        server().credit(alice.userId, "1001", "USDT", new BigDecimal("100"), "test deposit");
        AssetsActivity a = start(AssetsActivity.class);
        ListView list = a.findViewById(R.id.lv_assets);
        // The wallet lists three rows before any filter; only USDT has a balance here.
        await(() -> list.getAdapter().getCount() == 3);
        click(a, R.id.tv_hide_balance_0);
        // Hiding zero balances leaves only the USDT row.
        assertEquals(1, list.getAdapter().getCount());
        type(a, R.id.tv_search_currency, "bt");
        // The search applies on top of the zero filter: "bt" would match BTC, but that row is
        // already hidden, so nothing is left.
        assertEquals(0, list.getAdapter().getCount());
        click(a, R.id.iv_show_or_hide_money);
        // The mask replaces both sums with three asterisks.
        assertEquals("***", text(a, R.id.tv_btc));
        assertEquals("***", text(a, R.id.tv_rmb));
    }

    /**
     * Puts a USD rate for the currency into the shared price map under the currency's name, with
     * the rate given as a string.
     */
    private static void price(String currency, String usd) {
        RateBean rate = new RateBean();
        rate.setType("1");
        rate.setBaseCurrency(currency);
        rate.setObjCurrency("USD");
        rate.setRate(usd);
        Constants.currencyPriceMap.put(currency, rate);
    }
}
