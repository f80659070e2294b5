package com.valsalio.didi.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.testing.AppTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the tests of the "me" screens share: starting screens, typing, tapping, results. */
public abstract class MeScreenTest extends AppTest {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void forgetTheTestBefore() {
        tookTime();
    }

    /** The picker takes no second tap within 0.8 s: a user is slower than a test. */
    private static void tookTime() {
        setStatic(DoubleUtils.class, "lastClickTime", 0L);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Screens registered with EventBus would hear the next test's events: close them all. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // closed already
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Bundle extras) {
        Intent intent = new Intent(app(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(type, intent);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, (Bundle) null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Starts the screen that the given one asked for last, checking its class. */
    protected <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return start(type, intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a view as a user can: it must be visible and enabled. */
    protected static void click(View v) {
        assertTrue("not enabled: " + v, v.isEnabled() && v.getVisibility() == View.VISIBLE);
        v.performClick();
        idle();
    }

    protected static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Taps the view showing the text (or the clickable row holding it) under the root. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            fail("no view shows " + text);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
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

    /** Taps the row of a list that shows the text, as a tap on the list does. */
    protected static void clickRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no row shows " + text);
    }

    /** A picture file as a picker returns it (a PNG of one pixel). */
    protected static LocalMedia picture(String name) {
        File f = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(f.getPath());
        return media;
    }

    /** Answers the picker the screen started last with the picture. */
    protected static void pickPicture(Activity a, int requestCode, String name) {
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, picker.requestCode);
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picture(name)))));
        idle();
        tookTime();
    }

    /** Catches the next picture that the screen saves in the gallery (no media store runs here). */
    protected static ByteArrayOutputStream nextGalleryPicture(Activity a) {
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), out);
        return out;
    }

    /** The name under which the server keeps the file at the URL it gave. */
    protected static String storedName(String url) {
        return server().file(url.split("/files/")[1].split("/")[0]).name;
    }

    protected static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** The dialog holding the view, once it is shown. */
    protected static View awaitDialog(int viewId) {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(viewId) != null;
        });
        return dialog();
    }

    protected static String str(int res) {
        return app().getString(res);
    }

    protected static void assertToast(String text) {
        assertTrue("no toast: " + text, ShadowToast.showedToast(text));
    }

    protected static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result to the screen that started it. */
    protected static void deliver(Activity child, Activity parent) {
        assertTrue("still open: " + child, child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The code the server sent to the address, once it is there. */
    protected static String codeFor(String target) {
        await(() -> server().lastCode(target) != null);
        return server().lastCode(target);
    }

    /** A signed-in account that was registered with a mobile number and has no email. */
    protected User signInMobileOnly(String mobile) {
        User u = account(mobile + "@example.com", "secret123");
        u.email = null;
        u.mobile = mobile;
        return signIn(u);
    }
}
