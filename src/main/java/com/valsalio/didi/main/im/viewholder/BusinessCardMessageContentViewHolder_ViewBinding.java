/*
 * Binds the business-card holder's four display views and its card bubble layout, after the parent
 * binding has bound the shared fields, and sends bubble taps to onViewClicked. Each lookup is
 * required, so a layout missing any of these ids fails in the constructor. unbind nulls the
 * fields, removes the listener and then calls the parent unbind; a second call throws.
 */
package com.valsalio.didi.main.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valsalio.didi.R;
import com.valsalio.didi.view.BubbleLinearLayout;

public class BusinessCardMessageContentViewHolder_ViewBinding extends NormalMessageContentViewHolder_ViewBinding {
  private BusinessCardMessageContentViewHolder target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View view7f0900b0;

  public BusinessCardMessageContentViewHolder_ViewBinding(
      final BusinessCardMessageContentViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.cardImageView = Utils.findRequiredViewAsType(source, R.id.cardImageView, "field 'cardImageView'", ImageView.class);
    target.tvCardName = Utils.findRequiredViewAsType(source, R.id.tv_card_name, "field 'tvCardName'", TextView.class);
    target.tvCardCode = Utils.findRequiredViewAsType(source, R.id.tv_card_code, "field 'tvCardCode'", TextView.class);
    target.tvCardLabel = Utils.findRequiredViewAsType(source, R.id.tv_card_label, "field 'tvCardLabel'", TextView.class);
    // One lookup serves both the field and the listener, and the message names both for the error
    // text if the id is missing.
    View view = Utils.findRequiredView(source, R.id.cardContentLayout, "field 'cardContentLayout' and method 'onViewClicked'");
    target.cardContentLayout = Utils.castView(view, R.id.cardContentLayout, "field 'cardContentLayout'", BubbleLinearLayout.class);
    view7f0900b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is ignored; the holder reads its stored card content instead.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    BusinessCardMessageContentViewHolder target = this.target;
    // target is nulled on the first call, so calling unbind again fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardImageView = null;
    target.tvCardName = null;
    target.tvCardCode = null;
    target.tvCardLabel = null;
    target.cardContentLayout = null;

    view7f0900b0.setOnClickListener(null);
    view7f0900b0 = null;

    super.unbind();
  }
}
