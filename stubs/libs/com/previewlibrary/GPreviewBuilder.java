/*
 * Stand-in for previewlibrary (com.previewlibrary): GPreviewBuilder starts GPreviewActivity over
 * the given images, opened at the current index, with a dot or number indicator, optionally
 * full screen. Drag-to-close and single-fling are taken and not acted on (every caller turns
 * them off).
 */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {

    public enum IndicatorType {
        Dot,
        Number
    }

    static final String EXTRA_IMAGES = "preview_images";
    static final String EXTRA_INDEX = "preview_index";
    static final String EXTRA_FULLSCREEN = "preview_fullscreen";
    static final String EXTRA_TYPE = "preview_type";

    private final Activity activity;
    private final ArrayList<IThumbViewInfo> images = new ArrayList<>();
    private int currentIndex;
    private boolean fullscreen;
    private IndicatorType type = IndicatorType.Dot;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        images.clear();
        if (data != null) {
            images.addAll(data);
        }
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public GPreviewBuilder setSingleFling(boolean singleFling) {
        return this;
    }

    public GPreviewBuilder setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    public GPreviewBuilder setDrag(boolean drag) {
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        this.type = type == null ? IndicatorType.Dot : type;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, GPreviewActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_INDEX, currentIndex);
        intent.putExtra(EXTRA_FULLSCREEN, fullscreen);
        intent.putExtra(EXTRA_TYPE, type.name());
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
