package com.valsalio.didi.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valsalio.didi.R;
import com.valsalio.didi.main.LauncherActivity;
import com.valsalio.didi.main.guide.GuidePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The host's part of a start, as a phone does it: Robolectric creates app.MainApp from the
 * manifest, this starts the launcher activity, lets its two-second timer run, says which screen
 * opened and saves a picture of it. The app's data is kept between starts in the folder
 * -Dstart.dir (shared_prefs), so the guide opens on a first start and, once the guide's last
 * button has been pressed (which this does, as a new user does), the login screen after it.
 * Not one of the tests: it runs only with `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    private final File dir = new File(System.getProperty("start.dir", "target/start"));
    private final Application app = RuntimeEnvironment.getApplication();
    private final File prefs = new File(app.getDataDir(), "shared_prefs");
    private final File kept = new File(dir, "app-data/shared_prefs");

    @Test
    public void start() throws IOException {
        restore();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Activity screen = open(launcher);
        if (screen instanceof GuidePageActivity) {
            ViewPager pager = screen.findViewById(R.id.guide_page_vp);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            View page = pager.getChildAt(pager.getChildCount() - 1);
            page.findViewById(R.id.guide_page_button).performClick();
            System.out.println("Pressed the guide's last button, as a new user does.");
            open(screen);
        }
        keep();
    }

    /** Starts the activity that the given one asked for, then says which it is and pictures it. */
    private Activity open(Activity from) throws IOException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " opened no screen");
        }
        Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File(dir, screen.getClass().getSimpleName() + ".png");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened: " + screen.getClass().getSimpleName() + " (picture: " + file.getAbsolutePath() + ")");
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts back the data of earlier starts; MODE_MULTI_PROCESS makes loaded preferences reread. */
    private void restore() throws IOException {
        File[] files = kept.listFiles();
        if (files == null) {
            return;
        }
        prefs.mkdirs();
        for (File f : files) {
            Files.copy(f.toPath(), new File(prefs, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            String name = f.getName().replaceFirst("\\.xml$", "");
            app.getSharedPreferences(name, Context.MODE_MULTI_PROCESS).getAll();
        }
    }

    private void keep() throws IOException {
        File[] files = prefs.listFiles();
        if (files == null) {
            return;
        }
        kept.mkdirs();
        for (File f : files) {
            Files.copy(f.toPath(), new File(kept, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
