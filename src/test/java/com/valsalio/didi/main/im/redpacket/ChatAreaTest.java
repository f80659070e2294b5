/*
 * Test base that seeds the stub server through call() and then checks what the app shows. Groups,
 * friendships, funded payers and packet ids are set up or fetched as a given user, and ids are
 * read out of the JSON replies. Balances are read straight from server(). The dialog helpers first
 * idle the main looper so pending show() calls run, then search the newest dialog's view tree for
 * an exact text.
 */
package com.valsalio.didi.main.im.redpacket;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valsalio.didi.stubserver.State;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.testing.AppTest;

import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.Map;

/** What the group and red packet tests share: groups, friends and payers on the server, dialogs. */
public abstract class ChatAreaTest extends AppTest {

    protected String group(User owner, String name) {
        // The reply must be an object with a groupId field; tests pass this id on to join() and to
        // the chat screen.
        return call(owner, "contracts/api/group/createGroup", Map.of("groupName", name, "groupStatus", "1"))
                .getAsJsonObject().get("groupId").getAsString();
    }

    protected void join(User member, String gid) {
        call(member, "contracts/api/group/addGroupByQr", Map.of("groupId", gid));
    }

    protected JsonObject groupData(User as, String gid) {
        return call(as, "contracts/api/group/queryGroupByGroupId", Map.of("groupId", gid)).getAsJsonObject();
    }

    protected void befriend(User a, User b) {
        // The request id exists only after a's add call, so b's updateSimple must come second and
        // must carry it.
        String id = call(a, "contracts/api/friendsapply/add", Map.of("friendId", b.userId)).getAsJsonObject().get("id").getAsString();
        call(b, "contracts/api/friendsapply/updateSimple", Map.of("id", id, "applyStatus", "1"));
    }

    /** A user with the fund password 123456 and an asset balance in USDT. */
    protected User payer(String email, String usdt) {
        User u = account(email, "secret123");
        // Sets the hash on the stub user object directly; tests then type or send the same
        // "123456".
        u.fundPasswordMd5 = State.md5("123456");
        // Funds account "1001" in USDT; a non-numeric amount string throws NumberFormatException
        // here.
        server().credit(u.userId, "1001", "USDT", new BigDecimal(usdt), "test deposit");
        return u;
    }

    /** The red packet the user sent last. */
    protected String lastPacket(User sender) {
        // Takes the first element of rows; if the sender has no record, get(0) throws instead of
        // returning null.
        return call(sender, "redpacket/record/myRedPacketRecord", Map.of()).getAsJsonObject()
                .getAsJsonArray("rows").get(0).getAsJsonObject().get("redPacketId").getAsString();
    }

    protected static void assertBalance(String expected, User u) {
        BigDecimal held = server().balance(u.userId, "1001", "USDT");
        // compareTo ignores scale, so an expected "90" matches a held 90.00000000, where equals
        // would fail.
        if (new BigDecimal(expected).compareTo(held) != 0) {
            throw new AssertionError("balance of " + u.email + ": expected " + expected + " but was " + held);
        }
    }

    protected static boolean dialogShows(String text) {
        // Runs queued main-thread work so a dialog shown by a post is already the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // False when there is no dialog, when it is dismissed, or when no TextView carries exactly
        // this text.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    /** Taps the control showing this text in the dialog on top. */
    protected static void tap(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View v = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", v);
        // The matched TextView is often only a label, so this climbs to the nearest ancestor with
        // a click listener; if none has one, it stops at the root and clicks that.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View find(View v, String text) {
        // Exact match against the shown CharSequence, not a substring; the search is depth first,
        // so the first match in child order wins.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
