/*
 * Stand-in for previewlibrary (com.previewlibrary): IThumbViewInfo, one image that
 * GPreviewBuilder.setData takes: its URL (or path) and where its thumbnail sits on screen.
 * Parcelable, as it travels to GPreviewActivity in the Intent.
 */
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {

    /** The image to show, as the loader given to ZoomMediaLoader.init understands it. */
    String getUrl();

    /** The thumbnail's bounds on screen, or null; this stand-in's preview opens without it. */
    Rect getBounds();
}
