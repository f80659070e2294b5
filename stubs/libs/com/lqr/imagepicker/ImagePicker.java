/*
 * Stand-in for LQR ImagePicker (com.lqr.imagepicker): ImagePicker.picker() builds the Intent of
 * the picker screen (ui.ImageGridActivity), which lists the device's images and returns the
 * chosen ones, at most the enableMultiMode limit, in the extra "extra_result_items".
 */
package com.lqr.imagepicker;

import android.content.Context;
import android.content.Intent;

import com.lqr.imagepicker.ui.ImageGridActivity;

public class ImagePicker {

    /** Result extra: ArrayList of bean.ImageItem. */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
    static final String EXTRA_SELECT_LIMIT = "extra_select_limit";

    private boolean showCamera = true;
    private int selectLimit = 1;

    public static ImagePicker picker() {
        return new ImagePicker();
    }

    /** Whether the first cell of the grid takes a photo with the camera. */
    public ImagePicker showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    /** Several images may be chosen, at most selectLimit. */
    public ImagePicker enableMultiMode(int selectLimit) {
        this.selectLimit = selectLimit;
        return this;
    }

    public Intent buildPickIntent(Context context) {
        Intent intent = new Intent(context, ImageGridActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SELECT_LIMIT, selectLimit);
        return intent;
    }

    public static boolean showCameraOf(Intent intent) {
        return intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
    }

    public static int selectLimitOf(Intent intent) {
        return intent.getIntExtra(EXTRA_SELECT_LIMIT, 1);
    }
}
