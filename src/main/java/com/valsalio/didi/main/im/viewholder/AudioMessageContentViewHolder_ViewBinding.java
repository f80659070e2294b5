/*
 * Binds the audio message holder's own views after the parent constructor has bound the shared
 * ones, and sends taps on the audio bubble to the holder's onClick. The constructor must finish
 * before these fields are used. unbind clears this class's fields and listener before calling the
 * parent unbind, and works once only.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.BubbleLinearLayout;

public class AudioMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
  private AudioMessageContentViewHolder target;

  /**
   * Kept so unbind can remove the click listener from the same view that got it.
   */
  private View view7f090057;

  public AudioMessageContentViewHolder_ViewBinding(final AudioMessageContentViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.ivAudio = Utils.findRequiredViewAsType(source, R.id.audioImageView, "field 'ivAudio'", ImageView.class);
    target.durationTextView = Utils.findRequiredViewAsType(source, R.id.durationTextView, "field 'durationTextView'", TextView.class);
    // The layout is looked up once as a plain View and then cast, so one reference serves both the
    // field and the listener.
    View view = Utils.findRequiredView(source, R.id.audioContentLayout, "field 'contentLayout' and method 'onClick'");
    target.contentLayout = Utils.castView(view, R.id.audioContentLayout, "field 'contentLayout'", BubbleLinearLayout.class);
    view7f090057 = view;
    // DebouncingOnClickListener drops taps that come too close together, so one quick double tap
    // reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // optional view, may be absent from the layout
    target.playStatusIndicator = source.findViewById(R.id.playStatusIndicator);
  }

  @Override
  public void unbind() {
    AudioMessageContentViewHolder target = this.target;
    // target is nulled by the first call, so a second unbind throws here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAudio = null;
    target.durationTextView = null;
    target.contentLayout = null;
    target.playStatusIndicator = null;

    // Removing the listener lets go of the anonymous class, which holds the holder.
    view7f090057.setOnClickListener(null);
    view7f090057 = null;

    // The parent's fields are cleared last, after this class's own.
    super.unbind();
  }
}
