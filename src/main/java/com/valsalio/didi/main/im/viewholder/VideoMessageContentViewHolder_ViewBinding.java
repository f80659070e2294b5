/*
 * Binds the video bubble's image view on top of the base binding and makes a tap on it call play
 * through a debouncing listener; unbind nulls the field, detaches the listener and then runs the
 * base unbind.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.BubbleImageView;

public class VideoMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
    private VideoMessageContentViewHolder target;

    private View imageClickView;

    public VideoMessageContentViewHolder_ViewBinding(final VideoMessageContentViewHolder target, View source) {
        super(target, source);
        this.target = target;

        // Throws when the layout lacks imageView; its message names both the field and the click
        // method.
        View view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'play'");
        target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", BubbleImageView.class);
        imageClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.play();
            }
        });
    }

    @Override
    public void unbind() {
        VideoMessageContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imageView = null;

        imageClickView.setOnClickListener(null);
        imageClickView = null;

        super.unbind();
    }
}
