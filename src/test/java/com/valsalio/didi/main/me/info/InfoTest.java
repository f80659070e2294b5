/*
 * Covers the personal info screen. The avatar comes from an album picture, and the sex is chosen
 * from a dialog list. The nickname and the signature are both edited in one shared edit screen.
 * Each change is checked on the User record and, where shown, on the info screen. The edit
 * screen's result is delivered back before the info screen's text is read.
 */
package com.valsalio.didi.main.me.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;

public class InfoTest extends MeScreenTest {

    @Test
    public void anAlbumPictureBecomesTheAvatar() {
        User alice = signIn("alice@example.com");
        // Storage permission is granted before the album flow starts.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InfoActivity a = start(InfoActivity.class);
        click(a, R.id.ll_change_head_img);
        clickText(dialog(), str(R.string.select_from_album));
        // Returns "me.png" as the album result. The upload then sets headImg asynchronously, hence
        // the waits below.
        pickPicture(a, 188, "me.png");

        await(() -> alice.headImg != null);
        // The stored image reference must lead back to the name of the picked file.
        assertEquals("me.png", storedName(alice.headImg));
        // The locally saved user bean must also catch up with the head image the server holds.
        await(() -> alice.headImg.equals(SpUtil.readUserBean().getHeadImg()));
    }

    @Test
    public void theSexIsChosenFromTheList() {
        User alice = signIn("alice@example.com");
        InfoActivity a = start(InfoActivity.class);
        // With no sex set, the row reads "please choose".
        assertEquals(str(R.string.please_choose), text(a, R.id.tv_sex));
        click(a, R.id.ll_sex);
        clickText(dialog(), str(R.string.female));

        await(() -> text(a, R.id.tv_sex).equals(str(R.string.female)));
        // Choosing female stores gender 2.
        assertEquals(2, alice.gender);
    }

    @Test
    public void theNicknameIsChangedAndShown() {
        User alice = signIn("alice@example.com");
        InfoActivity a = start(InfoActivity.class);
        click(a, R.id.ll_nickname);
        ChangeNicknameActivity edit = open(a, ChangeNicknameActivity.class);
        type(edit, R.id.et_content, "Queen Alice");
        click(edit, R.id.btn_save);
        await(edit::isFinishing);
        // Delivers the edit screen's result to the info screen before its nickname text is read.
        deliver(edit, a);

        assertEquals("Queen Alice", alice.nickName);
        assertEquals("Queen Alice", text(a, R.id.tv_nickname));
    }

    @Test
    public void theSignatureIsChangedAndShown() {
        User alice = signIn("alice@example.com");
        InfoActivity a = start(InfoActivity.class);
        click(a, R.id.tv_click_personal_signature);
        // The signature row opens the same edit screen class as the nickname row.
        ChangeNicknameActivity edit = open(a, ChangeNicknameActivity.class);
        type(edit, R.id.et_content, "Down the rabbit hole");
        click(edit, R.id.btn_save);
        await(edit::isFinishing);
        deliver(edit, a);

        assertEquals("Down the rabbit hole", alice.personalSign);
        assertEquals("Down the rabbit hole", text(a, R.id.tv_personal_signature));
    }
}
