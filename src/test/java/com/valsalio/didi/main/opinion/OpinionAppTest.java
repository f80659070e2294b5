package com.valsalio.didi.main.opinion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsalio.didi.stubserver.User;
import com.valsalio.didi.testing.AppTest;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** What the opinion tests share: posts made on the server by other users, hosts and list rows. */
abstract class OpinionAppTest extends AppTest {

    /** A public post by the user, sent with the fields the post screen sends; answers its id. */
    protected String post(User as, String content) {
        return call(as, "perspective/invitation/addOrUpdateInvitation", Map.of("content", content,
                "origin", "6013-0001", "poster", as.userId, "limitsOfAuthority", "6009-001"))
                .getAsJsonObject().get("id").getAsString();
    }

    /** A post with pictures (multipart, one "img" part each) by the user; answers its id. */
    protected String postWithPictures(User as, String content, int pictures) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content);
        for (int i = 0; i < pictures; i++) {
            form.addFormDataPart("img", "p" + i + ".png", RequestBody.create(MediaType.parse("image/png"), PNG));
        }
        String token = (String) as.extra.computeIfAbsent("testToken", k -> server().issueToken(as));
        Request request = new Request.Builder().url(base + "/api/perspective/invitation/addOrUpdateInvitation")
                .header("Authorization", token).post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("id").getAsString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A picture file, as the gallery or the camera leaves one. */
    protected static File picture(String name) {
        File f = new File(app().getCacheDir(), name);
        try {
            Files.write(f.toPath(), PNG);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    /** A 1 x 1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The post as the viewer sees it on the server. */
    protected JsonObject postOf(User viewer, String id) {
        return call(viewer, "perspective/invitation/getDetailContent", Map.of("id", id))
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /** A comment by the user on a post; answers the comment's id. */
    protected String comment(User as, String postId, String text) {
        return call(as, "perspective/reply/comment", Map.of("invitationId", postId, "replyComment", text))
                .getAsJsonObject().get("id").getAsString();
    }

    /** The fragment added to a plain activity, resumed. */
    protected static <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fragment;
    }

    protected static BaseQuickAdapter<?, ?> adapter(RecyclerView list) {
        return (BaseQuickAdapter<?, ?>) list.getAdapter();
    }

    protected static int rows(RecyclerView list) {
        return list == null || adapter(list) == null ? -1 : adapter(list).getData().size();
    }

    /** The first view of this type under the root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T hit = find(((ViewGroup) root).getChildAt(i), type);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The view of a row (index into the list's data; 0 for the row itself), laid out as shown. */
    protected static View item(RecyclerView list, int index, int id) {
        int position = index + adapter(list).getHeaderLayoutCount();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? row : row.findViewById(id);
    }

    /** A view of the list's header row. */
    protected static View header(RecyclerView list, int id) {
        item(list, -adapter(list).getHeaderLayoutCount(), 0);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps cell {@code index} of the share sheet that is showing. */
    protected static void shareTo(int index) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(index).performClick();
    }

    /** The activity asked for last, without starting it. */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Stands in for the system's gallery (the "media" provider, which Robolectric has not): a
     * picture inserted is written to a file in the cache, which a query by its id names.
     */
    public static class Gallery extends ContentProvider {
        private final Map<Long, File> files = new HashMap<>();

        static void install() {
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = files.size() + 1;
            File file = new File(getContext().getCacheDir(), "gallery_" + id + ".jpg");
            files.put(id, file);
            Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            });
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            File f = files.get(ContentUris.parseId(uri));
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            c.addRow(new Object[]{f.getPath(), f.getName()});
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return files.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return files.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }
}
