/*
 * Covers the invitation card screen: the card shows an invite code and a QR code whose decoded
 * text carries the ids, and its share button opens a dialog whose entries lead to the friend relay
 * screen or to a new post. Tests start the card either from the profile's QR row (following the
 * intent the profile started) or directly with extras, then read the intent the card started.
 * Sharing to a friend is also checked on the server, as a rise in the user's task power.
 */
package com.valsalio.didi.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.valsalio.didi.R;
import com.valsalio.didi.main.contact.RelayContactFriendsActivity;
import com.valsalio.didi.main.me.info.InfoActivity;
import com.valsalio.didi.main.opinion.PostBlogActivity;
import com.valsalio.didi.stubserver.TaskArea;
import com.valsalio.didi.stubserver.User;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class InvitationFriendTest extends MeScreenTest {

    @Before
    public void mayWritePictures() {
        // Writing to external storage is granted before each test because the card's picture is
        // saved to the gallery when it goes to a post.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** From the profile's QR row: the own card, shared to a friend, counts as the share task. */
    @Test
    public void theOwnCardGoesToAFriendAndCountsAsShared() {
        User alice = signIn("alice@example.com");
        InfoActivity info = start(InfoActivity.class);
        click(info, R.id.ll_qr_code);
        // open fails the test unless the profile's last started intent names this class, then
        // starts the card from that intent so its extras carry over.
        InvitationFriendActivity card = open(info, InvitationFriendActivity.class);
        assertEquals(alice.inviteCode, text(card, R.id.tv_invitation_code));
        // The QR image is decoded back to text, so this checks what a scanner would read, not only
        // the label shown.
        assertTrue(qr(card).contains("inviteCode=" + alice.inviteCode + "&userId=" + alice.userId));
        // The power before sharing is kept so the final await can detect the task credit, which
        // the server records asynchronously.
        int power = server().area(TaskArea.class).power(alice.userId);
        click(card, R.id.btn_share_invite_code);
        clickText(dialog(), str(R.string.didi_friend));

        Intent relay = shadowOf(card).getNextStartedActivity();
        assertEquals(RelayContactFriendsActivity.class.getName(), relay.getComponent().getClassName());
        assertTrue(relay.getBooleanExtra("share_card", false));
        assertEquals(alice.userId, relay.getStringExtra("share_card_id"));
        assertEquals(alice.inviteCode, relay.getStringExtra("share_card_invite_code"));
        // Waits until the server's task area reports more power for the user than before the
        // share.
        await(() -> server().area(TaskArea.class).power(alice.userId) > power);
    }

    @Test
    public void thePictureOfTheCardGoesToANewPost() {
        signIn("alice@example.com");
        InvitationFriendActivity card = start(InvitationFriendActivity.class);
        // Must run before the share tap: it registers a stream for the gallery URI ending in /1,
        // so the bytes the card saves land in saved.
        ByteArrayOutputStream saved = nextGalleryPicture(card);
        click(card, R.id.btn_share_invite_code);
        clickText(dialog(), str(R.string.didi_opinion));

        Intent post = shadowOf(card).getNextStartedActivity();
        assertEquals(PostBlogActivity.class.getName(), post.getComponent().getClassName());
        // The post gets the gallery URI of the saved picture, the same one the stream was
        // registered for.
        assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), post.getParcelableExtra("post_file"));
        // A non-empty stream shows the card's bitmap was actually written, not just a URI handed
        // on.
        assertTrue(saved.size() > 0);
    }

    /** A group's card carries the group's id and code instead of the user's. */
    @Test
    public void aGroupCardCarriesTheGroup() {
        signIn("alice@example.com");
        Bundle extras = new Bundle();
        // The type extra switches the card to group mode; the group id, code, member count and
        // name travel as strings.
        extras.putInt(InvitationFriendActivity.INVITE_TYPE_NAME, InvitationFriendActivity.TYPE_GROUP_VALUE);
        extras.putString("groupId", "900001");
        extras.putString("groupCode", "77001234");
        extras.putString("groupNumPeople", "3");
        extras.putString("nickName", "Tea party");
        InvitationFriendActivity card = start(InvitationFriendActivity.class, extras);
        assertEquals("77001234", text(card, R.id.tv_invitation_code));
        assertTrue(qr(card).contains("groupId=900001&groupCode=77001234"));
        click(card, R.id.btn_share_invite_code);
        clickText(dialog(), str(R.string.didi_friend));

        Intent relay = shadowOf(card).getNextStartedActivity();
        // A group card sets the group flag instead of the user card flag, and its id extra holds
        // the group id.
        assertTrue(relay.getBooleanExtra("share_group_card", false));
        assertEquals("900001", relay.getStringExtra("share_card_id"));
    }

    /**
     * Reads the QR drawable as a bitmap and decodes it; the cast assumes the screen set a
     * BitmapDrawable on the image view.
     */
    private static String qr(InvitationFriendActivity card) {
        return CodeUtils.decode(((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_invitation_qr)).getDrawable()).getBitmap());
    }
}
