/*
 * Checks the settings screen. The notification toggle writes its state to SpUtil. Logout clears
 * the stored token and user id and routes through the main screen to the login. A chosen language
 * is saved, applied to the app's configuration and used by screens started afterwards.
 */
package com.valsalio.didi.main.me.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ToggleButton;

import com.valsalio.didi.R;
import com.valsalio.didi.app.MainApp;
import com.valsalio.didi.main.MainActivity;
import com.valsalio.didi.main.login.LoginActivity;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.utils.SpUtil;

import org.junit.Test;

public class SetTest extends MeScreenTest {

    @Test
    public void notificationsAreSwitchedOffAndOn() {
        signIn("alice@example.com");
        SetActivity set = start(SetActivity.class);
        ToggleButton toggle = set.findViewById(R.id.tb_on_or_off);
        // Notifications start switched on after a fresh sign-in.
        assertTrue(toggle.isChecked());
        // Each click flips the toggle, and the stored flag follows it at once with no waiting.
        click(toggle);
        assertFalse(SpUtil.getNotification());
        click(toggle);
        assertTrue(SpUtil.getNotification());
    }

    /** Logging out reaches the main screen, which ends the session and opens the login. */
    @Test
    public void logoutEndsTheSession() {
        signIn("alice@example.com");
        // The main screen is started first because the login start asserted below is read from it,
        // not from the settings screen.
        MainActivity main = start(MainActivity.class);
        SetActivity set = start(SetActivity.class);
        click(set, R.id.btn_logout);

        assertTrue(set.isFinishing());
        // After logout, both reads return an empty string.
        assertEquals("", SpUtil.getAccessToken());
        assertEquals("", SpUtil.getUserId());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenLanguageIsKeptAndApplied() {
        signIn("alice@example.com");
        SetActivity set = start(SetActivity.class);
        click(set, R.id.tv_language_set);
        LanguageSetActivity language = open(set, LanguageSetActivity.class);
        // The language list must be laid out with all three rows before a row can be clicked.
        await(() -> language.findViewById(R.id.recy_view_language).isLaidOut()
                && ((androidx.recyclerview.widget.RecyclerView) language.findViewById(R.id.recy_view_language)).getChildCount() == 3);
        clickText(language.getWindow().getDecorView(), "简体中文");

        assertTrue(language.isFinishing());
        assertEquals("zh", SpUtil.getAppLanguage());
        // The first locale of the app context must switch as well, not just the stored preference.
        assertEquals("zh", MainApp.getContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The finishing screen returns its own request-code constant as the result code.
        assertEquals(LanguageSetActivity.CHANGE_LANGUAGE_REQUEST_CODE, shadowOf(language).getResultCode());
        // A screen opened in the chosen language shows its Chinese texts.
        assertEquals("设置", text(start(SetActivity.class), R.id.tv_title));
    }
}
