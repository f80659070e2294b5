/*
 * Tests the about screen's version check against versions put into the server state. In one test a
 * newer build is offered, its file stored on the server, and the downloaded package is expected to
 * be started for installing. In the other the offered version is not newer, so the upgrade button
 * stays disabled and the privacy page loads in a dialog web view.
 */
package com.valsalio.didi.main.me.safeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.valsalio.didi.R;
import com.valsalio.didi.main.me.MeScreenTest;
import com.valsalio.didi.stubserver.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AboutTest extends MeScreenTest {

    /** A newer version is offered, downloaded and handed to the installer. */
    @Test
    public void aNewerVersionIsDownloadedForTheInstaller() {
        // Stores a four-byte package file, whose id and name form the download path given with the
        // version below.
        State.StoredFile apk = server().storeFile("server", "didi-2.2.0.apk", null, new byte[]{'P', 'K', 3, 4});
        server().versions.put("", new State.Version(220, 0, base + "/files/" + apk.id + "/" + apk.name, "Faster chats"));
        AboutDiDiActivity a = start(AboutDiDiActivity.class);
        // The button is enabled only once the check has answered, so the click waits for it.
        await(() -> a.findViewById(R.id.btn_checkout_upload).isEnabled());
        click(a, R.id.btn_checkout_upload);
        click(dialog().findViewById(R.id.btn_views_upgrade_now));

        // The download must finish before the install intent starts, so the test waits for a
        // started activity.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The intent's type is the Android package MIME type, which hands the file to the
        // installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** Nothing newer than 2.1.0: no upgrade; the privacy page still opens. */
    @Test
    public void theCurrentVersionIsTheLatest() {
        // Version 210 matches the 2.1.0 named above, so it is not offered as an upgrade.
        server().versions.put("", new State.Version(210, 1, base + "/files/1/old.apk", "Old"));
        AboutDiDiActivity a = start(AboutDiDiActivity.class);
        await(() -> a.findViewById(R.id.tv_latest_version).getVisibility() == View.VISIBLE);
        assertFalse(a.findViewById(R.id.btn_checkout_upload).isEnabled());
        click(a, R.id.btn_user_agreement);
        WebView page = dialog().findViewById(R.id.webview_agreement);
        // Only the prefix up to the language query is checked, and the value after it is not fixed
        // by this test.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://privacy.example/#/staticpage/privacy?language="));
    }
}
