package com.valsalio.didi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves what a view shows (a QR code, a share card) as a picture in the gallery.
 */
public class ImageSaveUtil {

    /**
     * The answer of a save. Callers override the form they need: sure gets the picture's URI and
     * file path, and by default hands the URI to onSuccess(Uri), which by default calls
     * onSuccess(); onFail is called when nothing was saved.
     */
    public interface CallBack {
        default void sure(Uri uri, String path) {
            onSuccess(uri);
        }

        default void onSuccess(Uri uri) {
            onSuccess();
        }

        default void onSuccess() {
        }

        default void onFail() {
        }
    }

    /**
     * Draws the view (a scroll view with its whole content) and saves it as a PNG named after
     * name in the pictures folder.
     */
    public static void toSaveQrImg(Context context, View view, String name, CallBack callBack) {
        Bitmap bitmap = drawView(view);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("the gallery refused the picture");
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("the picture could not be written");
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (uri != null) {
                context.getContentResolver().delete(uri, null, null);
            }
            callBack.onFail();
            return;
        } finally {
            bitmap.recycle();
        }
        callBack.sure(uri, FileUtils.getPath(context, uri));
    }

    private static Bitmap drawView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A scroll view is drawn with its whole content, not only the part on screen.
        if ((view instanceof ScrollView || view instanceof NestedScrollView) && ((ViewGroup) view).getChildCount() > 0) {
            height = ((ViewGroup) view).getChildAt(0).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
