/*
 * Opens the personal QR card with the nickname, invite code and an empty signature passed as
 * extras, then checks the texts it shows. It decodes the QR image to confirm the link carries the
 * invite code and the user id. Finally it saves the card to the gallery and checks the bytes
 * written and the display name of the inserted media row.
 */
package com.valsalio.didi.main.me.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class MyQRCodeTest extends MeScreenTest {

    /** The card shows the user and a QR code of the invitation link; it can be saved. */
    @Test
    public void showsTheCodeOfTheInvitationAndSavesIt() {
        User alice = signIn("alice@example.com");
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle extras = new Bundle();
        extras.putString("nickName", "alice");
        extras.putString("inviteCode", alice.inviteCode);
        // An empty signature is expected to show the no-sign placeholder.
        extras.putString("personalSign", "");
        MyQRCodeActivity a = start(MyQRCodeActivity.class, extras);

        assertEquals("alice", text(a, R.id.tv_nick_name));
        assertTrue(text(a, R.id.tv_per_pass_code).contains(alice.inviteCode));
        assertEquals(str(R.string.no_sign), text(a, R.id.tv_per_sign));
        // Decodes the bitmap actually shown, so the check covers the drawn code and not just its
        // source string.
        String link = CodeUtils.decode(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        assertTrue(link, link.contains("inviteCode=" + alice.inviteCode + "&userId=" + alice.userId));

        // The capture stream is obtained before the save click, so the bytes written by the save
        // land in it.
        ByteArrayOutputStream saved = nextGalleryPicture(a);
        click(a, R.id.btn_save_photo);
        assertTrue(saved.size() > 0);
        // The first insert into the content resolver carries a file name built from the nickname
        // and a string resource.
        assertEquals("alice" + str(R.string.charge_currency) + ".png", shadowOf(a.getContentResolver()).getInsertStatements()
                .get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }
}
