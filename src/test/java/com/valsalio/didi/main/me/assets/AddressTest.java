/*
 * Exercises the withdrawal address book for a currency: adding an address on a picked chain,
 * listing it, deleting it, and checking both screen and server after each step. The book is
 * started with the currency and its chain names, or reached from the currency's web page; the add
 * screen is followed from the book's started intent and its result is delivered back by hand,
 * since no real activity stack runs. Other tests cover an address refused for the chosen chain and
 * an address filled in from the scanner's result.
 */
package com.valsalio.didi.main.me.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsalio.didi.R;
import com.valsalio.didi.main.MyWebViewActivity;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.view.TitleBarView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class AddressTest extends MeScreenTest {

    /**
     * A fixed address string typed into the form and later expected in the book's first row.
     */
    private static final String TRON = "TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE";

    /** An address added on its chain shows in the book and is deleted from it. */
    @Test
    public void anAddressIsAddedListedAndDeleted() {
        User alice = signIn("alice@example.com");
        AddressActivity book = start(AddressActivity.class, usdt());
        // The add screen opens from the title bar's right icon, so the tap goes to that view
        // rather than to an id in the layout.
        click(((TitleBarView) book.findViewById(R.id.tbv_address)).ivRight);
        AddAddressActivity add = open(book, AddAddressActivity.class);
        type(add, R.id.et_address, TRON);
        // The chain is chosen by its visible label; clickText climbs to the nearest clickable
        // parent if the label itself takes no taps.
        clickText(add.getWindow().getDecorView(), "TRC20");
        type(add, R.id.et_msg, "cold wallet");
        click(add, R.id.btn_sure);
        await(add::isFinishing);
        // The finished add screen's result must be handed to the book explicitly, which is what
        // makes the book reload.
        deliver(add, book);

        ListView list = book.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(TRON, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_address)).getText().toString());
        // The server's own address book for USDT is read back to check that the chain picked on
        // screen was stored as the link type.
        JsonObject saved = call(alice, "account/getWithdrawAddressBook", Map.of("currency", "USDT"))
                .getAsJsonObject().getAsJsonArray("rows").get(0).getAsJsonObject();
        assertEquals("TRC20", saved.get("linkType").getAsString());
        // The delete button comes from a fresh row view built by the adapter, which is enough for
        // its click handler to act on row 0.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.ib_del));
        await(() -> list.getAdapter().getCount() == 0);
        // After deletion the server's list must be empty too, not just the screen's.
        assertEquals(0, call(alice, "account/getWithdrawAddressBook", Map.of("currency", "USDT"))
                .getAsJsonObject().getAsJsonArray("rows").size());
    }

    /** The currency's page opens its book, titled with the currency, adding on the server's chains. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theCurrencyPageOpensItsBook() {
        signIn("alice@example.com");
        Bundle extras = new Bundle();
        extras.putString("currency", "USDT");
        extras.putBoolean("detailed", true);
        extras.putString("type", "1001");
        MyWebViewActivity page = start(MyWebViewActivity.class, extras);
        // the two buttons stand side by side, whatever their lines
        assertEquals(page.findViewById(R.id.btn_web_transfer).getTop(), page.findViewById(R.id.btn_web_address).getTop());
        click(page, R.id.btn_web_address);
        // The book is started only after an asynchronous step, so the test waits for an intent
        // before following it.
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        AddressActivity book = open(page, AddressActivity.class);
        TitleBarView title = book.findViewById(R.id.tbv_address);
        // The title is the currency followed by the pickup address string, for example USDT and
        // that label side by side.
        assertEquals("USDT" + str(R.string.pickup_address), title.getTitle());
        click(title.ivRight);
        AddAddressActivity add = open(book, AddAddressActivity.class);
        // Finding the OMNI label shows the chain list reached the add screen; clickText fails the
        // test when no visible view shows it.
        clickText(add.getWindow().getDecorView(), "OMNI");
    }

    @Test
    public void anAddressOfAnotherChainIsRefused() {
        signIn("alice@example.com");
        AddAddressActivity add = start(AddAddressActivity.class, usdt());
        type(add, R.id.et_address, "0x52908400098527886E0F7030069857D2E4169EE7");
        clickText(add.getWindow().getDecorView(), "TRC20");
        click(add, R.id.btn_sure);

        // The awaited toast names the currency, the chain and the address refused.
        awaitToast("not a USDT TRC20 address: 0x52908400098527886E0F7030069857D2E4169EE7");
        assertFalse(add.isFinishing());
    }

    /** The scanner (the camera is the boundary here) hands back the address read. */
    @Test
    public void aScannedAddressFillsTheField() {
        signIn("alice@example.com");
        // The camera permission is granted first so tapping the scan icon starts the scanner
        // instead of asking for it.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA);
        AddAddressActivity add = start(AddAddressActivity.class, usdt());
        click(add, R.id.iv_scan);
        ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(QRCodeScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Stands in for what the scanner returns: a result type and the string it read.
        Intent read = new Intent().putExtra("result_type", 1).putExtra("result_string", TRON);
        // The result goes straight to the add screen, which must put the string into the address
        // field.
        shadowOf(add).receiveResult(scan.intent, Activity.RESULT_OK, read);

        assertEquals(TRON, text(add, R.id.et_address));
    }

    /**
     * The extras a book or add screen needs: the currency and its chain names, which is where the
     * TRC20 and OMNI labels come from.
     */
    private static Bundle usdt() {
        Bundle extras = new Bundle();
        extras.putString("currency", "USDT");
        extras.putStringArrayList("chainName", new ArrayList<>(Arrays.asList("ERC20", "TRC20", "OMNI")));
        return extras;
    }
}
