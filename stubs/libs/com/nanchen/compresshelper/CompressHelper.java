/*
 * Stand-in for CompressHelper (com.nanchen.compresshelper): compressToFile(file) writes a smaller
 * JPEG of an image (upright as its EXIF orientation says, scaled to fit 720 x 960 in either
 * orientation, quality 80) into the app's cache and returns it. A file that is not a readable
 * image comes back unchanged.
 */
package com.nanchen.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scales an image file down into a JPEG under the app's cache directory. The library lets a
 * CompressHelper.Builder set the maximum width and height, quality, format, file name and output
 * folder. This stub has no Builder, so getDefault always uses the fixed 720 x 960 box, quality 80
 * and JPEG format.
 */
public class CompressHelper {

    private static final String TAG = "CompressHelper";
    private static volatile CompressHelper defaultInstance;

    private final Context context;
    private final float maxWidth = 720f;
    private final float maxHeight = 960f;
    private final int quality = 80;

    private CompressHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CompressHelper getDefault(Context context) {
        if (defaultInstance == null) {
            synchronized (CompressHelper.class) {
                if (defaultInstance == null) {
                    defaultInstance = new CompressHelper(context);
                }
            }
        }
        return defaultInstance;
    }

    public File compressToFile(File file) {
        if (file == null || !file.isFile()) {
            return file;
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.w(TAG, "not an image: " + path);
            return file;
        }
        int rotation = rotationOf(path);
        boolean sideways = rotation == 90 || rotation == 270;
        float width = sideways ? bounds.outHeight : bounds.outWidth;
        float height = sideways ? bounds.outWidth : bounds.outHeight;
        // the box turns with the picture: landscape pictures fit 960 x 720
        float boxWidth = width > height ? maxHeight : maxWidth;
        float boxHeight = width > height ? maxWidth : maxHeight;
        float scale = Math.min(1f, Math.min(boxWidth / width, boxHeight / height));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= bounds.outWidth * scale
                && bounds.outHeight / (options.inSampleSize * 2) >= bounds.outHeight * scale) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            Log.w(TAG, "cannot decode: " + path);
            return file;
        }
        Matrix matrix = new Matrix();
        float sampledScale = scale * options.inSampleSize;
        if (sampledScale < 1f) {
            matrix.postScale(sampledScale, sampledScale);
        }
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        Bitmap result = matrix.isIdentity() ? decoded
                : Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        File dir = new File(context.getCacheDir(), "compress");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot make " + dir);
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        // the source path's hash keeps files of one name from different folders apart
        File out = new File(dir, base + "_" + Integer.toHexString(path.hashCode()) + ".jpg");
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            result.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            return out;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + out, e);
            return file;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            if (result != decoded) {
                result.recycle();
            }
            decoded.recycle();
        }
    }

    private static int rotationOf(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
