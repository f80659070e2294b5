/*
 * Stand-in for previewlibrary (com.previewlibrary): IZoomMediaLoader, what the app plugs into
 * ZoomMediaLoader.init to load the preview's images (the app's view.ImageLoader).
 */
package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

public interface IZoomMediaLoader {

    /** Loads the image at path (a URL or a file path) into imageView. */
    void displayImage(Context context, String path, ImageView imageView);
}
