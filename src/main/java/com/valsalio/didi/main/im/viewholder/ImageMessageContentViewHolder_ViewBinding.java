/*
 * Binds the image bubble of an ImageMessageContentViewHolder and routes taps on it to preview, on
 * top of the parent binding for the shared row fields.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.BubbleImageView;

public class ImageMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
  private ImageMessageContentViewHolder target;

  private View imageClickView;

  public ImageMessageContentViewHolder_ViewBinding(final ImageMessageContentViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    View view;
    // One view serves as both the holder field and the click target, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'preview'");
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", BubbleImageView.class);
    imageClickView = view;
    // Debouncing keeps a fast double tap from opening the previewer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.preview();
      }
    });
  }

  @Override
  public void unbind() {
    ImageMessageContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    // Removing the listener stops a tap on the view from reaching a holder whose fields are
    // already null.
    imageClickView.setOnClickListener(null);
    imageClickView = null;

    super.unbind();
  }
}
