/*
 * Drives the post-writing screen under Robolectric and checks what reaches the server. Each test
 * signs in, then types text with write, then works the photo sheet, the tag picker and the
 * visibility picker. Each child screen's result is handed back to the posting screen by hand with
 * receiveResult. Sending finishes on another thread, so the checks poll the server's post list
 * with await until the expected count appears. tapSheet and find search the latest dialog's view
 * tree for a sheet entry and tap it by its label.
 */
package com.valsalio.didi.main.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lqr.imagepicker.bean.ImageItem;
import com.lqr.imagepicker.ui.ImageGridActivity;
import com.valsalio.didi.R;
import com.valsalio.didi.stubserver.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

public class PostBlogTest extends OpinionAppTest {

    /**
     * Builds a fully set-up posting screen and fills its text box; every test here signs in before
     * calling it.
     */
    private static PostBlogActivity write(String text) {
        PostBlogActivity p = Robolectric.buildActivity(PostBlogActivity.class).setup().get();
        ((EditText) p.findViewById(R.id.post_content)).setText(text);
        return p;
    }

    /** Taps the entry of the sheet that is showing whose label is this text. */
    private static void tapSheet(String label) {
        // Idles first so that the sheet opened by the preceding click is showing and is the latest
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Measures and lays out the sheet by hand in a frame exactly 1080 wide and at most 1920
        // high, then uses the measured height, so its views have sizes before one is clicked.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 1080, sheet.getMeasuredHeight());
        // find returns null when no label matches, and the loop below then fails on that null
        // instead of giving a clear message.
        View v = find(sheet, label);
        // The matching TextView need not be the clickable view, so this climbs through parents
        // until one has a click listener, which is the row holding the label.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idles again so the click's effects, such as starting the picker, are in place before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, children in order, and the first match wins; the text must match exactly, so a
     * label with extra spaces or another case is not found.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The ViewGroup check sits in the loop condition, so a plain View that does not match
        // falls straight through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), label);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** Picks these pictures in the album; answers the picker's request. */
    private static Intent pickFromAlbum(PostBlogActivity p, String... names) {
        // Opens the photo sheet, picks the album entry and answers the picker with the paths that
        // picture(name) gives. The returned intent lets callers check the extras the picker was
        // started with.
        p.findViewById(R.id.iv_post_photo).performClick();
        tapSheet(p.getString(R.string.select_from_album));
        ShadowActivity.IntentForResult picker = shadowOf(p).getNextStartedActivityForResult();
        // Fails unless the album entry started the image grid for a result.
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : names) {
            picked.add(new ImageItem(picture(name).getPath()));
        }
        // Hands the chosen items to the posting screen's result handler under "extra_result_items"
        // with RESULT_OK.
        shadowOf(p).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("extra_result_items", picked));
        return picker.intent;
    }

    /**
     * Returns the first row of the user's own post list. It throws on an empty list, so call it
     * only after await has seen a post.
     */
    private JsonObject newest(User u) {
        return call(u, "perspective/invitation/getInvitationListPage", Map.of("userInfoId", u.userId))
                .getAsJsonObject().getAsJsonArray("rows").get(0).getAsJsonObject();
    }

    @Test
    public void postWithTwoPicturesATagForFollowersOnly() {
        User alice = signIn("alice@example.com");
        PostBlogActivity p = write("my trip");
        pickFromAlbum(p, "a.png", "b.png");
        // The image list's adapter holds exactly the two pictures, so the picker result was read.
        assertEquals(2, ((RecyclerView) p.findViewById(R.id.ImgList)).getAdapter().getItemCount());

        p.findViewById(R.id.ll_select_tag).performClick();
        PostTagSelectActivity tags = next(p, PostTagSelectActivity.class);
        RecyclerView tagList = tags.findViewById(R.id.tag_list);
        // Tag rows load from the server; the test waits for all eight before tapping the one at
        // position 1, whose title is "Travel".
        await(() -> rows(tagList) == 8);
        item(tagList, 1, R.id.tv_title).performClick();
        // The tag screen's result is read after the back press and carried to the posting screen,
        // code and intent alike.
        tags.onBackPressed();
        shadowOf(p).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("Travel", text(p.findViewById(R.id.tv_select_tag)));

        p.findViewById(R.id.item_post_permission).performClick();
        PostPermissionActivity who = next(p, PostPermissionActivity.class);
        // Picking the subscription entry sets the permission screen's result, which is passed back
        // in the same way.
        who.findViewById(R.id.cl_subscription).performClick();
        shadowOf(p).receiveResult(who.getIntent(), shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());

        p.findViewById(R.id.iv_title_right).performClick();
        // Polls until the server counts exactly one post.
        await(() -> call(alice, "perspective/invitation/getInvitationListPage", Map.of()).getAsJsonObject().get("totalRow").getAsInt() == 1);
        JsonObject post = newest(alice);
        assertEquals("my trip", post.get("content").getAsString());
        assertEquals(2, post.getAsJsonArray("picShortObjs").size());
        // The tag at position 1 is stored as label id "2". The subscription choice and the post's
        // origin are pinned to these codes.
        assertEquals("2", post.get("invitationLabelIds").getAsString());
        assertEquals("6009-002", post.get("limitsOfAuthority").getAsString());
        assertEquals("6013-0001", post.get("origin").getAsString());

        // The screen closes after its "sent" tip has shown for a while.
        await(() -> {
            // Each round moves the main looper's clock 500 ms so that the delayed close can run;
            // await still gives up after 15 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return p.isFinishing();
        });
        // The screen closes with RESULT_OK, the result the square feed reloads on.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void aPhotoFromTheCameraIsPosted() {
        // Grants the camera permission on the application's shadow before the flow, so the camera
        // entry can start a capture.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA);
        User alice = signIn("alice@example.com");
        PostBlogActivity p = write("snap");
        p.findViewById(R.id.iv_post_photo).performClick();
        tapSheet(p.getString(R.string.camera));
        ShadowActivity.IntentForResult camera = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes its photo where it was told and answers without data.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Supplies a picture under the output Uri's last path segment. The result carries null
        // data, so the screen has to find the photo by the output path it chose.
        picture(output.getLastPathSegment());
        shadowOf(p).receiveResult(camera.intent, Activity.RESULT_OK, null);

        p.findViewById(R.id.iv_title_right).performClick();
        await(() -> call(alice, "perspective/invitation/getInvitationListPage", Map.of()).getAsJsonObject().get("totalRow").getAsInt() == 1);
        // The single camera photo becomes the post's only picture.
        assertEquals(1, newest(alice).getAsJsonArray("picShortObjs").size());
    }

    @Test
    public void blankTextSendsNothing() {
        User alice = signIn("alice@example.com");
        // Three spaces count as blank text.
        PostBlogActivity p = write("   ");
        p.findViewById(R.id.iv_title_right).performClick();
        // After 1.5 s of looper time the screen must still be open and the server must hold no
        // post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(!p.isFinishing());
        assertEquals(0, call(alice, "perspective/invitation/getInvitationListPage", Map.of()).getAsJsonObject().get("totalRow").getAsInt());
    }

    @Test
    public void theAlbumOffersOnlyTheFreePlacesOfNine() {
        signIn("alice@example.com");
        PostBlogActivity p = write("many");
        // The first opening offers all 9 places. After four pictures the second asks for 9 − 4 =
        // 5, and five more fill all nine.
        Intent first = pickFromAlbum(p, "1.png", "2.png", "3.png", "4.png");
        assertEquals(9, first.getIntExtra("extra_select_limit", -1));
        Intent second = pickFromAlbum(p, "5.png", "6.png", "7.png", "8.png", "9.png");
        assertEquals(5, second.getIntExtra("extra_select_limit", -1));

        // With nine pictures, another tap shows the limit toast, formatted with "9".
        p.findViewById(R.id.iv_post_photo).performClick();
        assertEquals(p.getString(R.string.select_max_pic, "9"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atMostThreeTagsArePicked() {
        signIn("alice@example.com");
        PostBlogActivity p = write("tags");
        p.findViewById(R.id.ll_select_tag).performClick();
        PostTagSelectActivity tags = next(p, PostTagSelectActivity.class);
        RecyclerView tagList = tags.findViewById(R.id.tag_list);
        await(() -> rows(tagList) == 8);
        // Taps positions 0 to 3. Only three tags can be held, so position 3 is refused: 0, 1 and 2
        // stay chosen. Untapping 0 leaves 1 and 2, and tapping 4 gives 1, 2 and 4.
        for (int i = 0; i < 4; i++) {
            item(tagList, i, R.id.tv_title).performClick();
        }
        // A chosen tag is chosen off again by a second tap.
        item(tagList, 0, R.id.tv_title).performClick();
        item(tagList, 4, R.id.tv_title).performClick();
        tags.onBackPressed();
        shadowOf(p).receiveResult(tags.getIntent(), shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The chosen names are joined by three spaces.
        assertEquals("Travel   Food   Crypto", text(p.findViewById(R.id.tv_select_tag)));
    }

    @Test
    public void thePermissionScreenShowsTheChoiceAndAnswersItsCode() {
        signIn("alice@example.com");
        PostBlogActivity p = write("secret");
        p.findViewById(R.id.item_post_permission).performClick();
        PostPermissionActivity who = next(p, PostPermissionActivity.class);
        // Opened with nothing chosen yet, the permission screen marks public as selected.
        assertEquals(View.VISIBLE, who.findViewById(R.id.iv_public_select).getVisibility());
        who.findViewById(R.id.cl_private).performClick();
        // Tapping private sets "post_permission_code" at once, before the screen is left.
        assertEquals("6009-003", shadowOf(who).getResultIntent().getStringExtra("post_permission_code"));
        shadowOf(p).receiveResult(who.getIntent(), shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());

        // Opening the picker again must show private marked and public hidden, so the earlier
        // choice reaches the picker.
        p.findViewById(R.id.item_post_permission).performClick();
        PostPermissionActivity again = next(p, PostPermissionActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_private_select).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.iv_public_select).getVisibility());
    }
}
